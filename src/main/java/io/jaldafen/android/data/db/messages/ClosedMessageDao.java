package io.jaldafen.android.data.db.messages;

import io.reactivex.Single;

public interface ClosedMessageDao {
    /** Fails with EmptyResultSetException when the id is not stored. */
    Single<ClosedMessage> getById(String id);
    void insert(ClosedMessage message);
}
