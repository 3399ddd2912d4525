/*
 * Gson target of startConversation. data.conversationId is the id of the new conversation. When
 * the call failed, only meta is filled and data is null.
 */
package io.jaldafen.android.lib.network.responses.conversation;

import com.google.gson.annotations.SerializedName;
import io.jaldafen.android.lib.network.responses.base.Meta;

/** The id of a conversation just started. */
public class StartConversationResponse {
    private Meta meta;
    private Data data;

    public Meta getMeta() { return meta; }
    public Data getData() { return data; }

    public static class Data {
        @SerializedName("conversation_id")
        private String conversationId;

        public String getConversationId() { return conversationId; }
    }
}
