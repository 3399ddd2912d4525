/*
 * Stores triggers in the TriggerDbEntity table and publishes that table as a Flowable. insertAll
 * writes a whole list in one transaction. getAllTriggers reruns its query after each change Room
 * reports for that table.
 */
package io.jaldafen.android.data.db.triggers;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TriggerDaoImpl implements TriggerDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<TriggerDbEntity> __insertionAdapter;

    public TriggerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<TriggerDbEntity>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `TriggerDbEntity` (`id`,`kind`,`url`,`comparison`) VALUES (?,?,?,?)";
            }

            // Reads each entity through its getters. bindString throws on a null id, url or
            // comparison, and kind is bound as an integer.
            @Override
            protected void bind(SupportSQLiteStatement statement, TriggerDbEntity entity) {
                statement.bindString(1, entity.getId());
                statement.bindLong(2, entity.getKind());
                statement.bindString(3, entity.getUrl());
                statement.bindString(4, entity.getComparison());
            }
        };
    }

    @Override
    public void insertAll(List<TriggerDbEntity> triggers) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction, so if one entity fails to bind, no row of
            // the batch is kept. An empty list commits nothing.
            __insertionAdapter.insert(triggers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<TriggerDbEntity>> getAllTriggers() {
        // Acquired once per call and shared by each rerun of the callable. It is released in
        // finalize, not after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `TriggerDbEntity`", 0);
        return RxRoom.createFlowable(__db, false, new String[] {"TriggerDbEntity"}, new Callable<List<TriggerDbEntity>>() {
            @Override
            public List<TriggerDbEntity> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _kind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
                    final int _url = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cmp = CursorUtil.getColumnIndexOrThrow(_cursor, "comparison");
                    final List<TriggerDbEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // kind is read with getInt, matching the bindLong used on insert, and an
                        // empty table gives an empty list.
                        _result.add(new TriggerDbEntity(_cursor.getString(_id), _cursor.getInt(_kind),
                                _cursor.getString(_url), _cursor.getString(_cmp)));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run; the query stays open for later
                    // emissions.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
