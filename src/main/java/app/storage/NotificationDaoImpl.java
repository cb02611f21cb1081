/*
 * Keeps rows of a phone id, an mcc, a code and a completion flag. saveIdentityStatus writes a row,
 * createIdentityStatus looks one up by the three strings, and deleteAll empties the table and
 * returns the count. The nullable Boolean becomes SQL NULL, 0 or 1 on write and maps back the same
 * way on read. Every call goes through CoroutinesRoom.execute, so callers suspend while Room runs
 * the work.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access for identity_status: verification codes sent for a phone, and whether each was
 * completed.
 */
public final class NotificationDaoImpl implements IdentityDataSource {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<IdentityStatusWrapper> identityStatusInsertionAdapter;
    private final SharedSQLiteStatement deleteIdentityStatusStatement;

    public NotificationDaoImpl(RoomDatabase database) {
        db = database;
        identityStatusInsertionAdapter = new EntityInsertionAdapter<IdentityStatusWrapper>(database) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so SQLite assigns the next id.
                return "INSERT OR REPLACE INTO `identity_status` (`id`,`id_phone`,`mcc`,`code`,`is_completed`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, IdentityStatusWrapper item) {
                // For example, id 0 becomes NULL through the nullif in the query, while any other
                // id such as 12 is stored as given.
                statement.bindLong(1, item.getId());
                bindString(statement, 2, item.getIdPhone());
                bindString(statement, 3, item.getMcc());
                bindString(statement, 4, item.getCode());
                if (item.isCompleted() == null) {
                    statement.bindNull(5);
                } else {
                    // true is stored as 1 and false as 0.
                    statement.bindLong(5, item.isCompleted() ? 1 : 0);
                }
            }
        };
        deleteIdentityStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM identity_status";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Binds SQL NULL for a null string, because bindString on the statement does not accept null.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * The stored row for this phone, mcc and code, or null when none was saved.
     */
    @Override
    public Object createIdentityStatus(String idPhone, String mcc, String code, Continuation<? super IdentityStatusWrapper> continuation) {
        // Plain = comparisons give exact, case-sensitive matches on all three columns. LIMIT 1
        // keeps one row if several match.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM identity_status WHERE id_phone = ? AND mcc = ? AND code = ? LIMIT 1", 3);
        query.bindString(1, idPhone);
        query.bindString(2, mcc);
        query.bindString(3, code);
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<IdentityStatusWrapper>() {
            @Override
            public IdentityStatusWrapper call() throws Exception {
                IdentityStatusWrapper status = null;
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int isCompletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_completed");
                    if (cursor.moveToFirst()) {
                        // Three-way read: NULL stays null, 0 is false, and any other value is
                        // true.
                        Boolean isCompleted = cursor.isNull(isCompletedIndex) ? null : cursor.getInt(isCompletedIndex) != 0;
                        // Only id and is_completed come from the row. Phone, mcc and code reuse
                        // the arguments, which equal the row's values because = matched them
                        // exactly.
                        status = new IdentityStatusWrapper(cursor.getInt(idIndex), idPhone, mcc, code, isCompleted);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return status;
            }
        }, continuation);
    }

    @Override
    public Object saveIdentityStatus(final IdentityStatusWrapper data, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // If insert throws, endTransaction rolls the write back, because
                    // setTransactionSuccessful is never reached.
                    identityStatusInsertionAdapter.insert(data);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SupportSQLiteStatement statement = deleteIdentityStatusStatement.acquire();
                db.beginTransaction();
                try {
                    // This is the number of rows removed, which is 0 for an empty table.
                    Integer result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                    // Released after the transaction ends, so the shared statement can be acquired
                    // again.
                    deleteIdentityStatusStatement.release(statement);
                }
            }
        }, continuation);
    }
}
