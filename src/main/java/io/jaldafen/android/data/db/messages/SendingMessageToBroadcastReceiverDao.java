package io.jaldafen.android.data.db.messages;

/** DAO of the `SendingMessageToBroadcastReceiver` table; no query on it is used yet. */
public interface SendingMessageToBroadcastReceiverDao {
}
