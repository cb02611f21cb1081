package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import b1.a0_2;
import b1.d0_2;
import b1.f_2;
import b1.w_2;
import d1.a_2;
import d1.b_2;
import ue.c0_2;
import ye.d_2;

/**
 * Reads and writes five tables: trips, joint_trips, trip_details, joint_trip_details and
 * archive_order_date. Every method but getArchiveOrderTimestamp takes a completion argument and
 * returns Object. Insert adapters and delete statements are built once in the constructor, and
 * every call reuses them.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TripDaoImpl implements TripDao {
  private final w_2 __db;

  private final b1.k<TripWrapper> __insertionAdapterOfTripWrapper;

  private final b1.k<JointTripWrapper> __insertionAdapterOfJointTripWrapper;

  private final b1.k<TripDetailsWrapper> __insertionAdapterOfTripDetailsWrapper;

  private final b1.k<JointTripDetailsWrapper> __insertionAdapterOfJointTripDetailsWrapper;

  private final b1.k<ArchiveOrderDateWrapper> __insertionAdapterOfArchiveOrderDateWrapper;

  private final d0_2 __preparedStmtOfDeleteTripById;

  private final d0_2 __preparedStmtOfDeleteJointTripById;

  private final d0_2 __preparedStmtOfDeleteTripsByBaseId;

  private final d0_2 __preparedStmtOfDeleteAllTrips;

  private final d0_2 __preparedStmtOfDeleteAllJointTrips;

  private final d0_2 __preparedStmtOfDeleteAllTripDetails;

  private final d0_2 __preparedStmtOfDeleteAllJointTripDetails;

  private final d0_2 __preparedStmtOfDeleteArchiveOrderDatesByBaseId;

  private final d0_2 __preparedStmtOfDeleteAllArchiveOrderDates;

  private final d0_2 __preparedStmtOfDeleteTripsBefore;

  private final d0_2 __preparedStmtOfDeleteJointTripsBefore;

  // All SQL is fixed here. Each statement's text pairs with the binding code in the method that
  // uses it, so editing a query means checking its bind positions as well.
  public TripDaoImpl(final w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfTripWrapper = new b1.k<TripWrapper>(__db) {
      @Override
      public String e() {
        // With INSERT OR REPLACE, a row that clashes on a primary key or unique constraint is
        // deleted and the new one is written in full. Re-inserting a trip therefore overwrites all
        // five columns, trip_json included, and does not merge. The column order here fixes bind
        // positions 1 to 5 below, so a change to one means renumbering the other.
        return "INSERT OR REPLACE INTO `trips` (`id`,`baseId`,`isActive`,`createTimestamp`,`trip_json`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void i(final f1.k statement,
          final TripWrapper entity) {
        if (entity.getId() == null) {
          statement.R0(1);
        } else {
          statement.z(1, entity.getId());
        }
        // baseId and isActive are bound on every call with no null branch. The read methods match
        // this by reading both as plain ints.
        statement.c0(2, entity.getBaseId());
        statement.c0(3, entity.getIsActive());
        if (entity.getCreateTimestamp() == null) {
          statement.R0(4);
        } else {
          statement.c0(4, entity.getCreateTimestamp());
        }
        if (entity.getTripJson() == null) {
          statement.R0(5);
        } else {
          statement.z(5, entity.getTripJson());
        }
      }
    };
    this.__insertionAdapterOfJointTripWrapper = new b1.k<JointTripWrapper>(__db) {
      @Override
      public String e() {
        // The same replace-on-conflict rule as trips applies here, over three columns bound at
        // positions 1 to 3 in this order.
        return "INSERT OR REPLACE INTO `joint_trips` (`id`,`createTimestamp`,`trip_json`) VALUES (?,?,?)";
      }

      @Override
      public void i(final f1.k statement,
          final JointTripWrapper entity) {
        if (entity.getId() == null) {
          statement.R0(1);
        } else {
          statement.z(1, entity.getId());
        }
        if (entity.getCreateTimestamp() == null) {
          statement.R0(2);
        } else {
          statement.c0(2, entity.getCreateTimestamp());
        }
        if (entity.getTripJson() == null) {
          statement.R0(3);
        } else {
          statement.z(3, entity.getTripJson());
        }
      }
    };
    this.__insertionAdapterOfTripDetailsWrapper = new b1.k<TripDetailsWrapper>(__db) {
      @Override
      public String e() {
        // If orderId is this table's key, details stored for an orderId already present replace
        // the old trip_details_json instead of adding a second row.
        return "INSERT OR REPLACE INTO `trip_details` (`orderId`,`trip_details_json`) VALUES (?,?)";
      }

      @Override
      public void i(final f1.k statement,
          final TripDetailsWrapper entity) {
        if (entity.getOrderId() == null) {
          statement.R0(1);
        } else {
          statement.z(1, entity.getOrderId());
        }
        if (entity.getTripDetailsJson() == null) {
          statement.R0(2);
        } else {
          statement.z(2, entity.getTripDetailsJson());
        }
      }
    };
    this.__insertionAdapterOfJointTripDetailsWrapper = new b1.k<JointTripDetailsWrapper>(__db) {
      @Override
      public String e() {
        return "INSERT OR REPLACE INTO `joint_trip_details` (`id`,`trip_details_json`) VALUES (?,?)";
      }

      @Override
      public void i(final f1.k statement,
          final JointTripDetailsWrapper entity) {
        if (entity.getId() == null) {
          statement.R0(1);
        } else {
          statement.z(1, entity.getId());
        }
        if (entity.getTripDetailsJson() == null) {
          statement.R0(2);
        } else {
          statement.z(2, entity.getTripDetailsJson());
        }
      }
    };
    this.__insertionAdapterOfArchiveOrderDateWrapper = new b1.k<ArchiveOrderDateWrapper>(__db) {
      @Override
      public String e() {
        // Replace on conflict applies here too. base_id is bound without a null branch, while
        // timestamp takes a separate path when null.
        return "INSERT OR REPLACE INTO `archive_order_date` (`base_id`,`timestamp`) VALUES (?,?)";
      }

      @Override
      public void i(final f1.k statement,
          final ArchiveOrderDateWrapper entity) {
        statement.c0(1, entity.getBaseId());
        if (entity.getTimestamp() == null) {
          statement.R0(2);
        } else {
          statement.c0(2, entity.getTimestamp());
        }
      }
    };
    this.__preparedStmtOfDeleteTripById = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM trips WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteJointTripById = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM joint_trips WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteTripsByBaseId = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM trips WHERE baseId=?";
      }
    };
    this.__preparedStmtOfDeleteAllTrips = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM trips";
      }
    };
    this.__preparedStmtOfDeleteAllJointTrips = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM joint_trips";
      }
    };
    this.__preparedStmtOfDeleteAllTripDetails = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM trip_details";
      }
    };
    this.__preparedStmtOfDeleteAllJointTripDetails = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM joint_trip_details";
      }
    };
    this.__preparedStmtOfDeleteArchiveOrderDatesByBaseId = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM archive_order_date WHERE base_id=?";
      }
    };
    this.__preparedStmtOfDeleteAllArchiveOrderDates = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM archive_order_date";
      }
    };
    this.__preparedStmtOfDeleteTripsBefore = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM trips WHERE createTimestamp < ?";
      }
    };
    this.__preparedStmtOfDeleteJointTripsBefore = new d0_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM joint_trips WHERE createTimestamp < ?";
      }
    };
  }

  @Override
  public Object insertTrips(final List<TripWrapper> trips,
      final d_2<? super List<Long>> $completion) {
    return f_2.b(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The insert runs between e() and i(). D() is reached only if the adapter call returns
        // without throwing, while i() in finally runs on every path. Keep D() after the work so a
        // batch that throws never reaches it. The other write methods follow the same order.
        __db.e();
        try {
          final List<Long> _result = __insertionAdapterOfTripWrapper.m(trips);
          __db.D();
          return _result;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertJointTrips(final List<JointTripWrapper> jointTrips,
      final d_2<? super List<Long>> $completion) {
    return f_2.b(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.e();
        try {
          final List<Long> _result = __insertionAdapterOfJointTripWrapper.m(jointTrips);
          __db.D();
          return _result;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTripDetails(final TripDetailsWrapper tripDetails,
      final d_2<? super Long> $completion) {
    return f_2.b(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.e();
        try {
          final Long _result = __insertionAdapterOfTripDetailsWrapper.l(tripDetails);
          __db.D();
          return _result;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertJointTripDetails(final JointTripDetailsWrapper jointTripDetails,
      final d_2<? super Long> $completion) {
    return f_2.b(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.e();
        try {
          final Long _result = __insertionAdapterOfJointTripDetailsWrapper.l(jointTripDetails);
          __db.D();
          return _result;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertArchiveOrderDate(final ArchiveOrderDateWrapper archiveOrderDate,
      final d_2<? super c0_2> $completion) {
    return f_2.b(__db, true, new Callable<c0_2>() {
      @Override
      public c0_2 call() throws Exception {
        __db.e();
        try {
          __insertionAdapterOfArchiveOrderDateWrapper.k(archiveOrderDate);
          __db.D();
          return c0_2.a;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteTripById(final String id, final d_2<? super Integer> $completion) {
    return f_2.b(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // This statement object lives in a field, so every call shares it. Each b() is matched by
        // h(_stmt) in finally, after i(), so the statement is handed back even when the delete
        // throws.
        final f1.k _stmt = __preparedStmtOfDeleteTripById.b();
        if (id == null) {
          _stmt.R0(1);
        } else {
          _stmt.z(1, id);
        }
        __db.e();
        try {
          final Integer _result = _stmt.C();
          __db.D();
          return _result;
        } finally {
          __db.i();
          __preparedStmtOfDeleteTripById.h(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteJointTripById(final String id, final d_2<? super Integer> $completion) {
    return f_2.b(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteJointTripById.b();
        if (id == null) {
          _stmt.R0(1);
        } else {
          _stmt.z(1, id);
        }
        __db.e();
        try {
          final Integer _result = _stmt.C();
          __db.D();
          return _result;
        } finally {
          __db.i();
          __preparedStmtOfDeleteJointTripById.h(_stmt);
        }
      }
    }, $completion);
  }

  // The comparison is strict, and NULL never compares less than a value. With a cutoff of 1000, a
  // row at 999 is deleted, a row at 1000 is kept, and a row whose createTimestamp is NULL is never
  // removed here.
  @Override
  public Object deleteTripsBefore(final long createTimestamp, final d_2<? super c0_2> $completion) {
    return f_2.b(__db, true, new Callable<c0_2>() {
      @Override
      public c0_2 call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteTripsBefore.b();
        _stmt.c0(1, createTimestamp);
        __db.e();
        try {
          _stmt.C();
          __db.D();
          return c0_2.a;
        } finally {
          __db.i();
          __preparedStmtOfDeleteTripsBefore.h(_stmt);
        }
      }
    }, $completion);
  }

  // This applies the same strict cutoff as deleteTripsBefore to joint_trips, so NULL timestamps
  // are kept here too.
  @Override
  public Object deleteJointTripsBefore(final long createTimestamp, final d_2<? super c0_2> $completion) {
    return f_2.b(__db, true, new Callable<c0_2>() {
      @Override
      public c0_2 call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteJointTripsBefore.b();
        _stmt.c0(1, createTimestamp);
        __db.e();
        try {
          _stmt.C();
          __db.D();
          return c0_2.a;
        } finally {
          __db.i();
          __preparedStmtOfDeleteJointTripsBefore.h(_stmt);
        }
      }
    }, $completion);
  }

  // This clears trips only, and trip_details rows are left in place.
  @Override
  public Object deleteAllTrips(final d_2<? super Integer> $completion) {
    return f_2.b(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteAllTrips.b();
        __db.e();
        try {
          final Integer _result = _stmt.C();
          __db.D();
          return _result;
        } finally {
          __db.i();
          __preparedStmtOfDeleteAllTrips.h(_stmt);
        }
      }
    }, $completion);
  }

  // This clears joint_trips only, and joint_trip_details rows stay.
  @Override
  public Object deleteAllJointTrips(final d_2<? super Integer> $completion) {
    return f_2.b(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteAllJointTrips.b();
        __db.e();
        try {
          final Integer _result = _stmt.C();
          __db.D();
          return _result;
        } finally {
          __db.i();
          __preparedStmtOfDeleteAllJointTrips.h(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllArchiveOrderDates(final d_2<? super c0_2> $completion) {
    return f_2.b(__db, true, new Callable<c0_2>() {
      @Override
      public c0_2 call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteAllArchiveOrderDates.b();
        __db.e();
        try {
          _stmt.C();
          __db.D();
          return c0_2.a;
        } finally {
          __db.i();
          __preparedStmtOfDeleteAllArchiveOrderDates.h(_stmt);
        }
      }
    }, $completion);
  }

  // This removes every archive_order_date row with this base_id, not just one, when several share
  // it.
  @Override
  public Object deleteArchiveOrderDate(final int baseId, final d_2<? super c0_2> $completion) {
    return f_2.b(__db, true, new Callable<c0_2>() {
      @Override
      public c0_2 call() throws Exception {
        final f1.k _stmt = __preparedStmtOfDeleteArchiveOrderDatesByBaseId.b();
        _stmt.c0(1, baseId);
        __db.e();
        try {
          _stmt.C();
          __db.D();
          return c0_2.a;
        } finally {
          __db.i();
          __preparedStmtOfDeleteArchiveOrderDatesByBaseId.h(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getTripsByBaseId(final int baseId, final d_2<? super List<TripWrapper>> $completion) {
    // The OR makes this return active trips from every base, not only those with this baseId. Rows
    // with isActive=1 come first, then newest createTimestamp first. SQLite sorts NULL lowest, so
    // under DESC a row with no timestamp comes last in its group. Example: (active 0, ts 200), (1,
    // 100), (0, NULL), (1, 50) come back as (1,100), (1,50), (0,200), (0,NULL).
    final String _sql = "SELECT * FROM trips WHERE baseId=? OR isActive=1 ORDER BY isActive DESC, createTimestamp DESC";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    _statement.c0(_argIndex, baseId);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<List<TripWrapper>>() {
      @Override
      public List<TripWrapper> call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfBaseId = a_2.e(_cursor, "baseId");
          final int _cursorIndexOfIsActive = a_2.e(_cursor, "isActive");
          final int _cursorIndexOfCreateTimestamp = a_2.e(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = a_2.e(_cursor, "trip_json");
          // The list is sized from the row count before iterating. A query with no matches returns
          // an empty list, never null.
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
            // The argument order (id, baseId, isActive, createTimestamp, trip_json) matches the
            // table columns. The same construction appears in getAllTrips and getTripById, so a
            // new column means updating all three.
            _item = new TripWrapper(_tmpId,_tmpBaseId,_tmpIsActive,_tmpCreateTimestamp,_tmpTripJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed before the query statement is released, on every path, including
          // a throw partway through the loop.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllTrips(final d_2<? super List<TripWrapper>> $completion) {
    // This uses the same ordering as getTripsByBaseId without the filter: active trips first, then
    // newest first, with NULL timestamps last in each group.
    final String _sql = "SELECT * FROM trips ORDER BY isActive DESC, createTimestamp DESC";
    final a0_2 _statement = a0_2.e(_sql, 0);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<List<TripWrapper>>() {
      @Override
      public List<TripWrapper> call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfBaseId = a_2.e(_cursor, "baseId");
          final int _cursorIndexOfIsActive = a_2.e(_cursor, "isActive");
          final int _cursorIndexOfCreateTimestamp = a_2.e(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = a_2.e(_cursor, "trip_json");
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

  @Override
  public Object getAllJointTrips(final d_2<? super List<JointTripWrapper>> $completion) {
    // With no ORDER BY, SQL does not fix the row order. A caller that needs an order must sort the
    // result itself.
    final String _sql = "SELECT * FROM joint_trips";
    final a0_2 _statement = a0_2.e(_sql, 0);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<List<JointTripWrapper>>() {
      @Override
      public List<JointTripWrapper> call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfCreateTimestamp = a_2.e(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = a_2.e(_cursor, "trip_json");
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
            // The argument order (id, createTimestamp, trip_json) matches the table columns.
            // getJointTripById builds the object the same way and must change with this one.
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

  @Override
  public Object getTripById(final String id, final d_2<? super TripWrapper> $completion) {
    // LIMIT 1 together with moveToFirst yields the first match. An id with no row returns null
    // instead of throwing.
    final String _sql = "SELECT * FROM trips WHERE id=? LIMIT 1";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.R0(_argIndex);
    } else {
      _statement.z(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<TripWrapper>() {
      @Override
      public TripWrapper call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfBaseId = a_2.e(_cursor, "baseId");
          final int _cursorIndexOfIsActive = a_2.e(_cursor, "isActive");
          final int _cursorIndexOfCreateTimestamp = a_2.e(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = a_2.e(_cursor, "trip_json");
          final TripWrapper _result;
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

  @Override
  public Object getJointTripById(final String id, final d_2<? super JointTripWrapper> $completion) {
    final String _sql = "SELECT * FROM joint_trips WHERE id=? LIMIT 1";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.R0(_argIndex);
    } else {
      _statement.z(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<JointTripWrapper>() {
      @Override
      public JointTripWrapper call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfCreateTimestamp = a_2.e(_cursor, "createTimestamp");
          final int _cursorIndexOfTripJson = a_2.e(_cursor, "trip_json");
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

  @Override
  public Object getTripDetails(final String orderId, final d_2<? super TripDetailsWrapper> $completion) {
    // Unlike the other lookups by key, this query has no LIMIT 1. Only the first row is read, and
    // with no ORDER BY, which row comes first among several with the same orderId is not fixed. If
    // no row exists, the result is null.
    final String _sql = "SELECT * FROM trip_details WHERE orderId=?";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.R0(_argIndex);
    } else {
      _statement.z(_argIndex, orderId);
    }
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<TripDetailsWrapper>() {
      @Override
      public TripDetailsWrapper call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrderId = a_2.e(_cursor, "orderId");
          final int _cursorIndexOfTripDetailsJson = a_2.e(_cursor, "trip_details_json");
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

  @Override
  public Object getJointTripDetailsById(final String id,
      final d_2<? super JointTripDetailsWrapper> $completion) {
    // This returns the first matching row, or null when the id is absent.
    final String _sql = "SELECT * FROM joint_trip_details WHERE id=? LIMIT 1";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.R0(_argIndex);
    } else {
      _statement.z(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<JointTripDetailsWrapper>() {
      @Override
      public JointTripDetailsWrapper call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfTripDetailsJson = a_2.e(_cursor, "trip_details_json");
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
    // Only timestamp is selected, so it is read straight from column 0. Null comes back both when
    // base_id has no row and when its stored timestamp is NULL, so a caller cannot tell those
    // cases apart. If several rows share a base_id, only the first is used.
    final String _sql = "SELECT timestamp FROM archive_order_date WHERE base_id=?";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    _statement.c0(_argIndex, baseId);
    __db.d();
    final Cursor _cursor = b_2.c(__db, _statement, false, null);
    try {
      final Long _result;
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

  @Override
  public Object getJointTripsCount(final d_2<? super Integer> $completion) {
    // count(*) always yields exactly one row, so an empty table returns 0.
    final String _sql = "SELECT count(*) FROM joint_trips";
    final a0_2 _statement = a0_2.e(_sql, 0);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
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

  @Override
  public Object getTripsCount(final d_2<? super Integer> $completion) {
    // As with the joint count, an empty trips table gives 0.
    final String _sql = "SELECT count(*) FROM trips";
    final a0_2 _statement = a0_2.e(_sql, 0);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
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

  @Override
  public Object getTripsCountByBaseId(final int baseId, final d_2<? super Integer> $completion) {
    // This counts only rows with this baseId. It leaves out the isActive=1 rows from other bases
    // that getTripsByBaseId adds, so it can be smaller than that list's size.
    final String _sql = "SELECT count(*) FROM trips WHERE baseId=?";
    final a0_2 _statement = a0_2.e(_sql, 1);
    int _argIndex = 1;
    _statement.c0(_argIndex, baseId);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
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
    return Collections.emptyList();
  }
}
