/*
 * Gson model of one message. SdkService's adapter reads it with a plain Gson and then stores the
 * raw JSON in sourceJsonData. A conversation holds its latest message as partLast. addNewMessage
 * uses conversation to find that stored conversation, and created to set its lastUpdate.
 */
package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import io.jaldafen.android.lib.models.Admin;
import java.util.List;
import org.json.JSONObject;

/** One message; sourceJsonData keeps the raw JSON the server sent (not serialised). */
public class MessageData {
    private String id;
    private String conversation;
    private String body;
    /**
     * A JsonElement, so any JSON shape (object, array, string, number or null) is kept without
     * being mapped to a type.
     */
    @SerializedName("body_json")
    private JsonElement bodyJson;
    /**
     * Read from the JSON key from, which is a Kotlin keyword and so cannot be the field's name in
     * Kotlin callers.
     */
    @SerializedName("from")
    private Admin messageFrom;
    private String created;
    private List<Attachment> attachments;
    private String direction;
    /**
     * Reads as false when the answer omits it.
     */
    private boolean first;
    @SerializedName("random_id")
    private String randomId = "0";
    /**
     * A Boolean, so null means the server said nothing about read state.
     */
    private Boolean read;
    @SerializedName("reply_type")
    private String replyType;
    @SerializedName("sent_via")
    private String sentVia;
    private String status;
    private String type;
    /**
     * Each entry is a button carrying the id of this message.
     */
    private List<ActionMessage> actions;
    @SerializedName("meta_data")
    private MessageMetaData messageMetaData;
    /**
     * An org.json JSONObject, unlike DataConversation's Gson JsonObject. It is transient, so Gson
     * skips it, and the SdkService adapter fills it after parsing.
     */
    private transient JSONObject sourceJsonData;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getConversation() { return conversation; }
    public void setConversation(String conversation) { this.conversation = conversation; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public JsonElement getBodyJson() { return bodyJson; }
    public void setBodyJson(JsonElement bodyJson) { this.bodyJson = bodyJson; }
    public Admin getMessageFrom() { return messageFrom; }
    public void setMessageFrom(Admin messageFrom) { this.messageFrom = messageFrom; }
    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }
    public List<Attachment> getAttachments() { return attachments; }
    public void setAttachments(List<Attachment> attachments) { this.attachments = attachments; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public boolean isFirst() { return first; }
    public void setFirst(boolean first) { this.first = first; }
    public String getRandomId() { return randomId; }
    public void setRandomId(String randomId) { this.randomId = randomId; }
    public Boolean getRead() { return read; }
    public void setRead(Boolean read) { this.read = read; }
    public String getReplyType() { return replyType; }
    public void setReplyType(String replyType) { this.replyType = replyType; }
    public String getSentVia() { return sentVia; }
    public void setSentVia(String sentVia) { this.sentVia = sentVia; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<ActionMessage> getActions() { return actions; }
    public void setActions(List<ActionMessage> actions) { this.actions = actions; }
    public MessageMetaData getMessageMetaData() { return messageMetaData; }
    public void setMessageMetaData(MessageMetaData messageMetaData) { this.messageMetaData = messageMetaData; }
    public JSONObject getSourceJsonData() { return sourceJsonData; }
    public void setSourceJsonData(JSONObject sourceJsonData) { this.sourceJsonData = sourceJsonData; }
}
