package io.jaldafen.android.data.db.messages;

/** Id of a message the user closed (table ClosedMessage). */
public class ClosedMessage {
    public String id;

    public ClosedMessage(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
