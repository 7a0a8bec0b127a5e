/*
 * Implements the row operations of AbstractTableQuery by forwarding each one to the TableAccessor
 * from getHandle, with Object row offsets converted through NumericBytes. Movement goes skipRows →
 * reserveSpace (seekRow) → fetchPage → matchRecord, which fills a ResultCursor; rewindCursor and
 * moveAfterLast park it at the accessor's start or end offset. lookup, locate, positionCursor and
 * findRowAt call evictPage before writeRow or deleteRow touches a row, so a cached copy at that
 * offset is not served afterwards.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.DbValue;
import com.valsalia.cache.LongHashtable;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StorageConfig;

/**
 * Cursor over the TableAccessor handle. It keeps a per-cursor page cache of row buffers keyed by row
 * offset.
 */
public class TableCursor
    extends AbstractTableQuery {
  /**
   * Filled only by fetchPage. It is cleared whole when it grows past getChunkSize() and on close.
   */
  private LongHashtable pageCache = new LongHashtable();

  protected TableCursor(AbstractTransactionalConnection conn,
                        String table, QualifiedName name, int type,
                        StorageConfig options) {
    super(conn, table, name, type, options);
  }

  /**
   * Throws ClassCastException if the handle is not a TableAccessor.
   */
  protected TableAccessor engine() throws SQLException {
    return (TableAccessor) getHandle();
  }

  /**
   * Returns null for a negative offset, when seek returns true (the case fetchPage treats as past
   * the end), or when openLock throws. A failed lock and a missing row therefore look the same to
   * callers.
   */
  protected LockHandle createRowSource(Object statement, Object pos) throws
      SQLException {
    long v = NumericBytes.toLong(pos);
    if (v < 0 || engine().seek(v, getOptions()))
      return null;
    try {
      return engine().openLock(statement, pos, false,
                               getOptions().lockTimeout);
    }
    catch (SQLException ex) {
      return null;
    }
  }

  protected boolean isSame(Object statement, Object pos) throws SQLException {
    return engine().tryReleaseLock(statement, pos);
  }

  /**
   * A target inside the buffered rows (0 to getFlags() − 1) only moves the row index. Past the
   * end, the fetch starts from the last buffered row's offset. Example: index 3 of 5 skipping 4
   * gives row 7, so it moves 7 − 4 = 3 rows from getLong(4). A negative target is measured from
   * getLong(0).
   */
  protected boolean skipRows(ResultCursor rset, long skipCount) throws SQLException {
    long row = rset.getRowCount() + skipCount;
    if (row >= 0 && row < rset.getFlags()) {
      rset.setRowCount( (int) row);
      return true;
    }
    else {
      long offset;
      if (row >= rset.getFlags() && rset.getFlags() > 0) {
        offset = rset.getLong(rset.getFlags() - 1);
        row -= (rset.getFlags() - 1);
      }
      else
        offset = rset.getLong(0);

      return fetchPage(reserveSpace(offset, row), rset,
                       rset.getPosition());
    }
  }

  protected boolean fetchPage(long offset, ResultCursor rset,
                            int mode) throws SQLException {
    // Offsets below 1 mean before the first row. Returning false with the cursor rewound lets
    // callers stop.
    if (offset < 1) {
      rewindCursor(rset);
      return false;
    }

    if (engine().seek(offset, getOptions())) {
      moveAfterLast(rset);
      return false;
    }

    // page cache is only used when this option flag is set
    if ( (getOptions().pageSize & 0x1000) != 0) {
      refreshIfChanged();

      ResultCursor cr = (ResultCursor) pageCache.get(offset);
      if (cr != null) {
        rset.copyFrom(cr);
        return true;
      }

      // Only mode-1 fetches fill the cache. Kind 16 breaks out to the plain matchRecord below, and
      // an entry is keyed by the first offset of the fetched page.
      if (mode == 1) {
        switch (getOptions().kind) {
          case 16: {
            break;
          }
          default:

          boolean hasData = engine().matchRecord(this, com.dorlafen.global.ValueConverter.longObject(offset),
                                                 rset, mode, getOptions());
            if (hasData) {
              cr = getHandle().getRecordBuffer(this, mode);
              cr.copyFrom(rset);

              if (pageCache.size() > getChunkSize())
                pageCache.clear();
              pageCache.put(cr.getLong(0), cr);
            }
            return hasData;
        }
      }
    }
    return engine().matchRecord(this, com.dorlafen.global.ValueConverter.longObject(offset), rset, mode,
                                  getOptions());
  }

  /**
   * Asks the accessor for the offset that lies size rows away from offset.
   */
  protected long reserveSpace(long offset, long size) throws SQLException {
    return engine().seekRow(this, offset, size);
  }

  /**
   * Writes every row of rset through updateRow. pos starts at −1, the same value insertRow passes,
   * and then carries each call's result into the next. The values array is refilled for every row.
   * Returns the number of rows read.
   */
  protected int loadResultSet(DbValue[] columns, ResultSet rset) throws
      SQLException {
    TableAccessor engine = engine();
    engine.checkNotClosed();
    int rows = 0;

    Object[] values = new Object[columns.length];
    boolean isSupportBufferedImage = false;
    int fidx;
    Calendar cal = getOptions().timeZone;
    long pos = -1;
    while (rset.next()) {

      for (fidx = 0; fidx < columns.length; fidx++) {
        Object val = rset.getObject(fidx + 1);
        // java.sql.Date and Time are tested before the general Date branch, because both are
        // subclasses of java.util.Date. Conversion only happens when a time-zone calendar is
        // configured.
        if ( (val instanceof Date) && cal != null) {
          if (val instanceof java.sql.Date)
            val = com.dorlafen.global.DateUtils.toSqlDate(
                (java.sql.Date) val, cal, isSupportBufferedImage);
          else if (val instanceof Time)
            val = com.dorlafen.global.DateUtils.toSqlTime((Time) val,
                                  cal, isSupportBufferedImage);
          else
            val = com.dorlafen.global.DateUtils.toSqlTimestamp((Date) val, cal,
                                   isSupportBufferedImage);
        }
        values[fidx] = val;
      }
      pos = engine.updateRow(this, pos, columns, values, null, getOptions(),
                    tableName);
      rows++;
    }

    return rows;
  }

  protected long insertRow(DbValue[] columns, Object[] row, ResultHolder options) throws
      SQLException {
    TableAccessor engine = engine();
    engine.checkNotClosed();
    return engine.updateRow(this, -1, columns, row, options, getOptions(), tableName);
  }

  /**
   * Evicts the cached page first, so no stale copy survives the write. Returns the offset from
   * writeRow boxed when positive, otherwise null.
   */
  protected Object lookup(Object statement, Object controller,
                             Object[] row, Object[] arguments,
                             int[] options, boolean needOldValue) throws
      SQLException {
    long startAddress = NumericBytes.toLong(statement);
    evictPage(startAddress);
    long v = engine().writeRow(this, startAddress, controller, row,
                               arguments, options,
                               needOldValue, getOptions(), tableName);
    if (v > 0)
      return com.dorlafen.global.ValueConverter.longObject(v);
    else
      return null;
  }

  /**
   * The finally block zeroes the flags even when findRowAt throws, so the cursor never keeps its
   * old buffered count after this call.
   */
  protected boolean positionCursor(ResultCursor rset, boolean releaseLock) throws
      SQLException {
    try {
      return findRowAt(rset.getOffset(), releaseLock);
    }
    finally {
      rset.setFlags(0);
    }
  }

  protected boolean locate(Object statement, boolean releaseLock) throws
      SQLException {
    long startAddress = NumericBytes.toLong(statement);
    return findRowAt(startAddress, releaseLock);
  }

  /**
   * Evicts the cached page before deleteRow changes the row.
   */
  protected boolean findRowAt(long startAddress, boolean releaseLock) throws
      SQLException {
    evictPage(startAddress);
    return engine().deleteRow(this, startAddress, releaseLock, getOptions(),
                              tableName);
  }

  /**
   * Empty rows read as null. Depending on kind, returnType bit 1 and field.count() of 12 or 1, the
   * value is either read directly or memoized in rset per row and field. Example: kind 14 with
   * cachedHash 5 and fetch size 3 reads directly; cachedHash 2 falls through to the default test.
   */
  protected Object readColumnValue(ResultCursor rset, DbValue field, int returnType, String encoding) throws
      SQLException {
    long startAddress = rset.getOffset();
    TableAccessor engine = engine();
    if (engine.isEmptyRow(startAddress)) {
      return null;
    }

    try {
      switch (getOptions().kind) {
        case 2:
          if ( (returnType & 1) != 0 &&
              (field.count() == 12 || field.count() == 1))
            return engine.readField(rset.getObject(rset.getRowCount()),
                                    field, returnType,
                                    encoding);
          break;
        case 4:
        case 6:
        case 10: {
          break;
        }
        case 12:
        case 14:
        case 16:
        case 18:
        case 20:
        case 22: {
          if (field.getCachedHash() >= rset.getFetchSize()) {
            return engine.readFieldFrom(rset, field, returnType, encoding);
          }
        }
        default:
          if (returnType != 7 &&
              (returnType & 1) != 0 &&
              (field.count() == 12 || field.count() == 1))
            return engine.readFieldFrom(rset, field, returnType, encoding);
      }

      // Reads each field of the current row once and then serves it from rset.
      if (!rset.hasRange(rset.getRowCount(), field.getCachedHash())) {
        rset.setObjectAt(rset.getRowCount(), field.getCachedHash(),
                         engine.readFieldFrom(rset, field, returnType,
                                              encoding));
      }
      return rset.getObjectAt(rset.getRowCount(), field.getCachedHash());
    }
    catch (NullPointerException ex) {
      throw SqlErrors.createSqlException(
          "You are trying to access a closed table " + getLabel(),
          393216);
    }
  }

  /**
   * Slot 0 gets the accessor's first row offset, and the row index and buffered count are reset.
   * moveAfterLast does the same with the end offset.
   */
  protected void rewindCursor(ResultCursor rset) throws SQLException {
    rset.setAt(0, getStartPosition());
    rset.setRowCount(0);
    rset.setFlags(0);
  }

  protected void moveAfterLast(ResultCursor rset) throws SQLException {
    rset.setAt(0, getEndPosition());
    rset.setRowCount(0);
    rset.setFlags(0);
  }

  protected long getStartPosition() throws SQLException {
    return engine().getRowOffset();
  }

  protected long getEndPosition() throws SQLException {
    return engine().getNextValue(getOptions().lockTimeout);
  }

  /**
   * Hands the buffer back to the accessor. An SQLException from this is ignored, so it never
   * fails.
   */
  protected void bindStatement(ResultCursor stmt) {
    try {
      engine().recycleRecordBuffer(stmt);
    }
    catch (SQLException ex) {
    }
  }

  protected void evictPage(long startAddress) {
    pageCache.remove(startAddress);
  }

  protected void doClose() {
    pageCache.clear();
  }
}
