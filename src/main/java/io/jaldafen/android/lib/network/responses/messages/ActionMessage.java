package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

/** A button of a bot message; tagged with the id of the message it belongs to. */
public class ActionMessage {
    @SerializedName("message_id")
    private String messageId;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
}
