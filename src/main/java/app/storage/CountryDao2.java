/*
 * Stores country and country-info records as JSON text keyed by an integer id, in the tables
 * countries and countries_info. For each table it offers a bulk insert-or-replace, a read of every
 * row and a delete of every row, all as Kotlin suspend functions. Every method hands a Callable
 * and the caller's Continuation to CoroutinesRoom.execute, so the database work runs off the
 * calling thread and its result resumes the coroutine. The insert adapters and delete statements
 * are built once in the constructor and reused by every call. Writes run inside an explicit
 * transaction, and reads run a pooled query that is released together with its cursor.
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

public final class CountryDao2 implements CountryDao {
    /**
     * Database that every adapter, statement and query in this class runs against; it also
     * supplies the begin, mark and end transaction calls used by the write methods.
     */
    private final RoomDatabase db;
    /**
     * Compiles the countries insert once and binds each CountryWrapper into it; insertCountries
     * shares it across all calls.
     */
    private final EntityInsertionAdapter<CountryWrapper> countryInsertionAdapter;
    /**
     * Same role as the countries adapter, for countries_info rows; insertCountriesInfo uses it.
     */
    private final EntityInsertionAdapter<CountryInfoWrapper> countryInfoInsertionAdapter;
    /**
     * Reusable compiled DELETE for the countries table; each caller must acquire it and later
     * release it so the next call can reuse the same statement.
     */
    private final SharedSQLiteStatement deleteCountriesStatement;
    private final SharedSQLiteStatement deleteCountriesInfoStatement;

    public CountryDao2(RoomDatabase database) {
        db = database;
        // INSERT OR REPLACE makes a row that clashes with an existing row on a unique or primary
        // key replace that row instead of failing, so inserting the same records again updates
        // them.
        countryInsertionAdapter = new EntityInsertionAdapter<CountryWrapper>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `countries` (`id`,`country_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CountryWrapper item) {
                // Placeholders are 1-based: index 1 is id and index 2 is country_json, matching
                // the column order in the query.
                statement.bindLong(1, item.getId());
                // Android's bindString rejects null, so a missing JSON is stored as SQL NULL
                // instead.
                if (item.getCountryJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getCountryJson());
                }
            }
        };
        countryInfoInsertionAdapter = new EntityInsertionAdapter<CountryInfoWrapper>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `countries_info` (`id`,`country_info_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CountryInfoWrapper item) {
                statement.bindLong(1, item.getId());
                if (item.getCountryInfoJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getCountryInfoJson());
                }
            }
        };
        deleteCountriesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM countries";
            }
        };
        deleteCountriesInfoStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM countries_info";
            }
        };
    }

    /**
     * No type converters are needed, because every column maps directly to an int or long or to a
     * String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getCountriesInfo(Continuation<? super List<CountryInfoWrapper>> continuation) {
        // Taken from Room's shared query pool with zero bind arguments; it must go back to the
        // pool once the cursor is done, which the finally block below does.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM countries_info", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // false means the read is not wrapped in a transaction; the signal is handed to Room so
        // that cancelling the coroutine also cancels it.
        return CoroutinesRoom.execute(db, false, signal, new Callable<List<CountryInfoWrapper>>() {
            @Override
            public List<CountryInfoWrapper> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                List<CountryInfoWrapper> list;
                try {
                    // Columns are found by name because the query uses SELECT *; a missing column
                    // throws here rather than reading the wrong index.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int countryInfoJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_info_json");
                    // Presized to the row count; an empty table yields an empty list, never null.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIndex);
                        // A NULL column becomes a null field, mirroring how bind stores a null
                        // JSON.
                        String countryInfoJson = cursor.isNull(countryInfoJsonIndex) ? null : cursor.getString(countryInfoJsonIndex);
                        list.add(new CountryInfoWrapper(id, countryInfoJson));
                    }
                } finally {
                    // The cursor is closed before the query goes back to the pool, and this runs
                    // even when a column lookup throws.
                    cursor.close();
                    query.release();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object deleteCountriesInfo(Continuation<? super Integer> continuation) {
        // true marks this as a write; the Callable still opens its own transaction so the delete
        // and its row count commit or roll back together.
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Borrow the shared compiled statement; the release in the finally block hands it
                // back even if the delete throws.
                SupportSQLiteStatement statement = deleteCountriesInfoStatement.acquire();
                db.beginTransaction();
                Integer result;
                try {
                    // executeUpdateDelete returns the number of rows removed, for example 0 on a
                    // table that was already empty.
                    result = statement.executeUpdateDelete();
                    // Marking success before endTransaction makes endTransaction commit; if the
                    // delete throws, this line is skipped and endTransaction rolls back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deleteCountriesInfoStatement.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public Object getCountries(Continuation<? super List<CountryWrapper>> continuation) {
        // Same read path as getCountriesInfo, against the countries table and its country_json
        // column.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM countries", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, signal, new Callable<List<CountryWrapper>>() {
            @Override
            public List<CountryWrapper> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                List<CountryWrapper> list;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int countryJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_json");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIndex);
                        String countryJson = cursor.isNull(countryJsonIndex) ? null : cursor.getString(countryJsonIndex);
                        list.add(new CountryWrapper(id, countryJson));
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
    public Object insertCountriesInfo(final List<CountryInfoWrapper> countriesInfo, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                db.beginTransaction();
                List<Long> list;
                try {
                    // insertAndReturnIdsList runs the shared insert once per element and returns
                    // the row ids in input order, so two wrappers give a two-element list; one
                    // failing row rolls back the whole batch because every row shares this
                    // transaction.
                    list = countryInfoInsertionAdapter.insertAndReturnIdsList(countriesInfo);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object insertCountries(final List<CountryWrapper> countries, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                db.beginTransaction();
                List<Long> list;
                try {
                    // Same batch pattern as insertCountriesInfo: the whole list commits together
                    // or not at all.
                    list = countryInsertionAdapter.insertAndReturnIdsList(countries);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object deleteCountries(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Same acquire, transaction and release sequence as deleteCountriesInfo, this time
                // emptying the countries table.
                SupportSQLiteStatement statement = deleteCountriesStatement.acquire();
                db.beginTransaction();
                Integer result;
                try {
                    result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deleteCountriesStatement.release(statement);
                }
                return result;
            }
        }, continuation);
    }
}
