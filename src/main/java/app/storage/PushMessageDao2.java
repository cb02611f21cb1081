/*
 * Stores push messages (a uuid, a message id, a delivery timestamp and JSON) and a show_count per
 * type, in push_messages and push_message_details. Messages are inserted in batches and read back
 * sorted by message id and then by delivery timestamp. They are deleted either all at once or by a
 * list of message ids or uuids. Details are inserted and looked up one type at a time. Every
 * method is a Kotlin suspend function run through CoroutinesRoom.execute with the caller's
 * Continuation. The insert adapters and delete-all statements are built once and shared, while the
 * list-based deletes compile a fresh statement per call because their placeholder count depends on
 * the list size.
 */
package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class PushMessageDao2 implements PushMessageDao {
    /**
     * Database behind every statement and query here, and the source of the transactions used by
     * the writes.
     */
    private final RoomDatabase db;
    /**
     * Batch insert for push_messages, binding four nullable columns.
     */
    private final EntityInsertionAdapter<PushMessageWrapper> pushMessageInsertionAdapter;
    /**
     * Single-row insert for push_message_details; insertPushMessageDetails uses it.
     */
    private final EntityInsertionAdapter<PushMessageDetailsWrapper> pushMessageDetailsInsertionAdapter;
    /**
     * Shared delete-all statement for push_messages, acquired and released around each
     * deletePushMessages call.
     */
    private final SharedSQLiteStatement deletePushMessagesStatement;
    private final SharedSQLiteStatement deletePushMessageDetailsStatement;

    public PushMessageDao2(RoomDatabase database) {
        db = database;
        pushMessageInsertionAdapter = new EntityInsertionAdapter<PushMessageWrapper>(database) {
            @Override
            public String createQuery() {
                // Four placeholders in column order uuid, message_id, delivery_timestamp,
                // push_message_json; INSERT OR REPLACE overwrites a row that clashes on a unique
                // or primary key instead of failing.
                return "INSERT OR REPLACE INTO `push_messages` (`uuid`,`message_id`,`delivery_timestamp`,`push_message_json`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PushMessageWrapper item) {
                if (item.getUuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, item.getUuid());
                }
                if (item.getMessageId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getMessageId());
                }
                // The delivery timestamp is a nullable Long: null goes in as SQL NULL, otherwise
                // it is unboxed for bindLong.
                if (item.getDeliveryTimestamp() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, item.getDeliveryTimestamp());
                }
                if (item.getPushMessageJson() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, item.getPushMessageJson());
                }
            }
        };
        pushMessageDetailsInsertionAdapter = new EntityInsertionAdapter<PushMessageDetailsWrapper>(database) {
            @Override
            public String createQuery() {
                // A row that clashes on a unique or primary key replaces the old one, so its
                // show_count is overwritten rather than added to.
                return "INSERT OR REPLACE INTO `push_message_details` (`type`,`show_count`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PushMessageDetailsWrapper item) {
                if (item.getType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, item.getType());
                }
                // show_count is always bound as a number; only type can be NULL.
                statement.bindLong(2, item.getShowCount());
            }
        };
        deletePushMessagesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM push_messages";
            }
        };
        deletePushMessageDetailsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM push_message_details";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getPushMessages(Continuation<? super List<PushMessageWrapper>> continuation) {
        // message_id sorts ascending by default and ASC applies to delivery_timestamp, so rows
        // group by message id and run from the lowest timestamp up within each group; in SQLite,
        // NULLs come first in ascending order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM push_messages ORDER BY message_id, delivery_timestamp ASC", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, signal, new Callable<List<PushMessageWrapper>>() {
            @Override
            public List<PushMessageWrapper> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                List<PushMessageWrapper> list;
                try {
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                    int deliveryTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_timestamp");
                    int pushMessageJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "push_message_json");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                        String messageId = cursor.isNull(messageIdIndex) ? null : cursor.getString(messageIdIndex);
                        // Boxed to Long so that a NULL timestamp stays null instead of becoming 0.
                        Long deliveryTimestamp = cursor.isNull(deliveryTimestampIndex) ? null : Long.valueOf(cursor.getLong(deliveryTimestampIndex));
                        String pushMessageJson = cursor.isNull(pushMessageJsonIndex) ? null : cursor.getString(pushMessageJsonIndex);
                        list.add(new PushMessageWrapper(uuid, messageId, deliveryTimestamp, pushMessageJson));
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object deleteByMessageIds(final List<String> messageIds, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM push_messages WHERE message_id IN (");
                // Appends one ? per id, so three ids give DELETE FROM push_messages WHERE
                // message_id IN (?,?,?).
                StringUtil.appendPlaceholders(builder, messageIds.size());
                String sql = builder.append(")").toString();
                // Compiled per call rather than shared, because the SQL text changes with the list
                // size.
                SupportSQLiteStatement statement = db.compileStatement(sql);
                // Placeholders are 1-based and follow the list order.
                int argIndex = 1;
                for (String messageId : messageIds) {
                    // A null id is bound as NULL, which never equals anything in SQL, so it
                    // removes no rows.
                    if (messageId == null) {
                        statement.bindNull(argIndex);
                    } else {
                        statement.bindString(argIndex, messageId);
                    }
                    argIndex++;
                }
                // Only the execution sits inside the transaction; building the SQL and binding the
                // ids happen before it.
                db.beginTransaction();
                Integer result;
                try {
                    // Number of rows matched; an id listed twice still deletes its rows only once.
                    result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public Object insertPushMessages(final List<PushMessageWrapper> pushMessages, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                db.beginTransaction();
                List<Long> list;
                try {
                    // Writes the whole batch in one transaction and returns one row id per
                    // message, in input order.
                    list = pushMessageInsertionAdapter.insertAndReturnIdsList(pushMessages);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object deletePushMessages(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Clears every push message regardless of id, with the same acquire, transaction
                // and release order as the other delete-all methods.
                SupportSQLiteStatement statement = deletePushMessagesStatement.acquire();
                db.beginTransaction();
                Integer result;
                try {
                    result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deletePushMessagesStatement.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public Object getPushMessageDetails(String type, Continuation<? super PushMessageDetailsWrapper> continuation) {
        // LIMIT 1 caps the result at one row; the type is bound here, before the Callable runs.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM push_message_details WHERE type =? LIMIT 1", 1);
        // A null type binds NULL, and type = NULL matches no row, so the lookup then yields null.
        if (type == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, type);
        }
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, signal, new Callable<PushMessageDetailsWrapper>() {
            @Override
            public PushMessageDetailsWrapper call() throws Exception {
                PushMessageDetailsWrapper details = null;
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int showCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "show_count");
                    // moveToFirst is false when no row matches, which leaves details null, so the
                    // caller receives null rather than an exception.
                    if (cursor.moveToFirst()) {
                        String detailsType = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                        int showCount = cursor.getInt(showCountIndex);
                        details = new PushMessageDetailsWrapper(detailsType, showCount);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return details;
            }
        }, continuation);
    }

    @Override
    public Object insertPushMessageDetails(final PushMessageDetailsWrapper details, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                db.beginTransaction();
                try {
                    // insertAndReturnId yields the row id of the inserted row; returning from
                    // inside try still lets finally end the transaction, which commits it.
                    long id = pushMessageDetailsInsertionAdapter.insertAndReturnId(details);
                    db.setTransactionSuccessful();
                    return id;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByUuids(final List<String> uuids, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                StringBuilder builder = StringUtil.newStringBuilder();
                // Same build, bind and execute path as deleteByMessageIds but matched on uuid, so
                // two uuids give WHERE uuid IN (?,?).
                builder.append("DELETE FROM push_messages WHERE uuid IN (");
                StringUtil.appendPlaceholders(builder, uuids.size());
                String sql = builder.append(")").toString();
                SupportSQLiteStatement statement = db.compileStatement(sql);
                int argIndex = 1;
                for (String uuid : uuids) {
                    // A null uuid is bound as NULL and matches no row.
                    if (uuid == null) {
                        statement.bindNull(argIndex);
                    } else {
                        statement.bindString(argIndex, uuid);
                    }
                    argIndex++;
                }
                db.beginTransaction();
                Integer result;
                try {
                    // Returns how many push messages had one of the given uuids; with no matches
                    // the result is 0.
                    result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return result;
            }
        }, continuation);
    }
}
