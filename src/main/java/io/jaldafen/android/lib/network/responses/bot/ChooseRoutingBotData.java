package io.jaldafen.android.lib.network.responses.bot;

import com.google.gson.annotations.SerializedName;

/** Which bot now routes which conversation; all null when none was chosen. */
public class ChooseRoutingBotData {
    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("bot_id")
    private String botId;
    @SerializedName("bot_name")
    private String botName;

    public String getConversationId() { return conversationId; }
    public String getBotId() { return botId; }
    public String getBotName() { return botName; }
}
