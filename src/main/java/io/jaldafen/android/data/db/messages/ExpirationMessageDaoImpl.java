/*
 * Keeps the ids of expiring messages in the ExpirationMessage table. insert replaces a row with an
 * equal id, remove deletes by id through one reused compiled statement, and getAll reads every row
 * on the calling thread. Each write runs in its own transaction, which commits only when
 * setTransactionSuccessful is reached, so an exception rolls it back.
 */
package io.jaldafen.android.data.db.messages;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExpirationMessageDaoImpl implements ExpirationMessageDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ExpirationMessage> __insertionAdapter;
    private final SharedSQLiteStatement __preparedStmtOfRemove;

    public ExpirationMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<ExpirationMessage>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `ExpirationMessage` (`id`) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ExpirationMessage entity) {
                statement.bindString(1, entity.id);
            }
        };
        // One compiled DELETE is kept. Each remove acquires and releases it rather than compiling
        // the statement again.
        this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `ExpirationMessage` WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insert(ExpirationMessage message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void remove(String id) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction begins, so a null id throws
        // at bindString before any transaction is opened.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
        _stmt.bindString(1, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The release comes after endTransaction and also runs on failure, so the next remove
            // can use the shared statement.
            __preparedStmtOfRemove.release(_stmt);
        }
    }

    @Override
    public List<ExpirationMessage> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ExpirationMessage`", 0);
        __db.assertNotSuspendingTransaction();
        // The query blocks the caller. A missing id column throws from getColumnIndexOrThrow, and
        // an empty table yields an empty list, not null.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _idx = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // The list is presized to the cursor's row count, so it does not grow while rows are
            // added.
            final List<ExpirationMessage> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new ExpirationMessage(_cursor.getString(_idx)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
