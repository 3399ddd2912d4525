/*
 * Keeps the database handle for the SavedFile table; it runs no statement, and
 * getRequiredConverters reports that no type converters are needed.
 */
package io.jaldafen.android.data.db.files;

import androidx.room.RoomDatabase;
import java.util.Collections;
import java.util.List;

public final class SavedFileDaoImpl implements SavedFileDao {
    private final RoomDatabase __db;

    public SavedFileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
