/*
 * Holds a message that failed to send as nullable fields, one for each column of
 * FailSendingMessage. Boolean fields stay null when unset, and the constructor sets only the id.
 */
package io.jaldafen.android.data.db.messages;

/** A message that failed to send, kept for a retry (table FailSendingMessage). */
public class FailSendingMessage {
    public String id;
    public String randomId;
    public String conversationId;
    public String created;
    public String body;
    public String bodyJson;
    public Boolean read;
    public String type;
    public String sentVia;
    public Boolean first;
    public String direction;
    public String status;
    public String replyType;
    public String messageFrom;
    public String attachPath;
    public Boolean inSendingProcess;

    public FailSendingMessage(String id) {
        this.id = id;
    }
}
