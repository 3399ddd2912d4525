/*
 * Keeps the database handle for the SendingMessageToBroadcastReceiver table; it runs no statement,
 * and getRequiredConverters reports no type converters.
 */
package io.jaldafen.android.data.db.messages;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

public final class SendingMessageToBroadcastReceiverDaoImpl implements SendingMessageToBroadcastReceiverDao {
    private final RoomDatabase __db;

    public SendingMessageToBroadcastReceiverDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
