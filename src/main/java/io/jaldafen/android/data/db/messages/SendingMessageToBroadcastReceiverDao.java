package io.jaldafen.android.data.db.messages;

/** DAO of the `SendingMessageToBroadcastReceiver` table: the database hands it out; it declares no query. */
public interface SendingMessageToBroadcastReceiverDao {
}
