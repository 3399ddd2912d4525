/*
 * Stores pop-ups in the PopUpDbEntity table and hands them out as a live stream. insert replaces a
 * row with the same id, and deleteById removes one row through a reused compiled statement.
 * getAllPopUps returns a Flowable that reruns its query whenever Room reports a change to that
 * table. Each write runs in its own transaction, and a committed write is what makes the Flowable
 * emit again.
 */
package io.jaldafen.android.data.db.popup;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class PopUpDaoImpl implements PopUpDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PopUpDbEntity> __insertionAdapter;
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public PopUpDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<PopUpDbEntity>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `PopUpDbEntity` (`id`,`state`,`bodyJson`,`expirationTime`,`backgroundColor`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, PopUpDbEntity entity) {
                // bindString rejects null, so id, state, bodyJson and backgroundColor must all be
                // non-null or the insert throws. expirationTime is a primitive long and is always
                // bound.
                statement.bindString(1, entity.id);
                statement.bindString(2, entity.state);
                statement.bindString(3, entity.bodyJson);
                statement.bindLong(4, entity.expirationTime);
                statement.bindString(5, entity.backgroundColor);
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `PopUpDbEntity` WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insert(PopUpDbEntity popUp) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(popUp);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Flowable<List<PopUpDbEntity>> getAllPopUps() {
        // The query is created once per getAllPopUps call and reused by every rerun of the
        // callable below, so it is not released after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `PopUpDbEntity`", 0);
        // The table name array tells Room which table changes rerun the callable, and false means
        // the query is not wrapped in a transaction.
        return RxRoom.createFlowable(__db, false, new String[] {"PopUpDbEntity"}, new Callable<List<PopUpDbEntity>>() {
            @Override
            public List<PopUpDbEntity> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _state = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _body = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyJson");
                    final int _exp = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
                    final int _color = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
                    final List<PopUpDbEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Each row becomes one entity built from the five columns, and an empty
                        // table emits an empty list.
                        _result.add(new PopUpDbEntity(_cursor.getString(_id), _cursor.getString(_state),
                                _cursor.getString(_body), _cursor.getLong(_exp), _cursor.getString(_color)));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here, so the query stays usable for the next
                    // emission.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is returned only when the garbage collector finalizes the
                // callable object.
                _statement.release();
            }
        });
    }

    @Override
    public void deleteById(String id) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction starts, so a null id
        // throws at bindString with no transaction open.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindString(1, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The release in finally hands the compiled DELETE back even when the delete fails.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
