/*
 * Reads one column, chosen by index, from the RowData last bound with setRow; the rowIndex
 * argument plays no part in the lookup. Until a row is bound, evaluate returns the expression
 * itself, toString prints "?", and appendTo prints the upper-cased column name. Hash and equality
 * come from appendTo, so they follow the bound row's current value. Only the index and name are
 * serialized, so an object read back starts unbound.
 */
package com.valsalia.expr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

final public class ColumnExpr implements Expression, Serializable
{
  private int columnIndex;

  public int getColumnIndex()
  {
    return columnIndex;
  }

  public ColumnExpr(int columnIndex)
  {
    this.columnIndex = columnIndex;
  }

  private String columnName = null;

  public String getColumnName()
  {
    return columnName;
  }

  public void setColumnName(String columnName)
  {
    this.columnName = columnName;
  }

  private RowData row = null;
  public void setRow(RowData rs)
  {
    row = rs;
  }

  public Object evaluate(int rowIndex, String userMsg) throws SQLException
  {
    try
    {
      return row.getValue(columnIndex);
    }
    catch (NullPointerException ex)
    {
      // no row bound yet
      return this;
    }
  }

  public int getColumnType(int rowIndex) throws SQLException
  {
    // Unlike evaluate, this has no guard for a missing row, so a row must be bound first.
    return ExpressionUtil.columnType(row.getValue(columnIndex), rowIndex);
  }

  public String toString()
  {
    if (row == null)
      return "?";
    // A null column value gives null here, while appendTo writes the text null.
    if (row.getValue(columnIndex) == null)
      return null;
    return row.getValue(columnIndex).toString();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    if (row == null)
      return sb.append(columnName == null ? ("?" + columnIndex) : columnName.toUpperCase());
    if (row.getValue(columnIndex) == null)
      return sb.append("null");
    return ExpressionUtil.appendValue(sb, row.getValue(columnIndex));
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o instanceof Expression)
      return appendTo(new StringBuffer()).toString().equals(((Expression) o).appendTo(new StringBuffer()).toString());
    return false;
  }

  public int getResultType()
  {
    try
    {
      return ExpressionUtil.resultType(row.getValue(columnIndex));
    }
    catch (NullPointerException ex)
    {
      // No row is bound: the same constant AliasExpr returns when it has no expression.
      return -80298029;
    }
  }

  private void writeState(ObjectOutputStream out) throws IOException
  {
    out.writeInt(columnIndex);
    out.writeObject(columnName);
  }

  private void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    columnIndex = in.readInt();
    columnName = (String) in.readObject();
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    writeState(out);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    readState(in);
  }

}
