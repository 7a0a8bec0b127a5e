package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.global.Describable;

import java.sql.SQLException;

/**
 * <p>Represent table data</p>
 */
public class TableRowRef implements ResultReader ,Describable
{
  private transient RowIdTable table;
  //当前记录位置
  public transient byte[] bookmark;
  private transient Object rowHandle;

  /**
   * Every read goes through this check. Using a closed table throws instead of returning stale
   * data.
   */
  private RowIdTable getOpenTable() throws SQLException
  {
    if(this.table.isClosed())
    {//Already closed
      throw ErrorFactory.create("Failed to access table " + this.table.getTableName() + " for it has been closed.", 393216);
    }
    return this.table;
  }
  /**
   * @see Describable#describe
   */
  public String describe()
  {
    // Does not check whether the table is closed, so it still works after close.
    return this.table.getTableName();
  }
  public byte[] getBookmark()
  {
    return this.bookmark;
  }

  public int getRowCount()
  {
    try
    {
      return getOpenTable().getRecordStatus(this.bookmark);
    }
    catch(SQLException ex)
    {
      // A closed table reports 0 rows instead of throwing.
      return 0;
    }
  }

  public TableRowRef(RowIdTable table)
  {
    this.table = table;
  }
  /**
   * Set the current bookmark and row handle
   */
  public void setPosition(byte[] bookmark, Object rowHandle)
  {
    // Bookmark and row handle must be set together. getRowCount uses the bookmark, while hasMore
    // and readValue use the handle.
    this.bookmark = bookmark;
    this.rowHandle = rowHandle;
  }
  /**
   * Set position by row index
   * @param rowaAffected int
   * @param h Object
   * @throws SQLException
   * @see #setPosition
   */
  protected void seekIndex(int rowaAffected, Object h) throws SQLException
  {
    // The row index is converted to a bookmark by the open table. This throws if the table is
    // closed.
    this.setPosition(getOpenTable().encodeInt(rowaAffected), h);
  }
  /**
   * Whether this cursor has more records
   * @return boolean
   * @see ResultReader#hasMore
   * @throws SQLException
   */
  public boolean hasMore() throws SQLException
  {
      return getOpenTable().isNull(this.rowHandle);
  }
  /**
   * @see ResultReader#readValue
   */
  public Object readValue(com.valsalia.sql.ColumnFactory column, int index, String colName) throws SQLException
  {
    return this.getOpenTable().evaluateExpression(this.rowHandle, column, index, colName);
  }

}
