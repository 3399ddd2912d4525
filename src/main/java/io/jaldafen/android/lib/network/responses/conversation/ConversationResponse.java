/*
 * Gson target of getConversation. After a failed call only meta is filled, and data is null.
 */
package io.jaldafen.android.lib.network.responses.conversation;

import io.jaldafen.android.lib.network.responses.base.Meta;

/** One conversation. */
public class ConversationResponse {
    private Meta meta;
    private DataConversation data;

    public Meta getMeta() { return meta; }
    public DataConversation getData() { return data; }
}
