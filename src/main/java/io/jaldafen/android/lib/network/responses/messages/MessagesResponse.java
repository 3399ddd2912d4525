/*
 * Gson target of getMessages. data starts as an empty list and stays empty when a failed call
 * returns only meta. An explicit null in the JSON would replace it with null.
 */
package io.jaldafen.android.lib.network.responses.messages;

import io.jaldafen.android.lib.network.responses.base.Meta;
import java.util.ArrayList;

/** The messages of one conversation (an empty list until loaded). */
public class MessagesResponse {
    private Meta meta;
    private ArrayList<MessageData> data = new ArrayList<>();

    public Meta getMeta() { return meta; }
    public void setMeta(Meta meta) { this.meta = meta; }
    public ArrayList<MessageData> getData() { return data; }
    public void setData(ArrayList<MessageData> data) { this.data = data; }
}
