package io.jaldafen.android.data.db.messages;

import java.util.List;

public interface FailSendingMessageDao {
    /** Replaces a row with the same id. */
    void insert(FailSendingMessage message);
    List<FailSendingMessage> getAll();
    List<FailSendingMessage> getAllByConversationId(String conversationId);
    void remove(String id);
    /** 1 = being sent, 0 = not. */
    void updateProcessStatus(String id, int status);
}
