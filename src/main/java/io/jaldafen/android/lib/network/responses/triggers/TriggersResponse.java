/*
 * Built by GetTriggersDeserializer, which SdkService registers for this type. meta carries the
 * status and data the screen triggers.
 */
package io.jaldafen.android.lib.network.responses.triggers;

import io.jaldafen.android.lib.network.responses.base.Meta;
import java.util.List;

public class TriggersResponse {
    private Meta meta;
    private List<Trigger> data;

    public Meta getMeta() { return meta; }
    public void setMeta(Meta meta) { this.meta = meta; }
    public List<Trigger> getData() { return data; }
    public void setData(List<Trigger> data) { this.data = data; }
}
