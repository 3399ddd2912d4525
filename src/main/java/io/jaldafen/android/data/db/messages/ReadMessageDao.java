package io.jaldafen.android.data.db.messages;

/** DAO of the `ReadMessage` table: the database hands it out; it declares no query. */
public interface ReadMessageDao {
}
