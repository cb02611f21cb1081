/*
 * Persists three kinds of records in the tables menu_clicks, payment_methods and tariffs: menu
 * clicks tagged with a city id, payment methods, and tariffs identified by a text code. Each table
 * has an insert-or-replace adapter and a delete-all statement, both built once in the constructor
 * and shared by every call. Tariffs are read in full, while menu clicks are read one city at a
 * time. Every public method is a Kotlin suspend function seen from Java: it takes a Continuation,
 * returns Object and runs its SQL through CoroutinesRoom.execute. Writes commit inside their own
 * transaction, and reads take a pooled query and release it with the cursor.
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

public final class MenuPaymentTariffDao implements CityItemDao {
    /**
     * Database shared by every adapter, statement and query below, and the owner of the
     * transactions the write methods open.
     */
    private final RoomDatabase db;
    /**
     * Binds a MenuClickItem as timestamp, type and city_id; only insertMenuClick uses it, one item
     * at a time.
     */
    private final EntityInsertionAdapter<MenuClickItem> menuClickInsertionAdapter;
    /**
     * Batch insert for payment-method rows, binding id, type and JSON.
     */
    private final EntityInsertionAdapter<PaymentMethodWrapper> paymentMethodInsertionAdapter;
    /**
     * Binds tariffs by text code and JSON; insertTariffs uses it.
     */
    private final EntityInsertionAdapter<TariffWrapper> tariffInsertionAdapter;
    /**
     * Delete-all statement for menu_clicks; like the two fields below it, each use borrows it with
     * acquire and hands it back with release.
     */
    private final SharedSQLiteStatement deleteMenuClicksStatement;
    private final SharedSQLiteStatement deletePaymentMethodsStatement;
    private final SharedSQLiteStatement deleteTariffsStatement;

    public MenuPaymentTariffDao(RoomDatabase database) {
        db = database;
        menuClickInsertionAdapter = new EntityInsertionAdapter<MenuClickItem>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a click that clashes with an existing row on a unique or
                // primary key overwrite that row rather than fail.
                return "INSERT OR REPLACE INTO `menu_clicks` (`timestamp`,`type`,`city_id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MenuClickItem item) {
                // timestamp and city_id are numbers and are always bound; only type can be stored
                // as NULL.
                statement.bindLong(1, item.getTimestamp());
                if (item.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getType());
                }
                // The int cityId is widened to long for bindLong.
                statement.bindLong(3, item.getCityId());
            }
        };
        paymentMethodInsertionAdapter = new EntityInsertionAdapter<PaymentMethodWrapper>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `payment_methods` (`id`,`type`,`payment_method_json`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PaymentMethodWrapper item) {
                // id is always bound as a number, while type and the JSON can each be NULL
                // independently.
                statement.bindLong(1, item.getId());
                if (item.getType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getType());
                }
                if (item.getPaymentMethodJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, item.getPaymentMethodJson());
                }
            }
        };
        tariffInsertionAdapter = new EntityInsertionAdapter<TariffWrapper>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tariffs` (`code`,`tariff_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TariffWrapper item) {
                // The code is a String and may itself be null, so, like the JSON, it is bound as
                // SQL NULL when missing.
                if (item.getCode() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, item.getCode());
                }
                if (item.getTariffJson() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getTariffJson());
                }
            }
        };
        deleteMenuClicksStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM menu_clicks";
            }
        };
        deletePaymentMethodsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM payment_methods";
            }
        };
        deleteTariffsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tariffs";
            }
        };
    }

    /**
     * No type converters are needed: every column is a number or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getTariffs(Continuation<? super List<TariffWrapper>> continuation) {
        // Pooled query with no bind arguments, released in the finally block after the cursor
        // closes.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tariffs", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // The read runs without a wrapping transaction; Room runs the Callable on its own executor
        // and resumes the continuation with the list.
        return CoroutinesRoom.execute(db, false, signal, new Callable<List<TariffWrapper>>() {
            @Override
            public List<TariffWrapper> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                List<TariffWrapper> list;
                try {
                    int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                    int tariffJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tariff_json");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Both columns are nullable Strings, so each is checked with isNull before
                        // getString; an empty table gives an empty list.
                        String code = cursor.isNull(codeIndex) ? null : cursor.getString(codeIndex);
                        String tariffJson = cursor.isNull(tariffJsonIndex) ? null : cursor.getString(tariffJsonIndex);
                        list.add(new TariffWrapper(code, tariffJson));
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
    public Object deletePaymentMethods(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Borrow the shared DELETE, run it inside a transaction, and always end the
                // transaction and return the statement in the finally block.
                SupportSQLiteStatement statement = deletePaymentMethodsStatement.acquire();
                db.beginTransaction();
                Integer result;
                try {
                    // Number of payment-method rows removed, 0 if the table was already empty.
                    result = statement.executeUpdateDelete();
                    // Reached only when the delete succeeded, so endTransaction commits; an
                    // exception skips this line and endTransaction rolls back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deletePaymentMethodsStatement.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public Object insertPaymentMethods(final List<PaymentMethodWrapper> paymentMethods, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                db.beginTransaction();
                List<Long> list;
                try {
                    // Returns one row id per element in input order; a failing row rolls back the
                    // whole batch, since every row shares this transaction.
                    list = paymentMethodInsertionAdapter.insertAndReturnIdsList(paymentMethods);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object deleteMenuClicks(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Same sequence as deletePaymentMethods; it clears the clicks for every city,
                // because the DELETE has no WHERE clause.
                SupportSQLiteStatement statement = deleteMenuClicksStatement.acquire();
                db.beginTransaction();
                Integer result;
                try {
                    result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deleteMenuClicksStatement.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public Object getMenuClicks(int cityId, Continuation<? super List<MenuClickItem>> continuation) {
        // One placeholder, filled straight away with cityId; for example getMenuClicks(7) runs
        // SELECT * FROM menu_clicks WHERE city_id = 7.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM menu_clicks WHERE city_id =?", 1);
        query.bindLong(1, cityId);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, signal, new Callable<List<MenuClickItem>>() {
            @Override
            public List<MenuClickItem> call() throws Exception {
                Cursor cursor = DBUtil.query(db, query, false, null);
                List<MenuClickItem> list;
                try {
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int cityIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // timestamp is read as a long to match the bindLong on insert, and type
                        // may come back null.
                        long timestamp = cursor.getLong(timestampIndex);
                        String type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                        // Named itemCityId to avoid shadowing the cityId parameter; because of the
                        // WHERE clause it equals cityId for every returned row.
                        int itemCityId = cursor.getInt(cityIdIndex);
                        list.add(new MenuClickItem(timestamp, type, itemCityId));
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
    public Object insertTariffs(final List<TariffWrapper> tariffs, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                db.beginTransaction();
                List<Long> list;
                try {
                    // Batch insert of tariffs in one transaction; the returned list holds one row
                    // id per tariff, in input order.
                    list = tariffInsertionAdapter.insertAndReturnIdsList(tariffs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public Object deleteTariffs(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Same acquire, transaction and release sequence as the other delete-all methods,
                // applied to tariffs.
                SupportSQLiteStatement statement = deleteTariffsStatement.acquire();
                db.beginTransaction();
                Integer result;
                try {
                    result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    deleteTariffsStatement.release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public Object insertMenuClick(final MenuClickItem menuClick, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                db.beginTransaction();
                try {
                    // insertAndReturnId gives the row id of the single inserted click.
                    long id = menuClickInsertionAdapter.insertAndReturnId(menuClick);
                    db.setTransactionSuccessful();
                    // Returning inside try is fine: the finally block still runs endTransaction,
                    // which commits because success was already marked.
                    return id;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }
}
