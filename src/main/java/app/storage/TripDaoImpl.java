/*
 * Persists and reads trips, joint trips, their detail JSON and per-base archive timestamps through
 * a Room-managed SQLite database. Writes hand a Callable to CoroutinesRoom.execute with the
 * transaction flag set, and each Callable wraps its statement in beginTransaction,
 * setTransactionSuccessful and endTransaction, so a failure rolls the write back. Reads first bind
 * a pooled RoomSQLiteQuery on the caller's thread, then map cursor rows into wrapper objects
 * inside the Callable. All methods share one RoomDatabase plus adapters and delete statements that
 * the constructor builds once and later calls borrow and return. Only getArchiveOrderTimestamp
 * queries on the calling thread instead of through a coroutine.
 */
package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements TripDao by tying each interface method to one fixed SQL statement. The methods that
 * return Object can be called as suspending functions from Kotlin, and their real result arrives
 * through the Continuation argument.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TripDaoImpl implements TripDao {
  // The database that every adapter, shared statement and query here is bound to; it provides the
  // transactions and the executors that CoroutinesRoom.execute dispatches work onto.
  private final RoomDatabase __db;

  // Writes TripWrapper rows with INSERT OR REPLACE, so a row that clashes with an existing unique
  // or primary key replaces the old row rather than failing the insert.
  private final EntityInsertionAdapter<TripWrapper> __insertionAdapterOfTripWrapper;

  // Same replace-on-conflict insert for joint trips, which carry only an id, a creation time and
  // the JSON text.
  private final EntityInsertionAdapter<JointTripWrapper> __insertionAdapterOfJointTripWrapper;

  // Inserts detail JSON keyed by an order id, replacing any clashing row.
  private final EntityInsertionAdapter<TripDetailsWrapper> __insertionAdapterOfTripDetailsWrapper;

  // Inserts detail JSON for joint trips keyed by id, replacing any clashing row.
  private final EntityInsertionAdapter<JointTripDetailsWrapper> __insertionAdapterOfJointTripDetailsWrapper;

  // Inserts the per-base archive timestamp rows that getArchiveOrderTimestamp later reads back.
  private final EntityInsertionAdapter<ArchiveOrderDateWrapper> __insertionAdapterOfArchiveOrderDateWrapper;

  // Each shared statement compiles its SQL once and is lent out by acquire and taken back by
  // release, so repeated deletes can reuse the same compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTripById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteJointTripById;

  // Deletes by base id; unlike getTripsByBaseId it does not also reach active trips of other
  // bases.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTripsByBaseId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrips;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllJointTrips;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTripDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllJointTripDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteArchiveOrderDatesByBaseId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllArchiveOrderDates;

  // Cutoff deletes for trips and joint trips; both compare createTimestamp with a strict
  // less-than.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTripsBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteJointTripsBefore;

  // Only builds adapters and statements and runs no SQL; each createQuery text is used when a
  // statement for it is compiled on first use.
  public TripDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTripWrapper = new EntityInsertionAdapter<TripWrapper>(__db) {
      @Override
      public String createQuery() {
        // The column order in this text fixes the bind indices below: 1 id, 2 baseId, 3 isActive,
        // 4 createTimestamp, 5 trip_json.
        return "INSERT OR REPLACE INTO `trips` (`id`,`baseId`,`isActive`,`createTimestamp`,`trip_json`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TripWrapper entity) {
        // Nullable fields are bound as SQL NULL instead of as a string or number. Example: id
        // "t1", baseId 4, isActive 1, no timestamp binds "t1", 4, 1, NULL, then the JSON.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        // baseId and isActive come from primitives and are always bound as integers;
        // getTripsByBaseId later treats only isActive equal to 1 as active.
        statement.bindLong(2, entity.getBaseId());
        statement.bindLong(3, entity.isActive());
        // A trip stored with a NULL createTimestamp is never removed by deleteTripsBefore and
        // sorts after every timestamped trip in the descending reads.
        if (entity.getCreateTimestamp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getCreateTimestamp());
        }
        if (entity.getTripJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTripJson());
        }
      }
    };
    this.__insertionAdapterOfJointTripWrapper = new EntityInsertionAdapter<JointTripWrapper>(__db) {
      @Override
      public String createQuery() {
        // Joint trips have no base or active flag, so the reads below fetch them only all at once
        // or by id.
        return "INSERT OR REPLACE INTO `joint_trips` (`id`,`createTimestamp`,`trip_json`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final JointTripWrapper entity) {
        // Bind indices follow the column list above: 1 id, 2 createTimestamp, 3 trip_json.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getCreateTimestamp() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getCreateTimestamp());
        }
        if (entity.getTripJson() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTripJson());
        }
      }
    };
    this.__insertionAdapterOfTripDetailsWrapper = new EntityInsertionAdapter<TripDetailsWrapper>(__db) {
      @Override
      public String createQuery() {
        // Two columns: the order id used as the lookup key in getTripDetails and the detail JSON
        // text.
        return "INSERT OR REPLACE INTO `trip_details` (`orderId`,`trip_details_json`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TripDetailsWrapper entity) {
        if (entity.getOrderId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getOrderId());
        }
        if (entity.getTripDetailsJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTripDetailsJson());
        }
      }
    };
    this.__insertionAdapterOfJointTripDetailsWrapper = new EntityInsertionAdapter<JointTripDetailsWrapper>(__db) {
      @Override
      public String createQuery() {
        // Detail rows for joint trips are looked up by this id in getJointTripDetailsById.
        return "INSERT OR REPLACE INTO `joint_trip_details` (`id`,`trip_details_json`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final JointTripDetailsWrapper entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getTripDetailsJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTripDetailsJson());
        }
      }
    };
    this.__insertionAdapterOfArchiveOrderDateWrapper = new EntityInsertionAdapter<ArchiveOrderDateWrapper>(__db) {
      @Override
      public String createQuery() {
        // Holds one timestamp per base_id row; getArchiveOrderTimestamp reads its timestamp column
        // by base id.
        return "INSERT OR REPLACE INTO `archive_order_date` (`base_id`,`timestamp`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArchiveOrderDateWrapper entity) {
        // base_id is bound from a primitive and is never NULL; only the timestamp can be stored as
        // NULL.
        statement.bindLong(1, entity.getBaseId());
        if (entity.getTimestamp() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getTimestamp());
        }
      }
    };
    // Deletes with id=?; binding a null id makes the comparison NULL, so no row matches and
    // nothing is removed.
    this.__preparedStmtOfDeleteTripById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM trips WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteJointTripById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM joint_trips WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteTripsByBaseId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM trips WHERE baseId=?";
      }
    };
    // The delete-all statements take no parameters, so their methods acquire and execute them
    // without binding anything.
    this.__preparedStmtOfDeleteAllTrips = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM trips";
      }
    };
    this.__preparedStmtOfDeleteAllJointTrips = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM joint_trips";
      }
    };
    this.__preparedStmtOfDeleteAllTripDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM trip_details";
      }
    };
    this.__preparedStmtOfDeleteAllJointTripDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM joint_trip_details";
      }
    };
    this.__preparedStmtOfDeleteArchiveOrderDatesByBaseId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM archive_order_date WHERE base_id=?";
      }
    };
    this.__preparedStmtOfDeleteAllArchiveOrderDates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM archive_order_date";
      }
    };
    // Strict less-than: with a cutoff of 1000, a trip stamped 999 is deleted, while one stamped
    // 1000 or with NULL stays.
    this.__preparedStmtOfDeleteTripsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM trips WHERE createTimestamp < ?";
      }
    };
    this.__preparedStmtOfDeleteJointTripsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM joint_trips WHERE createTimestamp < ?";
      }
    };
  }

  // Inserts the whole list inside one transaction and returns the ids SQLite reports for each
  // insert, in list order.
  @Override
  public Object insertTrips(final List<TripWrapper> trips,
      final Continuation<? super List<Long>> $completion) {
    // The true flag tells CoroutinesRoom to run the Callable as a write on the database's
    // transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // Opening the transaction before the batch insert makes all rows commit together instead
        // of one by one.
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfTripWrapper.insertAndReturnIdsList(trips);
          // Success is marked only after every row was inserted. If the second of three rows
          // throws, endTransaction in the finally block rolls back the first as well, and nothing
          // is stored.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on success and on failure alike; it commits only when setTransactionSuccessful
          // was reached and rolls back otherwise.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Batch insert of joint trips with the same all-or-nothing transaction and id list as
  // insertTrips.
  @Override
  public Object insertJointTrips(final List<JointTripWrapper> jointTrips,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfJointTripWrapper.insertAndReturnIdsList(jointTrips);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts one detail record in its own transaction and returns the single id SQLite reports for
  // that insert.
  @Override
  public Object insertTripDetails(final TripDetailsWrapper tripDetails,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfTripDetailsWrapper.insertAndReturnId(tripDetails);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Single joint-trip detail insert; it follows the same transaction pattern and id return as
  // insertTripDetails.
  @Override
  public Object insertJointTripDetails(final JointTripDetailsWrapper jointTripDetails,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfJointTripDetailsWrapper.insertAndReturnId(jointTripDetails);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Completes with Unit because the plain insert call returns no id.
  @Override
  public Object insertArchiveOrderDate(final ArchiveOrderDateWrapper archiveOrderDate,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfArchiveOrderDateWrapper.insert(archiveOrderDate);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Completes with the number of trips removed: 1 when the id matched a row, 0 when none did, and
  // 0 for a null id.
  @Override
  public Object deleteTripById(final String id, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens, because the
        // transaction only needs to cover execution.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripById.acquire();
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows the DELETE touched, and that count
          // becomes the method's result.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction inside finally, so the statement goes back to its
          // shared slot even when the delete throws.
          __preparedStmtOfDeleteTripById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every trip whose baseId equals the argument, active or not, and completes with how
  // many were deleted.
  @Override
  public Object deleteTripsByBaseId(final int baseId, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripsByBaseId.acquire();
        _stmt.bindLong(1, baseId);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteTripsByBaseId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same delete-by-id flow as deleteTripById, but on joint_trips; a null or unknown id gives 0.
  @Override
  public Object deleteJointTripById(final String id, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteJointTripById.acquire();
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteJointTripById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every trip created strictly before the cutoff. The row count is dropped, so callers
  // learn only that the delete finished.
  @Override
  public Object deleteTripsBefore(final long createTimestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripsBefore.acquire();
        _stmt.bindLong(1, createTimestamp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteTripsBefore.release(_stmt);
        }
      }
    }, $completion);
  }

  // Cutoff delete for joint trips, with the same strict comparison and NULL handling as
  // deleteTripsBefore.
  @Override
  public Object deleteJointTripsBefore(final long createTimestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteJointTripsBefore.acquire();
        _stmt.bindLong(1, createTimestamp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteJointTripsBefore.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the trips table and completes with how many rows were removed, 0 when it was already
  // empty.
  @Override
  public Object deleteAllTrips(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTrips.acquire();
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllTrips.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties joint_trips and completes with the number of rows removed.
  @Override
  public Object deleteAllJointTrips(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllJointTrips.acquire();
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllJointTrips.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties archive_order_date; the removed-row count is not passed on.
  @Override
  public Object deleteAllArchiveOrderDates(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllArchiveOrderDates.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllArchiveOrderDates.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the archive rows for one base id, after which getArchiveOrderTimestamp returns null
  // for that base.
  @Override
  public Object deleteArchiveOrderDate(final int baseId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteArchiveOrderDatesByBaseId.acquire();
        _stmt.bindLong(1, baseId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteArchiveOrderDatesByBaseId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every trip of the given base plus the active trips of any base. Active trips come
  // first, then newest first. Example for base 7: A(base 7, inactive, ts 100), B(base 3, active,
  // ts 50), C(base 7, inactive, ts 200) and D(base 3, inactive) give B, C, A, while D is filtered
  // out.
  @Override
  public Object getTripsByBaseId(final int baseId, final Continuation<? super List<TripWrapper>> $completion) {
    // SQLite sorts NULL below every number, so within each isActive group, trips with no
    // createTimestamp come last under DESC.
    final String _sql = "SELECT * FROM trips WHERE baseId=? OR isActive=1 ORDER BY isActive DESC, createTimestamp DESC";
    // The pooled query is acquired for one argument and bound here on the caller's thread; the
    // Callable only runs it and reads the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, baseId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this read as a plain query, with no transaction around it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TripWrapper>>() {
      @Override
      public List<TripWrapper> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws if the table lacks one of these columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "baseId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_json");
          // The list is sized to the row count. No matching rows gives an empty list, never null.
          final List<TripWrapper> _result = new ArrayList<TripWrapper>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TripWrapper _item;
            final String _tmpId;
            // The nullable columns are checked with isNull so a SQL NULL becomes a Java null, not
            // an empty string or 0; baseId and isActive are read straight as ints.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmpBaseId;
            _tmpBaseId = _cursor.getInt(_cursorIndexOfBaseId);
            final int _tmpIsActive;
            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
            final Long _tmpCreateTimestamp;
            if (_cursor.isNull(_cursorIndexOfCreateTimestamp)) {
              _tmpCreateTimestamp = null;
            } else {
              _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            }
            final String _tmpTripJson;
            if (_cursor.isNull(_cursorIndexOfTripJson)) {
              _tmpTripJson = null;
            } else {
              _tmpTripJson = _cursor.getString(_cursorIndexOfTripJson);
            }
            // The constructor argument order mirrors the five column reads above: id, baseId,
            // isActive, createTimestamp, trip_json.
            _item = new TripWrapper(_tmpId,_tmpBaseId,_tmpIsActive,_tmpCreateTimestamp,_tmpTripJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query both sit in finally, so they run
          // even if row mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same row mapping and ordering as getTripsByBaseId, without the filter, so every trip is
  // returned.
  @Override
  public Object getAllTrips(final Continuation<? super List<TripWrapper>> $completion) {
    final String _sql = "SELECT * FROM trips ORDER BY isActive DESC, createTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TripWrapper>>() {
      @Override
      public List<TripWrapper> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "baseId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_json");
          final List<TripWrapper> _result = new ArrayList<TripWrapper>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TripWrapper _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmpBaseId;
            _tmpBaseId = _cursor.getInt(_cursorIndexOfBaseId);
            final int _tmpIsActive;
            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
            final Long _tmpCreateTimestamp;
            if (_cursor.isNull(_cursorIndexOfCreateTimestamp)) {
              _tmpCreateTimestamp = null;
            } else {
              _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            }
            final String _tmpTripJson;
            if (_cursor.isNull(_cursorIndexOfTripJson)) {
              _tmpTripJson = null;
            } else {
              _tmpTripJson = _cursor.getString(_cursorIndexOfTripJson);
            }
            _item = new TripWrapper(_tmpId,_tmpBaseId,_tmpIsActive,_tmpCreateTimestamp,_tmpTripJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // There is no ORDER BY here, so joint trips come back in whatever order SQLite scans them.
  @Override
  public Object getAllJointTrips(final Continuation<? super List<JointTripWrapper>> $completion) {
    final String _sql = "SELECT * FROM joint_trips";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<JointTripWrapper>>() {
      @Override
      public List<JointTripWrapper> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_json");
          final List<JointTripWrapper> _result = new ArrayList<JointTripWrapper>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final JointTripWrapper _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final Long _tmpCreateTimestamp;
            if (_cursor.isNull(_cursorIndexOfCreateTimestamp)) {
              _tmpCreateTimestamp = null;
            } else {
              _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            }
            final String _tmpTripJson;
            if (_cursor.isNull(_cursorIndexOfTripJson)) {
              _tmpTripJson = null;
            } else {
              _tmpTripJson = _cursor.getString(_cursorIndexOfTripJson);
            }
            _item = new JointTripWrapper(_tmpId,_tmpCreateTimestamp,_tmpTripJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Completes with the trip whose id matches, or null when none does; a null id always gives null
  // because id=NULL matches nothing.
  @Override
  public Object getTripById(final String id, final Continuation<? super TripWrapper> $completion) {
    final String _sql = "SELECT * FROM trips WHERE id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TripWrapper>() {
      @Override
      public TripWrapper call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "baseId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_json");
          final TripWrapper _result;
          // moveToFirst is false on an empty cursor, which is what sends the no-match case to
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmpBaseId;
            _tmpBaseId = _cursor.getInt(_cursorIndexOfBaseId);
            final int _tmpIsActive;
            _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive);
            final Long _tmpCreateTimestamp;
            if (_cursor.isNull(_cursorIndexOfCreateTimestamp)) {
              _tmpCreateTimestamp = null;
            } else {
              _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            }
            final String _tmpTripJson;
            if (_cursor.isNull(_cursorIndexOfTripJson)) {
              _tmpTripJson = null;
            } else {
              _tmpTripJson = _cursor.getString(_cursorIndexOfTripJson);
            }
            _result = new TripWrapper(_tmpId,_tmpBaseId,_tmpIsActive,_tmpCreateTimestamp,_tmpTripJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Single joint-trip lookup by id with LIMIT 1; no match or a null id completes with null.
  @Override
  public Object getJointTripById(final String id, final Continuation<? super JointTripWrapper> $completion) {
    final String _sql = "SELECT * FROM joint_trips WHERE id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<JointTripWrapper>() {
      @Override
      public JointTripWrapper call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_json");
          final JointTripWrapper _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final Long _tmpCreateTimestamp;
            if (_cursor.isNull(_cursorIndexOfCreateTimestamp)) {
              _tmpCreateTimestamp = null;
            } else {
              _tmpCreateTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp);
            }
            final String _tmpTripJson;
            if (_cursor.isNull(_cursorIndexOfTripJson)) {
              _tmpTripJson = null;
            } else {
              _tmpTripJson = _cursor.getString(_cursorIndexOfTripJson);
            }
            _result = new JointTripWrapper(_tmpId,_tmpCreateTimestamp,_tmpTripJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The SQL has no LIMIT, but only the first row the cursor yields is mapped. No match, or a null
  // orderId, gives null.
  @Override
  public Object getTripDetails(final String orderId, final Continuation<? super TripDetailsWrapper> $completion) {
    final String _sql = "SELECT * FROM trip_details WHERE orderId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TripDetailsWrapper>() {
      @Override
      public TripDetailsWrapper call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfTripDetailsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_details_json");
          final TripDetailsWrapper _result;
          if (_cursor.moveToFirst()) {
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpTripDetailsJson;
            if (_cursor.isNull(_cursorIndexOfTripDetailsJson)) {
              _tmpTripDetailsJson = null;
            } else {
              _tmpTripDetailsJson = _cursor.getString(_cursorIndexOfTripDetailsJson);
            }
            _result = new TripDetailsWrapper(_tmpOrderId,_tmpTripDetailsJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Completes with the detail JSON row for one joint trip, or null when the id is unknown or null.
  @Override
  public Object getJointTripDetailsById(final String id,
      final Continuation<? super JointTripDetailsWrapper> $completion) {
    final String _sql = "SELECT * FROM joint_trip_details WHERE id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<JointTripDetailsWrapper>() {
      @Override
      public JointTripDetailsWrapper call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTripDetailsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_details_json");
          final JointTripDetailsWrapper _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTripDetailsJson;
            if (_cursor.isNull(_cursorIndexOfTripDetailsJson)) {
              _tmpTripDetailsJson = null;
            } else {
              _tmpTripDetailsJson = _cursor.getString(_cursorIndexOfTripDetailsJson);
            }
            _result = new JointTripDetailsWrapper(_tmpId,_tmpTripDetailsJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Runs synchronously on the calling thread.
  @Override
  public Long getArchiveOrderTimestamp(final int baseId) {
    // Only one column is selected, so the value is read by index 0 and no name lookup is needed.
    final String _sql = "SELECT timestamp FROM archive_order_date WHERE base_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, baseId);
    // Room throws here if this blocking call is made from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // Returns null both when the base has no row and when its stored timestamp is NULL. Example:
      // base 5 with no archive row returns null, not 0.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // count(*) always yields exactly one non-null row, so an empty joint_trips table completes with
  // 0.
  @Override
  public Object getJointTripsCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT count(*) FROM joint_trips";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts all trips; an empty table gives 0 for the same reason.
  @Override
  public Object getTripsCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT count(*) FROM trips";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts only trips whose baseId matches. Unlike getTripsByBaseId, active trips of other bases
  // are not included.
  @Override
  public Object getTripsCountByBaseId(final int baseId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT count(*) FROM trips WHERE baseId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, baseId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList returns an immutable shared list, so callers can read it but cannot
    // add to it.
    return Collections.emptyList();
  }
}
