package io.jaldafen.android.data.db.messages;

/** DAO of the `ShowedPush` table; no query on it is used yet. */
public interface ShowedPushDao {
}
