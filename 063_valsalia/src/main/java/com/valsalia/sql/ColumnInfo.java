/*
 * Column metadata that also acts as an expression: evaluate asks the owning row accessor for this
 * column's value in the current row, and appendSql prints the qualified name. A ColumnInfo equals
 * any ColumnInfo or Wrapper whose appendSql text is the same. The static factories build columns
 * from JDBC result-set metadata, from select-list objects or wrappers, and a name index over a
 * column array.
 */
package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.Wrapper;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnInfo extends ColumnDescriptor implements Expression
{
  /**
   * Source of values for evaluate; the first constructor leaves it null, and evaluate then yields
   * null.
   */
  protected transient RowAccessor owner = null;

  public ColumnInfo(QualifiedName table,int index,String name,int type,int nullable,int size,int scale,String encoding)
  {
    super(table, index, name, type, nullable, size, scale, encoding);
  }

  public ColumnInfo(RowAccessor accessor,QualifiedName table,int index,String name,Column column)
  {
    super(table, index, name, column);
    owner = accessor;
  }

  protected ColumnInfo()
  {
  }

  /**
   * Copies every field, owner included, into a new object; fromObject clones before setting an
   * alias so the shared column keeps its own name.
   */
  protected Object clone()
  {
    ColumnInfo column = new ColumnInfo();
    column.copyFrom(this);
    return column;
  }

  protected void copyFrom(ColumnInfo column)
  {
    super.copyFrom(column);
    owner = column.owner;
  }

  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    // Objects of any other type are unequal; otherwise both sides' appendSql text is compared, so
    // two distinct columns printing as T.A are equal.
    if (!(object instanceof ColumnInfo) && !(object instanceof Wrapper))
    {
      return false;
    }
    return appendSql(new StringBuffer()).toString().equals(((Expression)object).appendSql(new StringBuffer()).toString());

  }

  public int estimateSize(int n) throws SQLException
  {
    int precision = ExpressionUtil.getDefaultPrecision(getType());
    // The type's default precision wins when positive; otherwise the declared size is used.
    return (precision > 0) ? precision : getSize();
  }

  public Object evaluate(int n,String encoding) throws SQLException
  {
    try
    {
      return owner.getValue(this, n, encoding);
    }
    catch (NullPointerException e)
    {
      // A NullPointerException with owner unset means a free-standing column and gives null; with
      // an owner set it came from getValue and is rethrown wrapped in an SQLException.
      if (owner == null)
      {
        return null;
      }
      throw SQLState.SQLException(null,e,393216);
    }
  }

  /**
   * The column's name, after its table's when it has one.
   */
  public StringBuffer appendSql(StringBuffer buffer)
  {
    if (table != null)
    {
      buffer.append(table).append('.');
    }
    return buffer.append(getName());
  }

  protected final static ColumnInfo[] fromMetaData(QualifiedName table,ResultSetMetaData resultSetMetaData,String encoding) throws SQLException
  {
    ColumnInfo[] columns = new ColumnInfo[resultSetMetaData.getColumnCount()];
    // JDBC metadata columns count from 1 while the array and each column's index count from 0, so
    // metadata column n goes to slot n - 1.
    for (int n = 1; n <= columns.length; ++n)
    {
      columns[n - 1] = new ColumnInfo(table, n - 1, resultSetMetaData.getColumnName(n), resultSetMetaData.getColumnType(n), resultSetMetaData.isNullable(n), resultSetMetaData.getColumnDisplaySize(n),
                                  resultSetMetaData.getScale(n), encoding);

    }

    return columns;
  }

  protected final static ColumnInfo[] fromObjects(Object[] rowObjects,String encoding)
  {
    ColumnInfo[] columns = new ColumnInfo[rowObjects.length];
    for (int n = 0; n < rowObjects.length; ++n)
    {
      columns[n] = fromObject(rowObjects[n], encoding);

    }
    return columns;
  }

  /**
   * The columns' names and their positions, names compared ignoring case, as a row set looks up a
   * column by name; of two columns with one name, the first is found.
   */
  protected final static com.valsalia.global.NameIndexMap buildNameIndex(ColumnInfo[] columns)
  {
    com.valsalia.global.NameIndexMap names = new com.valsalia.global.NameIndexMap(columns.length, true);
    // Walking from last to first is how the first of two same-named columns ends up found: columns
    // A at 0 and at 2 leave A mapped to 0.
    for (int i = columns.length - 1; i >= 0; i--)
      names.put(columns[i].getName(), i);
    return names;
  }

  /**
   * A ColumnInfo is returned as is, a Column is copied field by field with count() as the type and
   * precision as the scale, a Wrapper is unwrapped recursively, and any other object becomes a
   * literal column named by its text.
   */
  public final static ColumnInfo fromObject(Object rowObject,String string)
  {
    ColumnInfo column;
    if (rowObject instanceof ColumnInfo)
    {
      column = (ColumnInfo)rowObject;
    }
    else if (rowObject instanceof Column)
    {
      Column source = (Column)rowObject;
      column = new ColumnInfo(null, 0, source.getName(), source.count(), source.getNullable(), source.getSize(), source.getPrecision(), string);
    }
    else if (rowObject instanceof Wrapper)
    {
      Wrapper wrapper = (Wrapper)rowObject;
      column = fromObject(wrapper.getExpression(), string);
      if (wrapper.getAlias() != null)
      {
        // Cloned before setAlias so the column returned for the wrapped expression is not renamed.
        column = (ColumnInfo)column.clone();
        column.setAlias(wrapper.getAlias());
      }
    }
    else
    {
      int type = ExpressionUtil.getObjectType(rowObject);
      // an unknown type is reported as Types.OTHER
      if (type == -19720829)
      {
        type = 1111;

      }
      int size;
      try
      {
        // Size is the type's default precision, else the value's display size; if either lookup
        // throws, 16 is used.
        size = ExpressionUtil.getDefaultPrecision(type);
        if (size <= 0)
        {
          size = ExpressionUtil.getDisplaySize(rowObject, 0);
        }
      }
      catch (SQLException e)
      {
        size = 16;
      }
      // A null gives a nullable column named "null"; any other value gives a non-nullable column
      // named by toString, e.g. the literal 5 becomes column "5".
      if (rowObject == null)
      {
        column = new ColumnInfo(null, 0, "null", type, 1, size, 0, string);
      }
      else
      {
        column = new ColumnInfo(null, 0, rowObject.toString(), type, 0, size, 0, string);
        String className = column.getClassName();
        // The Java class name is filled in only when the column has none yet.
        if (className == null || className.length() == 0)
        {
          column.setClassName(rowObject.getClass().getName());
        }
      }
    }
    return column;
  }
}
