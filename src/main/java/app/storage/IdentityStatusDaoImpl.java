/*
 * Stores onboarding rows keyed by a type string. insert writes or overwrites a row, getByType
 * reads the first row whose type matches, and deleteByType removes the matching rows and returns
 * how many. Reads carry a cancellation signal and writes run in a transaction, each through
 * CoroutinesRoom.execute, so callers suspend.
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
 * Room access for the onboarding table: one row per onboarding type. The queries are those of
 * OnboardingDao, on the table and columns the database creates (onboarding, is_shown,
 * onboarding_json).
 */
public final class IdentityStatusDaoImpl implements OnboardingDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<OnboardingWrapper> onboardingInsertionAdapter;
    private final SharedSQLiteStatement deleteByTypeStatement;

    public IdentityStatusDaoImpl(RoomDatabase database) {
        db = database;
        onboardingInsertionAdapter = new EntityInsertionAdapter<OnboardingWrapper>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any row that conflicts on a unique constraint before
                // inserting the new one.
                return "INSERT OR REPLACE INTO `onboarding` (`type`,`is_shown`,`onboarding_json`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, OnboardingWrapper item) {
                statement.bindString(1, item.getType());
                // isShown is stored as an integer, and getByType reads it back with getInt.
                statement.bindLong(2, item.isShown());
                if (item.getOnboardingJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, item.getOnboardingJson());
                }
            }
        };
        deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // LIKE matches by pattern: % and _ in type act as wildcards, and ASCII letters
                // match regardless of case. One call can therefore delete several rows.
                return "DELETE FROM onboarding WHERE type LIKE ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final OnboardingWrapper data, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If insert throws, endTransaction runs without setTransactionSuccessful and the
                // write is rolled back.
                db.beginTransaction();
                try {
                    onboardingInsertionAdapter.insert(data);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getByType(String type, Continuation<? super OnboardingWrapper> continuation) {
        // Uses the same LIKE match as deleteByType, and LIMIT 1 keeps one row when the pattern
        // fits several.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM onboarding WHERE type LIKE ? LIMIT 1", 1);
        query.bindString(1, type);
        return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<OnboardingWrapper>() {
            @Override
            public OnboardingWrapper call() throws Exception {
                OnboardingWrapper onboarding = null;
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int isShownIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_shown");
                    int onboardingJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "onboarding_json");
                    // An empty result leaves onboarding null, and that null is what the caller
                    // receives.
                    if (cursor.moveToFirst()) {
                        String onboardingJson = cursor.isNull(onboardingJsonIndex) ? null : cursor.getString(onboardingJsonIndex);
                        onboarding = new OnboardingWrapper(cursor.getString(typeIndex), cursor.getInt(isShownIndex), onboardingJson);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return onboarding;
            }
        }, continuation);
    }

    @Override
    public Object deleteByType(final String type, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The type is bound to the shared statement before the transaction starts.
                SupportSQLiteStatement statement = deleteByTypeStatement.acquire();
                statement.bindString(1, type);
                db.beginTransaction();
                try {
                    // This is the number of rows removed, which is 0 when no type matched.
                    Integer result = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                    // Released after the transaction ends, so the next delete can reuse the
                    // compiled statement.
                    deleteByTypeStatement.release(statement);
                }
            }
        }, continuation);
    }
}
