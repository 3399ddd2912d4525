/*
 * Stores messages that failed to send and reads them back, all in the FailSendingMessage table.
 * insert replaces a row with the same id. getAll and getAllByConversationId share one
 * cursor-to-object mapping in query. remove and updateProcessStatus share execute, which binds an
 * optional number and then the id to a reused compiled statement. Each write runs in its own
 * transaction, and reads run on the calling thread.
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

public final class FailSendingMessageDaoImpl implements FailSendingMessageDao {
    /**
     * Column names in the order the query method reads them: entry i matches idx[i] and the field
     * filled from it. Adding a column means changing this array, the INSERT column list, the bind
     * array and the mapping together.
     */
    private static final String[] COLUMNS = {"id", "randomId", "conversationId", "created", "body", "bodyJson", "read",
            "type", "sentVia", "first", "direction", "status", "replyType", "messageFrom", "attachPath", "inSendingProcess"};
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<FailSendingMessage> __insertionAdapter;
    private final SharedSQLiteStatement __preparedStmtOfRemove;
    private final SharedSQLiteStatement __preparedStmtOfUpdateProcessStatus;

    public FailSendingMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<FailSendingMessage>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `FailSendingMessage` (`id`,`randomId`,`conversationId`,`created`,`body`,`bodyJson`,`read`,`type`,`sentVia`,`first`,`direction`,`status`,`replyType`,`messageFrom`,`attachPath`,`inSendingProcess`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, FailSendingMessage e) {
                // The values follow the INSERT column list, so position i binds to parameter i +
                // 1.
                Object[] values = {e.id, e.randomId, e.conversationId, e.created, e.body, e.bodyJson, e.read, e.type,
                        e.sentVia, e.first, e.direction, e.status, e.replyType, e.messageFrom, e.attachPath, e.inSendingProcess};
                for (int i = 0; i < values.length; i++) {
                    Object v = values[i];
                    // Null binds SQL NULL, a Boolean binds 1 or 0, and any other value is cast to
                    // String. For example, read = true and first = null bind 1 at parameter 7 and
                    // NULL at parameter 10.
                    if (v == null) statement.bindNull(i + 1);
                    else if (v instanceof Boolean) statement.bindLong(i + 1, (Boolean) v ? 1 : 0);
                    else statement.bindString(i + 1, (String) v);
                }
            }
        };
        // One compiled DELETE is shared by every remove call through execute.
        this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `FailSendingMessage` WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfUpdateProcessStatus = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "UPDATE `FailSendingMessage` SET `inSendingProcess` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insert(FailSendingMessage message) {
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
    public List<FailSendingMessage> getAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM `FailSendingMessage`", 0));
    }

    @Override
    public List<FailSendingMessage> getAllByConversationId(String conversationId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `FailSendingMessage` WHERE `conversationId` = ?", 1);
        // bindString rejects null, so a null conversationId throws before the query runs.
        _statement.bindString(1, conversationId);
        return query(_statement);
    }

    @Override
    public void remove(String id) {
        // Passing null as the number makes execute bind only the id, at parameter 1, which matches
        // the single placeholder of the DELETE.
        execute(__preparedStmtOfRemove, null, id);
    }

    @Override
    public void updateProcessStatus(String id, int status) {
        // The int is widened to long and bound ahead of the id, matching SET inSendingProcess = ?
        // before WHERE id = ?. flag later reads 0 as false and any non-zero value, such as 1, as
        // true.
        execute(__preparedStmtOfUpdateProcessStatus, (long) status, id);
    }

    /**
     * The placeholder order is fixed: an optional leading number, then the id at the next
     * position. For updateProcessStatus the number goes to parameter 1 and the id to 2; for remove
     * the id goes to 1.
     */
    private void execute(SharedSQLiteStatement shared, Long first, String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = shared.acquire();
        int _arg = 1;
        if (first != null) _stmt.bindLong(_arg++, first);
        _stmt.bindString(_arg, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally after the transaction ends, so a failing update still returns
            // the shared statement.
            shared.release(_stmt);
        }
    }

    private List<FailSendingMessage> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int[] idx = new int[COLUMNS.length];
            // Every listed column must be present, or getColumnIndexOrThrow throws before any row
            // is read.
            for (int i = 0; i < COLUMNS.length; i++) idx[i] = CursorUtil.getColumnIndexOrThrow(_cursor, COLUMNS[i]);
            final List<FailSendingMessage> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The id is read with getString directly, while every other column goes through
                // text or flag so that a SQL NULL becomes a Java null.
                final FailSendingMessage m = new FailSendingMessage(_cursor.getString(idx[0]));
                m.randomId = text(_cursor, idx[1]);
                m.conversationId = text(_cursor, idx[2]);
                m.created = text(_cursor, idx[3]);
                m.body = text(_cursor, idx[4]);
                m.bodyJson = text(_cursor, idx[5]);
                m.read = flag(_cursor, idx[6]);
                m.type = text(_cursor, idx[7]);
                m.sentVia = text(_cursor, idx[8]);
                m.first = flag(_cursor, idx[9]);
                m.direction = text(_cursor, idx[10]);
                m.status = text(_cursor, idx[11]);
                m.replyType = text(_cursor, idx[12]);
                m.messageFrom = text(_cursor, idx[13]);
                m.attachPath = text(_cursor, idx[14]);
                m.inSendingProcess = flag(_cursor, idx[15]);
                _result.add(m);
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled query is released after each read, both for getAll and for the query
            // bound to a conversation.
            _statement.release();
        }
    }

    /**
     * Returns null for a SQL NULL column instead of calling getString on it.
     */
    private static String text(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    /**
     * Maps SQL NULL to null and any non-zero integer to true, so 0 gives false and 2 gives true.
     * This reverses the 1/0 binding done by the insertion adapter.
     */
    private static Boolean flag(Cursor c, int i) {
        return c.isNull(i) ? null : c.getInt(i) != 0;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
