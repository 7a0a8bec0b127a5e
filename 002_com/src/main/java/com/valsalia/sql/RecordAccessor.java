/*
 * Moves a row cursor over a CachingResultSet. Every method casts the inherited context to
 * CachingResultSet and passes the transient RowWindow handle, so all moves and reads act on that
 * window's position. A position is saved as its int value encoded by ByteCodec and restored by
 * decoding it and moving there in mode 1. transform and moveToRecord clear handle.caseIndex in
 * finally, so the handle must be assigned before either is called; the constructor leaves it null.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RecordAccessor extends ColumnFilter {
  /**
   * Window whose position every call passes to the result set; transient, so it is not serialized.
   */
  protected transient RowWindow handle;
  
  protected Handle getQueryContext() {
    return this.handle;
  }
  
  protected RecordAccessor(CachingResultSet rs, String tableName) {
    super(rs, tableName);
    this.handle = null;
  }
  
  /**
   * Round trip with restoreState: for example, position 7 is encoded as bytes, and restoreState
   * decodes 7 and moves back there.
   */
  public byte[] saveState() throws SQLException {
    return ByteCodec.toBytes(getCount());
  }
  
  public int getCount() throws SQLException {
    return ((CachingResultSet)this.context).getPosition(this.handle);
  }
  
  public void reset() throws SQLException {
    CachingResultSet rs = (CachingResultSet)this.context;
    rs.resetPosition(this.handle);
  }
  
  public void seekEnd() throws SQLException {
    ((CachingResultSet)this.context).setAfterLast(this.handle);
  }
  
  public boolean seekTo(int rowOffset) throws SQLException {
    return ((CachingResultSet)this.context).moveRelative(this.handle, rowOffset);
  }
  
  public boolean restoreState(byte[] state) throws SQLException {
    return trySetPosition(ByteCodec.toInt(state), 1);
  }
  
  /**
   * Uses the range cursor's current int as the row position to move to.
   */
  public boolean applyFilter(ResultCursor range) throws SQLException {
    return trySetPosition(range.getCurrentInt(), 1);
  }
  
  private boolean trySetPosition(int position, int mode) throws SQLException {
    return ((CachingResultSet)this.context).moveTo(position, this.handle, mode);
  }
  
  protected int readColumn(int[] state, ResultSet resultSet) throws SQLException {
    CachingResultSet rs = (CachingResultSet)this.context;
    return rs.loadFromResultSet(state, resultSet);
  }
  
  protected byte[] encodeParams(int[] params, Object[] environment, Object[] returnValue) throws SQLException {
    CachingResultSet rs = (CachingResultSet)this.context;
    return ByteCodec.toBytes(rs.loadWithParams(params, environment, returnValue));
  }

  
  /**
   * handle.caseIndex is reset to 0 in finally, whether the insert succeeds or throws. A result of zero
   * or less returns null instead of bytes.
   */
  protected byte[] transform(byte[] state, Object saveInto, Object[] base, Object[] range, int[] mapping, boolean endFlag) throws SQLException {
    try {
      CachingResultSet rs = (CachingResultSet)this.context;
      // The saved state is decoded to the int position that the insert starts from.
      int result = rs.insertRow(this.handle, ByteCodec.toInt(state), saveInto, base, range, mapping, endFlag);
      return (result > 0) ? ByteCodec.toBytes(result) : null;
    } finally {
      this.handle.caseIndex = 0;
    } 
  }

  
  protected boolean matches(byte[] state, boolean positivePredicate) throws SQLException {
    return moveToRecord(ByteCodec.toInt(state), positivePredicate);
  }

  
  /**
   * Same as matches, but starts from the current position instead of a saved one.
   */
  protected boolean matchesCurrent(boolean positivePredicate) throws SQLException {
    return moveToRecord(getCount(), positivePredicate);
  }

  
  /**
   * As in transform, handle.caseIndex is reset even when the move throws.
   */
  private boolean moveToRecord(int recordNo, boolean ascending) throws SQLException {
    try {
      CachingResultSet rs = (CachingResultSet)this.context;
      return rs.moveToRow(recordNo, ascending);
    } finally {
      this.handle.caseIndex = 0;
    } 
  }
  
  public Object fetchValue(ResultValue column, int recordNo, String defaultEncoding) throws SQLException {
    return ((CachingResultSet)this.context).getCellValue(this.handle, (ColumnDef2)column, recordNo, defaultEncoding);
  }
  
  /**
   * Returns what hasRow reports for the current position.
   */
  public boolean isBeforeFirst() throws SQLException {
    return ((CachingResultSet)this.context).hasRow(getCount());
  }
}
