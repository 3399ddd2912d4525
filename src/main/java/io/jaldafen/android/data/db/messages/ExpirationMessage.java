package io.jaldafen.android.data.db.messages;

/** Id of a message that expires (table ExpirationMessage). */
public class ExpirationMessage {
    public String id;

    public ExpirationMessage(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
