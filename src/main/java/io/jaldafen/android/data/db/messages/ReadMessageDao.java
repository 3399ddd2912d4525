package io.jaldafen.android.data.db.messages;

/** DAO of the `ReadMessage` table; no query on it is used yet. */
public interface ReadMessageDao {
}
