/*
 * Runs a table statement over an AbstractTable backend, moving a ShortRecordBuffer window through
 * rows numbered from 1. Row 0 means before the first row, and getSize() + 1 means after the last.
 * moveBy stays inside the buffered block when it can and otherwise calls moveTo, which fetches a
 * new block. getCellValue decodes fields from the buffered bytes, caching non-string values per
 * row and column, and inserts, updates and result-set export go through the same cast backend.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class ResultTable
    extends AbstractTableStatement {
  protected ResultTable(
      Database source
      , String cursorName
      , com.valsalia.sql.common.QualifiedName tableName
      , int tableNo
      , com.valsalia.concurrent.OpenOptions options) {
    super(source, cursorName, tableName, tableNo, options);
  }

  /**
   * getCursor
   *
   * @return AbstractTable
   */
  protected AbstractTable getCursor() throws SQLException {
    // Throws as getBackend does once the backend is gone, and a ClassCastException if it is not an
    // AbstractTable.
    return (AbstractTable) getBackend();
  }

  /**
   * seekRow
   *
   * @param rowNum int
   */
  protected boolean seekRow(int rowNum) throws SQLException {
    if (rowNum < 0) {
      return false;
    }
    else {
      return getCursor().isLocked(rowNum);
    }
  }

  /**
   * setCell
   *
   * @param colValue Object
   * @param colNum int
   */
  protected boolean setCell(Object colValue, int colNum) throws SQLException {
    // colNum is checked against the row count from getSize, inclusive at both ends; any
    // SQLException from lockRecord is turned into false.
    if (colNum < 0 || colNum > getSize()) {
      return false;
    }
    try {
      getCursor().lockRecord(colValue, colNum, false, accessMode);
      return true;
    }
    catch (SQLException ex) {
      return false;
    }
  }

  /**
   * appendRow
   *
   * @param rowValue Object
   * @param numberID int
   */
  protected boolean appendRow(Object rowValue, int numberID) throws SQLException {
    return getCursor().unlockOwned(rowValue, numberID);
  }

  /**
   * setBatchParams
   *
   * @throws SQLException
   */
  public void setBatchParams(Vector batchParams) throws SQLException {
    // Rows are filled only when isOpen returns false; otherwise the vector is left as given.
    if (this.isOpen()) {
      ;
    }
    else {
      getCursor().fillRows(batchParams);
    }
  }

  /**
   * getResultSet
   *
   * @return ResultSet
   */
  public ResultSet getResultSet() throws SQLException {
    Vector batchParams = new Vector();
    setBatchParams(batchParams);
    return getCursor().toResultSet(batchParams, tableAlias);
  }

  /**
   * getRowNumber
   *
   * @return int
   */
  protected int getRowNumber(RecordBuffer rowBuffer) throws SQLException {
    return ( (ShortRecordBuffer) rowBuffer).baseRow;
  }

  /**
   * resetRow
   *
   * @param rowBuf RecordBuffer
   */
  protected void resetRow(RecordBuffer rowBuf) {
    ( (ShortRecordBuffer) rowBuf).baseRow = 0;
    rowBuf.position = 0;
    rowBuf.count = 0;
  }

  /**
   * moveToEnd
   *
   * @param rowBuf RecordBuffer
   */
  protected void moveToEnd(RecordBuffer rowBuf) throws SQLException {
    ( (ShortRecordBuffer) rowBuf).baseRow = this.getSize() + 1;
    rowBuf.position = 0;
    rowBuf.count = 0;
  }

  /**
   * moveBy
   *
   * @param rowBuf RecordBuffer
   * @return boolean
   */
  protected boolean moveBy(RecordBuffer rowBuf,
                               int rowCount) throws SQLException {
    // Example: with getSize() 10 and current row 9, a step of 1 calls setTransaction(true) before
    // moving.
    if (rowCount == 1 && this.getRowNumber(rowBuf) + 1 == this.getSize()) {
      this.setTransaction(true);
    }
    // nIndex is the target row; the next line turns baseRow into the row number of the first
    // buffered record.
    int nIndex = ( (ShortRecordBuffer) rowBuf).baseRow + rowCount;
    ( (ShortRecordBuffer) rowBuf).baseRow -= rowBuf.position;
    // Example: baseRow 12, position 2 and count 5 buffer rows 10 to 14; a step of 1 gives row 13
    // at position 3, while a step of 3 gives row 15, outside the block, so moveTo fetches it with
    // the buffer's capacity.
    if (nIndex < ( (ShortRecordBuffer) rowBuf).baseRow + rowBuf.count
        && ( (ShortRecordBuffer) rowBuf).baseRow <= nIndex) {
      rowBuf.position = nIndex - ( (ShortRecordBuffer) rowBuf).baseRow;
      ( (ShortRecordBuffer) rowBuf).baseRow = nIndex;
      return true;
    }
    else {
      return moveTo(nIndex, rowBuf, rowBuf.capacity);
    }
  }
  
  protected boolean moveTo(int position, RecordBuffer rowBuf, int rowCount)
      throws SQLException {
    // Targets before row 1 park the buffer before the first row, and targets past getSize() park
    // it after the last; both return false without fetching.
    if(position<1){
      resetRow(rowBuf);
      return false;
    }
    if(position>getSize()){
      moveToEnd(rowBuf);
      return false;
    }
    return getCursor().fetchBlock(source, position, rowBuf, rowCount, accessMode);
  }

  /**
   * loadFromResultSet
   *
   * @param columnIndices int[]
   * @param rs ResultSet
   * @return int
   */
  protected int loadFromResultSet(int[]columnIndices,ResultSet rs) throws SQLException {
    AbstractTable at=getCursor();
    at.lookupIndex(getDatabaseName(),tableAlias);
    int count=0;
    Object[]values=new Object[columnIndices.length];
    while(rs.next()){
      for(int i=0;i<columnIndices.length;i++){
        // Values are read by result-set position 1 to n, paired in order with columnIndices; the
        // one array is reused for every row.
        values[i]=rs.getObject(i+1);
      }
      // Passes null where updateRows passes the old values.
      at.insertRecord(this,columnIndices,values,null,accessMode,tableAlias);
      count++;
    }
    return count;
  }
  
  /**
   * updateRows
   *
   * @param columnIndices int[]
   * @param newValues Object[]
   * @param oldValues Object[]
   * @return int
   */
  protected int updateRows(
      int[] columnIndices,
      Object[] newValues,
      Object[] oldValues
      ) throws
      SQLException {
    return getCursor().insertRecord(this, columnIndices, newValues,
                                    oldValues, accessMode, tableAlias);
  }

  /**
   * applyRowsTo
   *
   * @param data RecordBuffer
   * @param columnIndices int[]
   * @param newValues Object[]
   * @param oldValues Object[]
   * @return boolean
   */
  protected boolean applyRowsTo(
      RecordBuffer data, int rowIndex, int[] columnIndices,
      Object[] newValues, Object[] oldValues, int[] newRowsPorts, boolean
      hasCurrentRow,
      int lockType) throws SQLException {
    return getCursor().applyUpdate
        (this, rowIndex, data, columnIndices, newValues, oldValues, newRowsPorts,
         hasCurrentRow, lockType, accessMode, tableAlias);
  }

  /**
   * setScrolling
   *
   * @param columnIndex int
   * @param isSet boolean
   * @return boolean
   */
  protected boolean setScrolling(
      int columnIndex,
      boolean isSet) throws SQLException {
    return getCursor().applyChange
        (this, columnIndex, isSet, accessMode, tableAlias);
  }   

  protected Object getCellValue(
      RecordBuffer controlBuf
      , ColumnDescriptor column
      , int mode
      , String calcCaption) throws SQLException {
    // Row 0 is the before-first position, so there is no value.
    if (getRowNumber(controlBuf) == 0) {
      return null;
    }
    else {
      try {
        // With mode bit 1 set, CHAR and VARCHAR values are decoded from the bytes on every call
        // and never cached.
        if (
            (mode & 1) != 0
            && (column.getType() == Types.VARCHAR
               || column.getType() == Types.CHAR)) {
          // 字符串类数据处理
          return getCursor().decodeValue(
              controlBuf.data
              , controlBuf.position * controlBuf.recordLength
              , column
              , mode
              , calcCaption);
        }
        else {
          // Other values are decoded once per buffered row and column, and flags marks the slot as
          // filled so later calls return the cached object; the record starts at position times
          // recordLength, e.g. position 3 with 40-byte records starts at 120.
          if (controlBuf.flags[controlBuf.position][column.position] == false) {
            controlBuf.values[controlBuf.position][column.position] =
                getCursor().decodeValue(
                controlBuf.data
                , controlBuf.position * controlBuf.recordLength
                , column
                , mode
                , calcCaption);
            controlBuf.flags[controlBuf.position][column.position] = true;
          }
          return controlBuf.values[controlBuf.position][column.position];
        }
      }
      catch (NullPointerException ex) {
        // A NullPointerException while decoding is reported as a SQLException about a closed
        // table.
        throw SQLState.SQLException("Maybe you are trying to access a closed table."
                                    , 393216);
      }
    }
  }

  /**
   * applyEvent
   *
   * @param eventSource UpdateCallback
   */
  protected void applyEvent(UpdateCallback eventSource) {
    try {
      // Any SQLException from the release is dropped, so applyEvent never throws it.
      getCursor().releaseRecordBuffer((RecordBuffer) eventSource);
    }
    catch (SQLException ex) {
    }
  }
}
