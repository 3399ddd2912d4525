/*
 * Gson model of one conversation, filled from server answers and then changed in place. For
 * example, addNewMessage replaces partLast, raises partsCount and sets lastUpdate on the instance
 * held in ConversationStore.
 */
package io.jaldafen.android.lib.network.responses.conversation;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import io.jaldafen.android.lib.models.Admin;
import io.jaldafen.android.lib.network.responses.messages.MessageData;

/** One conversation; sourceJsonData keeps the raw JSON the server sent (not serialised). */
public class DataConversation {
    private String id;
    private String type;
    @SerializedName("recipient_type")
    private String recipientType;
    /**
     * Because this is an int, a missing value reads as 0.
     */
    @SerializedName("unread_parts_count")
    private int unreadPartsCount;
    /**
     * This is an Integer, so a missing count stays null. addNewMessage treats null as 0, so a null
     * count followed by one new message gives 1.
     */
    @SerializedName("parts_count")
    private Integer partsCount;
    /**
     * Kept as the server's text. addNewMessage copies a message's created string in here
     * unchanged.
     */
    @SerializedName("last_update")
    private String lastUpdate;
    /**
     * Goes through SdkService's MessageData adapter like any other message, so it also gets its
     * sourceJsonData.
     */
    @SerializedName("part_last")
    private MessageData partLast;
    @SerializedName("last_admin")
    private Admin lastAdmin;
    @SerializedName("random_id")
    private String randomId;
    /**
     * transient, so Gson neither reads nor writes it. The Gson in SdkService registers no adapter
     * that fills this field, so it is set only through setSourceJsonData.
     */
    private transient JsonObject sourceJsonData;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRecipientType() { return recipientType; }
    public void setRecipientType(String recipientType) { this.recipientType = recipientType; }
    public int getUnreadPartsCount() { return unreadPartsCount; }
    public void setUnreadPartsCount(int unreadPartsCount) { this.unreadPartsCount = unreadPartsCount; }
    public Integer getPartsCount() { return partsCount; }
    public void setPartsCount(Integer partsCount) { this.partsCount = partsCount; }
    public String getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }
    public MessageData getPartLast() { return partLast; }
    public void setPartLast(MessageData partLast) { this.partLast = partLast; }
    public Admin getLastAdmin() { return lastAdmin; }
    public void setLastAdmin(Admin lastAdmin) { this.lastAdmin = lastAdmin; }
    public String getRandomId() { return randomId; }
    public void setRandomId(String randomId) { this.randomId = randomId; }
    public JsonObject getSourceJsonData() { return sourceJsonData; }
    public void setSourceJsonData(JsonObject sourceJsonData) { this.sourceJsonData = sourceJsonData; }
}
