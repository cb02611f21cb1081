/*
 * Stores favorite rows of a string id and JSON text. getAll and getById turn cursor rows into
 * wrappers through the read helper, insertAll writes a batch in one transaction, and count and
 * deleteAll report on the table and empty it. Reads carry a cancellation signal, and every call
 * goes through CoroutinesRoom.execute, so callers suspend. Pooled queries and shared statements
 * are released in finally blocks even when a call throws.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room access for the favorites table: templates kept as JSON, keyed by the id's string form.
 */
public final class OnboardingDaoImpl implements FavoriteDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<FavoriteWrapper> favoriteInsertionAdapter;
    private final SharedSQLiteStatement deleteFavoritesStatement;

    public OnboardingDaoImpl(RoomDatabase database) {
        db = database;
        favoriteInsertionAdapter = new EntityInsertionAdapter<FavoriteWrapper>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any row that conflicts on a unique constraint before
                // inserting, so a repeated id overwrites rather than fails.
                return "INSERT OR REPLACE INTO `favorites` (`id`,`favorite_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FavoriteWrapper item) {
                statement.bindString(1, item.getId());
                // A null JSON is bound as SQL NULL, because bindString on the statement does not
                // accept null.
                if (item.getFavoriteJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getFavoriteJson());
                }
            }
        };
        deleteFavoritesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorites";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getAll(Continuation<? super List<FavoriteWrapper>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM favorites", 0);
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<List<FavoriteWrapper>>() {
            @Override
            public List<FavoriteWrapper> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // Sized to the row count up front. An empty table yields an empty list, not
                    // null.
                    List<FavoriteWrapper> list = new ArrayList<>(cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row,
                    // starting with the first.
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
    public Object getById(String id, Continuation<? super FavoriteWrapper> continuation) {
        // An exact = match on the id text. LIMIT 1 stops after the first matching row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM favorites WHERE id =? LIMIT 1", 1);
        query.bindString(1, id);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, signal, new Callable<FavoriteWrapper>() {
            @Override
            public FavoriteWrapper call() throws Exception {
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
    public Object insertAll(final List<FavoriteWrapper> items, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                db.beginTransaction();
                try {
                    // Returns the rowid of each inserted row, in list order. Everything runs in
                    // one transaction, so if any item fails, endTransaction rolls back the whole
                    // batch.
                    List<Long> list = favoriteInsertionAdapter.insertAndReturnIdsList(items);
                    db.setTransactionSuccessful();
                    return list;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object count(Continuation<? super Integer> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM favorites", 0);
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    // count(*) without GROUP BY always yields one row, so this returns the number
                    // of rows, which is 0 for an empty table.
                    return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SupportSQLiteStatement statement = deleteFavoritesStatement.acquire();
                db.beginTransaction();
                try {
                    // This is the number of rows removed, which is 0 when the table was already
                    // empty.
                    Integer result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                    // Released after the transaction ends, so the shared statement is free for the
                    // next call.
                    deleteFavoritesStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Reads the row the cursor is on without moving it. Column indexes are looked up again on each
     * call, and the lookup throws if either column is missing.
     */
    private static FavoriteWrapper read(Cursor cursor) {
        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int favoriteJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite_json");
        // A NULL JSON becomes null in the wrapper, matching how the insertion adapter binds a
        // null.
        String favoriteJson = cursor.isNull(favoriteJsonIndex) ? null : cursor.getString(favoriteJsonIndex);
        return new FavoriteWrapper(cursor.getString(idIndex), favoriteJson);
    }
}
