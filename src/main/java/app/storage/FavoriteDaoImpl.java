/*
 * Each method passes its work to CoroutinesRoom.execute, so callers suspend while Room runs it.
 * The read carries a cancellation signal, and the writes run inside a transaction. Pooled queries
 * and shared statements are acquired per call and released in finally blocks, so a failing call
 * still hands them back.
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
 * Room access for the settings table: one row (id 0) with the app settings as JSON.
 */
public final class FavoriteDaoImpl implements SettingsDataSource {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<SettingsWrapper> settingsInsertionAdapter;
    private final SharedSQLiteStatement deleteSettingsStatement;

    public FavoriteDaoImpl(RoomDatabase database) {
        db = database;
        settingsInsertionAdapter = new EntityInsertionAdapter<SettingsWrapper>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any row that conflicts on a unique constraint before
                // inserting. Saving again therefore overwrites rather than fails.
                return "INSERT OR REPLACE INTO `settings` (`id`,`settings_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SettingsWrapper item) {
                statement.bindLong(1, item.getId());
                // A null JSON is bound as SQL NULL, because bindString on the statement does not
                // accept null.
                if (item.getSettingsJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getSettingsJson());
                }
            }
        };
        // Compiled once and shared; clear acquires it and releases it after each use.
        deleteSettingsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM settings";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getSettings(Continuation<? super SettingsWrapper> continuation) {
        // There is no ORDER BY, so whichever row SQLite returns first is read. That is the stored
        // row when the table holds one.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM settings LIMIT 1", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, signal, new Callable<SettingsWrapper>() {
            @Override
            public SettingsWrapper call() throws Exception {
                // Null when nothing is stored yet.
                SettingsWrapper settings = null;
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // Throws if the table lacks the column, instead of reading a wrong index.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int settingsJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "settings_json");
                    if (cursor.moveToFirst()) {
                        String settingsJson = cursor.isNull(settingsJsonIndex) ? null : cursor.getString(settingsJsonIndex);
                        settings = new SettingsWrapper(cursor.getInt(idIndex), settingsJson);
                    }
                } finally {
                    cursor.close();
                    // Returns the pooled query to Room even when reading throws.
                    query.release();
                }
                return settings;
            }
        }, continuation);
    }

    @Override
    public Object saveSettings(final SettingsWrapper data, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls
                // the write back.
                db.beginTransaction();
                try {
                    settingsInsertionAdapter.insert(data);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = deleteSettingsStatement.acquire();
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    // Released after the transaction ends, so the shared statement is free for the
                    // next clear.
                    deleteSettingsStatement.release(statement);
                }
            }
        }, continuation);
    }
}
