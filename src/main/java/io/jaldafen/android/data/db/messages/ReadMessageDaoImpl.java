/*
 * Keeps the database handle for the ReadMessage table; it runs no statement and needs no type
 * converters.
 */
package io.jaldafen.android.data.db.messages;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

public final class ReadMessageDaoImpl implements ReadMessageDao {
    private final RoomDatabase __db;

    public ReadMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
