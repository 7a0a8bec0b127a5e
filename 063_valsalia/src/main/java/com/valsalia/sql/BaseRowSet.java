/*
 * Base for row sets: subclasses supply movement, row keys, values and column metadata through the
 * abstract methods, while the defaults here describe a set with no insert row, no updates and a
 * row-id length and offset of 4. withRowKey jumps to a keyed row, evaluates there and jumps back,
 * and moveTo and getRowIdColumn build on the same key and row-id hooks. addColumnInfo turns a row
 * set's columns into metadata rows. The printed form is the upper-cased toString, and hashCode
 * hashes that form, so sets whose text differs only in case hash alike.
 */
package com.valsalia.sql;

import com.valsalia.b.RecordCursor;
import com.valsalia.sql.RowLocator;
import com.valsalia.sql.ColumnDescriptor2;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringAppender;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;

public abstract class BaseRowSet extends QualifiedName implements RowAccessor, RecordCursor, StringAppender
{
  /**
   * Exceptions from initialize are printed and not rethrown, so construction goes on; initialize
   * is empty here.
   */
  public BaseRowSet()
  {
    try
    {
      initialize();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public abstract Object getValue(ColumnInfo column,int n,String encoding) throws SQLException;

  public boolean isOnInsertRow() throws SQLException
  {
    return false;
  }

  public boolean isBeforeFirst() throws SQLException
  {
    return false;
  }

  public abstract int getRowCount() throws SQLException;

  protected int executeUpdate(int n,String string,Object[] rowObjects) throws SQLException
  {
    return 0;
  }

  protected boolean isSupported(String string) throws SQLException
  {
    return false;
  }

  public abstract int getRowCount(boolean flag) throws SQLException;

  protected BaseValue createColumnSource(Condition plan,int n) throws SQLException
  {
    return null;
  }

  public abstract void beforeFirst() throws SQLException;

  public abstract void afterLast() throws SQLException;

  protected void addRows(int n,ObjectArrayList first,ObjectArrayList second,int mode) throws SQLException
  {
  }

  /**
   * Adds a row of values to the given columns (generated key values go to keys, when given); a
   * row set over a table statement adds it to the table, others hold no table and refuse it.
   */
  protected byte[] buildRow(int[] columns,Object[] values,Object[] keys) throws SQLException
  {
    // Default always throws the read-only error; CursorResultSet overrides it to hand the row to
    // its statement.
    throw SQLState.SQLException("The result set is read only.", 139299);
  }

  /** Removes every row of the table (DELETE ... WHERE true); row sets that hold no table refuse it. */
  protected int repair() throws SQLException
  {
    throw SQLState.SQLException("The result set is read only.", 139299);
  }

  /** Adds every row of the result set to the given columns; the count added. */
  protected int fillFromResultSet(int[] columns,java.sql.ResultSet rows) throws SQLException
  {
    throw SQLState.SQLException("The result set is read only.", 139299);
  }

  protected BaseRowSet(String string)
  {
    super(string);
  }

  /**
   * Upper-casing makes the printed text, and so hashCode, independent of the case of toString.
   */
  public StringBuffer appendTo(StringBuffer stringBuffer)
  {
    return stringBuffer.append(toString().toUpperCase());
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  /**
   * Returns rowObjects evaluated at the row with the given key, or null when setRowKey cannot
   * reach that key. With flag set the result has one extra trailing cell, a FlaggedBytes of the
   * key and the insert-row state, e.g. three expressions give four cells with the key at index 3.
   * The finally block restores the saved key even when evaluation throws, so the caller's position
   * survives.
   */
  protected Object[] withRowKey(boolean flag,Object[] rowObjects,byte[] key,int n,String encoding) throws SQLException
  {
    byte[] savedKey = getRowKey();
    try
    {
      if (!setRowKey(key))
      {
        return null;
      }
      Object[] result = new Object[rowObjects.length + (flag ? 1 : 0)];
      ExpressionUtil.evaluateInto(rowObjects, result, n, encoding);
      if (flag)
      {
        // Read after the move, so it reports the state of the keyed row, not of the caller's row.
        result[rowObjects.length] = new FlaggedBytes(key, isOnInsertRow());
      }

      return result;
    }
    finally
    {
      setRowKey(savedKey);
    }
  }

  public abstract int getRowLength();

  public abstract boolean moveToPosition(int n) throws SQLException;

  public abstract byte[] getRowKey() throws SQLException;

  /** Whether the current row is a deleted record; only a table's rows can be. */
  public boolean isDeleted() throws SQLException { return false; }

  public abstract boolean setRowKey(byte[] bs) throws SQLException;

  public abstract boolean setRowRecord(RowLocator rowLocator) throws SQLException;

  /**
   * Moves to the record a position set's cursor stands on, its record number as a row locator (missing from the
   * first commit, written from the planner, which walks a restricted source so).
   */
  protected boolean moveTo(BaseValue cursor) throws SQLException
  {
    // The cursor's current number is encoded by NumberCodec into the bytes of the locator.
    return setRowRecord(new RowLocator(com.valsalia.global.NumberCodec.toBytes(cursor.current())));
  }

  protected void finalize() throws SQLException
  {
    closeResources( -1);
  }

  protected abstract void closeResources(int n) throws SQLException;

  protected abstract int getTableCount() throws SQLException;

  protected abstract ColumnInfo getTable(int n);

  protected abstract ColumnInfo findColumn(String string) throws SQLException;

  private void initialize() throws Exception
  {

  }

  protected RowIdColumn getRowIdColumn() throws SQLException
  {
    // Built from the two hooks below, so a subclass changes the row-id column by overriding them;
    // CursorResultSet returns -2 as the length.
    return new RowIdColumn(this, getRowIdLength(), getRowIdOffset());
  }

  protected int getRowIdLength()
  {
    return 4;
  }

  protected int getRowIdOffset() throws SQLException
  {
    return 4;
  }

  protected void writeRow(com.valsalia.expr.ResultBuilder columnDescriptor2,byte[] bs,int n) throws SQLException
  {
    // Hands the key of the row the cursor is on at call time, together with bs and n, to the
    // builder.
    columnDescriptor2.write(getRowKey(), bs, n);
  }

  protected ObjectArrayList getKeys(int n,boolean flag,String encoding) throws SQLException
  {
    return new ObjectArrayList(0);
  }

  /**
   * Appends to rows one metadata row per column of rowSet whose name matches columnPattern, then a
   * _rowid_ row when the pattern asks for it. kind 1 builds 18 slots in the order of JDBC
   * getColumns and kind 2 builds 8 in the order of getColumnPrivileges; the table slot always
   * holds rowSet.getDatabaseName().
   */
  protected final static void addColumnInfo(int kind,ObjectArrayList rows,BaseRowSet rowSet,String catalog,String schema,String columnPattern) throws SQLException
  {
    String tableName = rowSet.getDatabaseName();
    for (int i = 0; i < rowSet.getTableCount(); ++i)
    {
      ColumnInfo column = rowSet.getTable(i);
      if (!InternalConnection.matchesPattern(column.getColumnName(), columnPattern))
      {
        // Non-matching columns add nothing, so a pattern that matches none leaves only the
        // possible _rowid_ row.
        continue;
      }
      Object[] rowObjects;
      switch (kind)
      {
        case 1:
          rowObjects = new Object[18];
          rowObjects[0] = catalog;
          rowObjects[1] = schema;
          rowObjects[2] = tableName;
          rowObjects[3] = column.getColumnName();
          rowObjects[4] = ObjectUtils.valueOf(column.getType());
          rowObjects[5] = column.getTypeName();
          rowObjects[6] = ObjectUtils.valueOf(column.getSize());
          // Buffer length stays null and the radix slot after the scale is fixed at 10.
          rowObjects[7] = null;
          rowObjects[8] = ObjectUtils.valueOf(column.getScale());
          rowObjects[9] = ObjectUtils.valueOf(10);
          rowObjects[10] = ObjectUtils.valueOf(column.getNullable());
          rowObjects[11] = column.getRemarks();
          rowObjects[12] = null;

          rowObjects[13] = null;
          rowObjects[14] = null;
          rowObjects[15] = ObjectUtils.valueOf(254);
          // Ordinals are stored one higher than getOrdinal, e.g. getOrdinal 0 is listed as 1.
          rowObjects[16] = ObjectUtils.valueOf(column.getOrdinal() + 1);
          // Only a nullable value of 1 gives YES; 0 or any other value gives NO.
          rowObjects[17] = (column.getNullable() == 1) ? "YES" : "NO";

          break;
        case 2:
          rowObjects = new Object[8];
          rowObjects[0] = catalog;
          rowObjects[1] = schema;
          rowObjects[2] = tableName;
          rowObjects[3] = column.getColumnName();
          // No grantor, an empty grantee, a fixed privilege text and grantable YES, the same for
          // every column.
          rowObjects[4] = null;
          rowObjects[5] = "";
          rowObjects[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";

          rowObjects[7] = "YES";
          break;
        default:
          // Reached only for a matching column, so an unknown kind with no matching column does
          // not throw.
          throw SQLState.SQLException("Pleae report this bug in addColumnInfo",393216);
      }
      rows.add((Object)rowObjects);

    }

    // the virtual _rowid_ column is listed only when asked for by pattern
    if ( (columnPattern!=null) && (!"%".equals(columnPattern)) && InternalConnection.matchesPattern("_rowid_",columnPattern))
    {
      // Example: pattern _rowid_ adds this row while null or % never do, though % would match; the
      // type and size slots take getRowIdLength and getRowIdOffset, and a kind other than 1 or 2
      // adds nothing.
      switch (kind)
      {
        case 1:
          rows.add((Object)new Object[] {
              catalog, schema, tableName, "_rowid_", ObjectUtils.valueOf(rowSet.getRowIdLength()), TypeUtil.getTypeName(rowSet.getRowIdLength(), true), ObjectUtils.valueOf(rowSet.getRowIdOffset()), null, ObjectUtils.valueOf(0), ObjectUtils.valueOf(10), ObjectUtils.valueOf(1), "virtual column", null,
              null, null,
              ObjectUtils.valueOf(254), ObjectUtils.valueOf(0), "YES"});
          break;
        case 2:
          rows.add((Object)new Object[] {
              catalog, schema, tableName, "_rowid_", null, "", "SELECT, INSERT, UPDATE,REFRENCES,...", "YES"});
          break;
      }

    }
  }
}
