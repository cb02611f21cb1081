/*
 * Stores, reads and deletes pushed notifications in Room by uuid, each method a suspending call
 * run through CoroutinesRoom. Writes go through an explicit transaction that commits only when
 * setTransactionSuccessful is reached. Reads run outside a transaction with a cancellation signal.
 * getByUuid and getAll turn rows into NotificationWrapper through the shared read helper. getById
 * and deleteById only forward to their uuid versions, so each pair behaves alike.
 */
package app.storage;

import android.database.Cursor;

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

/**
 * Room access for the notifications table. The queries are those of NotificationDao, on the
 * table and columns the database creates (notifications, message_id, is_shown,
 * push_message_json).
 */
public final class TripDaoImpl2 implements NotificationDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<NotificationWrapper> notificationInsertionAdapter;
    /**
     * The shared statement for single deletes; deleteByUuid acquires it on each call and releases
     * it in its finally.
     */
    private final SharedSQLiteStatement deleteByUuidStatement;

    public TripDaoImpl2(RoomDatabase database) {
        db = database;
        notificationInsertionAdapter = new EntityInsertionAdapter<NotificationWrapper>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, an insert that hits a uniqueness constraint replaces the
                // clashing row rather than failing.
                return "INSERT OR REPLACE INTO `notifications` (`uuid`,`message_id`,`is_shown`,`delivery_timestamp`,`push_message_json`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NotificationWrapper item) {
                // uuid is bound without a null check, so the wrapper must carry one; the message
                // id, timestamp and JSON columns bind SQL NULL when missing.
                statement.bindString(1, item.getUuid());
                if (item.getMessageId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getMessageId());
                }
                // is_shown is stored as an integer, and read gives it back with getInt.
                statement.bindLong(3, item.isShown());
                if (item.getDeliveryTimestamp() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, item.getDeliveryTimestamp());
                }
                if (item.getPushMessageJson() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, item.getPushMessageJson());
                }
            }
        };
        deleteByUuidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM notifications WHERE uuid LIKE ?";
            }
        };
    }

    /**
     * No type converters are needed, because every column binds as text or integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final NotificationWrapper item, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                db.beginTransaction();
                try {
                    // insertAndReturnId yields the SQLite rowid of the written row, and that
                    // becomes the suspend result.
                    long id = notificationInsertionAdapter.insertAndReturnId(item);
                    db.setTransactionSuccessful();
                    return id;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the same row as getByUuid, with the id taken as a uuid.
     */
    @Override
    public Object getById(String id, Continuation<? super NotificationWrapper> continuation) {
        return getByUuid(id, continuation);
    }

    @Override
    public Object getByUuid(String uuid, Continuation<? super NotificationWrapper> continuation) {
        // Under SQLite's LIKE the comparison ignores ASCII letter case; LIMIT 1 keeps only the
        // first matching row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM notifications WHERE uuid LIKE ? LIMIT 1", 1);
        query.bindString(1, uuid);
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<NotificationWrapper>() {
            @Override
            public NotificationWrapper call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // Null when no row matches.
                    return cursor.moveToFirst() ? read(cursor) : null;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<NotificationWrapper>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM notifications", 0);
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<List<NotificationWrapper>>() {
            @Override
            public List<NotificationWrapper> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // Sized to the row count up front. moveToNext starts before the first row, so
                    // an empty table yields an empty list, not null.
                    List<NotificationWrapper> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(read(cursor));
                    }
                    return list;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteById(String id, Continuation<? super Integer> continuation) {
        return deleteByUuid(id, continuation);
    }

    @Override
    public Object deleteByUuid(final String uuid, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SupportSQLiteStatement statement = deleteByUuidStatement.acquire();
                statement.bindString(1, uuid);
                db.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed, which is 0 when
                    // nothing matched.
                    Integer result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                    deleteByUuidStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByUuids(final List<String> uuidList, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // One placeholder per uuid.
                StringBuilder builder = StringUtil.newStringBuilder();
                // Built on every call because the placeholder count depends on the list. For
                // example, three uuids give DELETE FROM notifications WHERE uuid IN(?,?,?), bound
                // in list order from index 1.
                builder.append("DELETE FROM notifications WHERE uuid IN(");
                StringUtil.appendPlaceholders(builder, uuidList.size());
                SupportSQLiteStatement statement = db.compileStatement(builder.append(")").toString());
                int argIndex = 1;
                for (String uuid : uuidList) {
                    statement.bindString(argIndex++, uuid);
                }
                // The statement is compiled and bound before the transaction opens, so only the
                // delete itself runs inside it; the result is the number of rows removed.
                db.beginTransaction();
                try {
                    Integer result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Maps the cursor's current row, so callers must position the cursor first. Column indexes are
     * looked up by name on every call, so the column order of SELECT * does not matter, and a
     * missing column throws. Nullable columns come back as null when the row stores NULL.
     */
    private static NotificationWrapper read(Cursor cursor) {
        int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
        int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
        int isShownIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_shown");
        int deliveryTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_timestamp");
        int pushMessageJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "push_message_json");
        return new NotificationWrapper(
                cursor.getString(uuidIndex),
                cursor.isNull(messageIdIndex) ? null : cursor.getString(messageIdIndex),
                cursor.getInt(isShownIndex),
                cursor.isNull(deliveryTimestampIndex) ? null : cursor.getLong(deliveryTimestampIndex),
                cursor.isNull(pushMessageJsonIndex) ? null : cursor.getString(pushMessageJsonIndex));
    }
}
