/*
 * Stores and looks up ids of closed messages in the ClosedMessage table. insert writes through a
 * shared insertion adapter inside a transaction. getById returns a Single that runs its query on
 * subscription and fails when no row matches.
 */
package io.jaldafen.android.data.db.messages;

import android.database.Cursor;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Single;
import java.util.Collections;
import java.util.List;

public final class ClosedMessageDaoImpl implements ClosedMessageDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ClosedMessage> __insertionAdapter;

    public ClosedMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter holds one compiled INSERT OR REPLACE and binds each entity to it, so storing
        // an id that is already present replaces its row instead of failing.
        this.__insertionAdapter = new EntityInsertionAdapter<ClosedMessage>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `ClosedMessage` (`id`) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ClosedMessage entity) {
                // bindString rejects null, so a ClosedMessage with a null id throws here.
                statement.bindString(1, entity.id);
            }
        };
    }

    @Override
    public Single<ClosedMessage> getById(String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ClosedMessage` WHERE `id` = ?", 1);
        // The id is bound now, when getById is called, not on subscription, so a null id throws
        // before any Single is returned.
        _statement.bindString(1, id);
        return RxRoom.createSingle(() -> {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Only the first row is read, by column position 0, because the table holds just
                // the id column. An empty cursor throws EmptyResultSetException, which the Single
                // emits as its error.
                if (_cursor.moveToFirst()) {
                    return new ClosedMessage(_cursor.getString(0));
                }
                throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
            } finally {
                _cursor.close();
                // The cursor and the pooled query are released even when the lookup throws.
                _statement.release();
            }
        });
    }

    @Override
    public void insert(ClosedMessage message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapter.insert(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
