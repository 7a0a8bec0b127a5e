/*
 * Exposes row-based result set operations by delegating each one to the RowsetEngine held in the
 * inherited engine field, with resultState as the cursor. Row positions travel as bytes:
 * getRowBytes encodes the current row index with ByteUtil, and updateRowBytes, decodeRowBytes and
 * seekRowBytes decode such bytes back into an int before calling the engine. The current index is
 * obtained from the engine on each call rather than stored here.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.record.DataItem;
import com.valsalia.stream.RowStream;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultRowSet
    extends ResultSetBase {
  /**
   * Cursor state passed to the engine on each call; getRowState returns it, and seekRowBytes
   * resets its status.
   */
  protected transient CursorState resultState = null;

  protected ResultRowSet(RowsetEngine rowsetEngine, String string) {
    super(rowsetEngine, string);
  }


  protected ResultRowState getRowState(){
      return resultState;
  }

  /**
   * The block is written at the current row index, which is whatever row the engine reports for
   * resultState.
   */
  protected void writeBlock(RowStream targetStream, byte[] b, int col) throws
      SQLException {
    targetStream.write(getRowIndex(), b, col);
  }

  public byte[] getRowBytes() throws SQLException {
    return ByteUtil.toBytes(getRowIndex());
  }

  public int getRowIndex() throws SQLException {
    return ( (RowsetEngine)engine).rowIndexOf(resultState);
  }

  public void releaseRow() {
    ( (RowsetEngine)engine).release(resultState);
  }

  public void refreshRow() throws SQLException {
    ( (RowsetEngine)engine).refresh(resultState);
  }

  public boolean hasRowAt(int i) throws SQLException {
    return ( (RowsetEngine)engine).hasRow(resultState, i);
  }

  public boolean updateRowBytes(byte[] streamRowBytes) throws SQLException {
    // The bytes must be an int encoding of the kind getRowBytes produces; update flag 1 is passed
    // to the engine unchanged.
    return updateRowCursor(ByteUtil.toInt(streamRowBytes),1);
  }

  public boolean updateRow(DataItem item) throws SQLException {
    return updateRowCursor(item.rowIndex(),1);
  }

  protected boolean updateRowCursor(int pos,int uflag) throws SQLException {
    return ( (RowsetEngine)engine).update(pos, resultState,uflag);
  }

  /**
   * Returns the given row bytes if the update could be applied, otherwise null.
   */
  protected byte[] decodeRowBytes(byte[] streamRowBytes,Object tcx,Object[] cValues,Object[] cTypes,int[] rmn,boolean newRow) throws SQLException {
    return applyRowUpdate(ByteUtil.toInt(streamRowBytes),tcx,cValues,cTypes,rmn,newRow)?streamRowBytes:null;
  }

  /**
   * Applies the same engine update as decodeRowBytes, but to the current row rather than to one
   * named by bytes.
   */
  protected boolean prepareUpdate(Object tcx,Object[] cValues,Object[] cTypes,int[] rmn,boolean newRow) throws SQLException {
    return applyRowUpdate(getRowIndex(),tcx,cValues,cTypes,rmn,newRow);
  }

  private boolean applyRowUpdate(int streamRowBytes,Object tcx,Object[] cValues,Object[] cTypes,int[] rmn,boolean newRow) throws SQLException {
    return ( (RowsetEngine)engine).applyUpdate(streamRowBytes,tcx,cValues,cTypes,rmn,newRow);
  }

  protected int loadRows(int[] columns, ResultSet rs) throws
      SQLException {
    return ( (RowsetEngine)engine).load(columns, rs);
  }

  protected byte[] fetchRowBytes(int[] columns, Object[] params,
                                 ParamBinding pb) throws SQLException {
    // Makes the same engine fetch as fetchRows, with the engine's int result encoded as bytes.
    return ByteUtil.toBytes( ( (RowsetEngine)engine).fetch(columns, params, pb));
  }
  protected void fetchRows(int[] columns, Object[] params,
          ParamBinding pb) throws SQLException {
        ((RowsetEngine)engine).fetch(columns, params, pb);
    }

  /**
   * Seeks to the row encoded in the given bytes; the cursor status is reset afterwards.
   */
  protected boolean seekRowBytes(byte[] streamRowBytes,boolean backward) throws SQLException {
    try {
      return seekRowIndex(ByteUtil.toInt(streamRowBytes),backward);
    } finally {
      // Runs in finally, so the status is zeroed even when the seek throws.
      resultState.status = 0;
    }
  }

  protected boolean seekRow(boolean rfbSeek) throws SQLException{
      return seekRowIndex(getRowIndex(),rfbSeek);
  }

  private boolean seekRowIndex(int target, boolean backward) throws SQLException {
    return ((RowsetEngine)engine).seek(target, backward);
  }

  public Object getRowValue(RowSource rowSource, int column,
                                String name) throws SQLException {
    return ( (RowsetEngine)engine).getValue(resultState, (ResultRow)rowSource, column, name);
  }

  public boolean hasNextRow() throws SQLException {
    // Asks the engine whether another row follows the current index.
    return ( (RowsetEngine)engine).hasNext(getRowIndex());
  }
}
