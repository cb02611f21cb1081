/*
 * Reads, replaces and deletes the single stored hello answer through Room, each as a suspending
 * call run by CoroutinesRoom. The constructor builds the insert adapter and the shared delete
 * statement once. saveHello and clearHello reuse them inside their own transaction, while
 * fetchHello acquires a fresh query per call and releases it once the cursor is read. All three
 * take a Continuation and return Object, the Java form of a Kotlin suspend function.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access for the hello table: one row (id 0) with the last hello answer as JSON.
 */
public final class SettingsDaoImpl implements HelloDataSource {
    private final RoomDatabase db;
    /**
     * INSERT OR REPLACE means saving a wrapper whose id is already stored overwrites that row
     * instead of failing, so repeated saves with the same id keep one row.
     */
    private final EntityInsertionAdapter<HelloWrapper> helloInsertionAdapter;
    private final SharedSQLiteStatement deleteHelloStatement;

    public SettingsDaoImpl(RoomDatabase database) {
        db = database;
        helloInsertionAdapter = new EntityInsertionAdapter<HelloWrapper>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `hello` (`id`,`hello_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HelloWrapper item) {
                statement.bindLong(1, item.getId());
                if (item.getHelloJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getHelloJson());
                }
            }
        };
        // Built once and shared: each clearHello call acquires it and must release it so the next
        // call can reuse it.
        deleteHelloStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM hello";
            }
        };
    }

    /**
     * No type converters are needed, since both columns map to plain SQLite integer and text
     * types.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object fetchHello(Continuation<? super HelloWrapper> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM hello LIMIT 1", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // false runs the read outside a transaction; the cancellation signal lets a cancelled
        // coroutine stop the query.
        return CoroutinesRoom.execute(db, false, signal, new Callable<HelloWrapper>() {
            @Override
            public HelloWrapper call() throws Exception {
                // Null when nothing is stored yet.
                HelloWrapper hello = null;
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // The column lookups throw if the table lacks a column, even when the table
                    // holds no row.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int helloJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hello_json");
                    if (cursor.moveToFirst()) {
                        String helloJson = cursor.isNull(helloJsonIndex) ? null : cursor.getString(helloJsonIndex);
                        hello = new HelloWrapper(cursor.getInt(idIndex), helloJson);
                    }
                } finally {
                    // The query is released here, after its single use, so every fetch acquires
                    // its own.
                    cursor.close();
                    query.release();
                }
                return hello;
            }
        }, continuation);
    }

    @Override
    public Object saveHello(final HelloWrapper data, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The insert commits only if setTransactionSuccessful is reached. If insert
                // throws, the transaction ends without it, nothing is written and the exception
                // reaches the caller.
                db.beginTransaction();
                try {
                    helloInsertionAdapter.insert(data);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearHello(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired before the transaction and released in the finally, so the shared
                // statement is handed back even when the delete throws.
                SupportSQLiteStatement statement = deleteHelloStatement.acquire();
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    deleteHelloStatement.release(statement);
                }
            }
        }, continuation);
    }
}
