/*
 * Declares storage of expiring message ids: insert, delete by id, and read all.
 */
package io.jaldafen.android.data.db.messages;

import java.util.List;

public interface ExpirationMessageDao {
    void insert(ExpirationMessage message);
    void remove(String id);
    List<ExpirationMessage> getAll();
}
