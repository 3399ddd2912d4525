package io.jaldafen.android.lib.network.responses.messages;

import io.jaldafen.android.lib.network.responses.base.Meta;

/** The message a reply became on the server. */
public class ReplyResponse {
    private Meta meta;
    private MessageData data;

    public Meta getMeta() { return meta; }
    public MessageData getData() { return data; }
}
