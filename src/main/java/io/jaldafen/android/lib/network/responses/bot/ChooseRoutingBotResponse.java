package io.jaldafen.android.lib.network.responses.bot;

import io.jaldafen.android.lib.network.responses.base.Meta;

/** The routing bot given to a conversation. */
public class ChooseRoutingBotResponse {
    private Meta meta;
    private ChooseRoutingBotData data;

    public Meta getMeta() { return meta; }
    public ChooseRoutingBotData getData() { return data; }
}
