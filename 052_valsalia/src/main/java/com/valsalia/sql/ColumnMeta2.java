/*
 * Describes a result column and also acts as an Expression. evaluate asks its ColumnSource for the
 * value, and equals compares the SQL text each side renders through appendTo. The static helpers
 * build ColumnInfo arrays either from JDBC ResultSetMetaData or from arbitrary values.
 * describeValue derives a value's SQL type, scale, display size and length, recursing through
 * column names, function arguments and aggregate inputs.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.ColumnName;
import com.valsalia.expr.Expression;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.ValueOps;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnMeta2
    extends com.valsalia.sql.common.ColumnInfo implements Expression {
  /**
   * Holds null for objects built by the first or the no-argument constructor; evaluate then
   * returns null instead of failing.
   */
  protected transient ColumnSource dataSource = null;

  public ColumnMeta2(QualifiedName name,
                     int tableIndex,
                     String columnName,
                     int sqlType,
                     int radix,
                     int scale,
                     int displaySize,
                     int length,
                     String sql) {
    super(name, tableIndex, columnName, sqlType, radix, scale, displaySize,
          length, sql);
  }

  public ColumnMeta2(ColumnSource source, QualifiedName name, int tableIndex,
                     String sql, ColumnBase column, String alias) {
    super(name, tableIndex, sql, column);
    setAlias(alias);
    dataSource = source;
  }

  protected ColumnMeta2() {
  }

  protected Object clone() {
    // The copy refers to the same ColumnSource object as this one, because copyFrom assigns the
    // reference.
    ColumnMeta2 newObject = new ColumnMeta2();
    newObject.copyFrom(this);
    return newObject;
  }

  public void copyFrom(ColumnMeta2 from) {
    super.copyFrom(from);
    this.dataSource = from.dataSource;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    // A ColumnName may equal a ColumnMeta2 when both render the same SQL text, since the
    // comparison is on text only.
    if (!(other instanceof ColumnMeta2 || other instanceof ColumnName)) {
      return false;
    }
    StringBuffer buffer = new StringBuffer();
    String lval = appendTo(buffer).toString();
    String rval = ( (Expression) other).appendTo(new StringBuffer()).toString();
    return lval.equals(rval);
  }

  public int estimateSize(int ignored /* ignored */) throws SQLException {
    // A type with a positive fixed size reports that size; for any other type the column's scale
    // is used as the size estimate.
    int s = ValueOps.fixedTypeSize(getSqlType());
    return s > 0 ? s : getScale();
  }

  public Object evaluate(int tableIndex, String sql) throws SQLException {
    try {
      return dataSource.getValue(this, tableIndex, sql);
    }
    catch (NullPointerException e) {
      // A null dataSource yields a SQL NULL result. Any other NullPointerException raised inside
      // getValue is wrapped as a SQLException with code 393216.
      if (this.dataSource == null) {
        return null;
      }
      else {
        throw SQLState.SQLException(null, e,
                                    393216);
      }
    }
  }

  protected final static ColumnInfo[] columnsFromMetaData(QualifiedName name,
      ResultSetMetaData h, String sql) throws SQLException {
    ColumnInfo[] p = new ColumnInfo[h.getColumnCount()];
    // JDBC metadata columns count from 1 while the array counts from 0, so column i goes to slot i
    // - 1 and gets table index i - 1.
    for (int i = 1; i <= p.length; i++) {
      p[i - 1] = new ColumnInfo(name, i - 1, h.getColumnLabel(i),
                                h.getColumnType(i),
                                h.isNullable(i), h.getColumnDisplaySize(i),
                                h.getPrecision(i), h.getScale(i), sql);
    }
    return p;
  }

  protected final static ColumnInfo[] fromValues(Object[] v, String sql) {
    ColumnInfo[] p = new ColumnInfo[v.length];
    for (int i = 0; i < v.length; i++) {
      p[i] = describeValue(v[i], sql);
    }
    return p;
  }

  /**
   * fieldName is the value to describe and obj is the SQL text that is passed down. A ColumnInfo
   * is returned as it is. A ColumnBase is copied into a new ColumnInfo. A ColumnName takes the
   * description of its expression. Every other value has its metadata derived below.
   */
  public final static ColumnInfo describeValue(Object fieldName, String obj) {
    ColumnInfo column;
    if (fieldName instanceof ColumnInfo) {
      column = (ColumnInfo) fieldName;
    }
    else if (fieldName instanceof ColumnBase) {
      ColumnBase colbase = (ColumnBase) fieldName;
      column = new ColumnInfo(null, 0, colbase.getLabel(obj),
                              colbase.getSqlType(), colbase.getRadix(),
                              colbase.getScale(), colbase.getDisplaySize(),
                              colbase.getLength(), obj);
    }
    else if (fieldName instanceof ColumnName) {
      ColumnName columnName = (ColumnName) fieldName;
      column = describeValue(columnName.getExpr(), obj);
      if (columnName.getAlias() != null) {
        // The recursive result may be the caller's own ColumnInfo, which the first branch returns
        // unchanged, so it is copied before the alias renames it.
        ColumnInfo newObj = new ColumnInfo();
        newObj.copyFrom(column);
        column = newObj;
        column.setName(columnName.getAlias());
      }
    }
    else {
      int sqlType = SqlTypes.getSqlType(fieldName);
      // When SqlTypes reports -80298029, that code is replaced by Types.OTHER.
      if (sqlType == -80298029) {
        sqlType = Types.OTHER;
      }
      int colScale;
      int colDisplaySize;
      int colLength;
      switch (sqlType) {
        // DECIMAL and NUMERIC get fixed defaults of scale 16, display 16 and length 4. Any other
        // type uses its fixed size, or the object's measured size, as both scale and display size,
        // with length 0; if sizing throws, the scale falls back to 16.
        case Types.DECIMAL:
        case Types.NUMERIC:
          colScale = 16;
          colDisplaySize = 16;
          colLength = 4;
          break;
        default:
          try {
            int v = ValueOps.fixedTypeSize(sqlType);
            if (v <= 0) {
              v = ValueOps.objectSize(fieldName, 0);
            }
            colScale = v;
          }
          catch (SQLException ex) {
            colScale = 16;
          }
          colDisplaySize = colScale;
          colLength = 0;
      }
      // Expressions can refine these defaults from their inputs. Only inputs whose type matches
      // the derived type count, and DECIMAL and NUMERIC are treated as matching each other.
      if (fieldName instanceof Expression) {
        if (fieldName instanceof FunctionCall) {
          FunctionCall fc = (FunctionCall) fieldName;
          if (fc.sqlType() == sqlType) {
            Object[] paramValues = fc.getArguments();
              if (paramValues != null && paramValues.length > 0) {
                int l1 = -1;
                int l2 = -1;
                int l3 = -1;
                // Takes the maximum scale, display size and length over the matching arguments.
                // For arguments with scale 10 and 12, display 20 and 8, and length 2 and 4, this
                // gives l1 = 12, l2 = 20 and l3 = 4.
                for (int i = 0; i < paramValues.length; i++) {
                  ColumnInfo fieldDesc = describeValue(paramValues[i], obj);
                  if (fieldDesc.getSqlType() == sqlType ||
                      (sqlType == Types.DECIMAL &&
                       fieldDesc.getSqlType() == Types.
                       NUMERIC) ||
                      (sqlType == Types.NUMERIC &&
                       fieldDesc.getSqlType() == Types.
                       DECIMAL)) {
                    if (fieldDesc.getScale() > l1) {
                      l1 = fieldDesc.getScale();
                    }
                    if (fieldDesc.getDisplaySize() > l2) {
                      l2 = fieldDesc.getDisplaySize();
                    }
                    if (fieldDesc.getLength() > l3) {
                      l3 = fieldDesc.getLength();
                    }
                  }
                }
                // The maxima replace the defaults only when the display maximum exceeds the length
                // maximum, and the scale changes only when it is positive. With no matching
                // argument, all three stay at -1 and the defaults remain.
                if (l2 > l3) {
                  if (l1 > 0) {
                    colScale = l1;
                  }
                  colDisplaySize = l2;
                  colLength = l3;
                }
              }
          }
        }
        else if (fieldName instanceof AggregateExpr) {
          AggregateExpr ac = (AggregateExpr) fieldName;
          if (ac.sqlType() == sqlType) {
            // An aggregate whose type matches its input takes the input's scale, display size and
            // length unchanged.
            ColumnInfo fieldDesc = describeValue(ac.getValue(), obj);
            if (fieldDesc.getSqlType() == sqlType ||
                (sqlType == Types.DECIMAL &&
                 fieldDesc.getSqlType() == Types.
                 NUMERIC) ||
                (sqlType == Types.NUMERIC &&
                 fieldDesc.getSqlType() == Types.
                 DECIMAL)) {
              colScale = fieldDesc.getScale();
              colDisplaySize = fieldDesc.getDisplaySize();
              colLength = fieldDesc.getLength();
            }
          }
        }
      }
      else if (fieldName instanceof BigDecimal) {
        // Only the length changes here, to the BigDecimal's own scale: 12.345 gives 3.
        colLength = ( (BigDecimal) fieldName).scale();
      }
      // A null value is named "null" and marked nullable. Any other value is named by its toString
      // and marked as not nullable.
      if (fieldName == null) {
        column = new ColumnInfo(null, 0, "null", sqlType, ResultSetMetaData.columnNullable,
                                colScale, colDisplaySize, colLength, obj);
      }
      else {
        column = new ColumnInfo(null, 0, fieldName.toString(), sqlType, ResultSetMetaData.columnNoNulls,
                                colScale, colDisplaySize, colLength, obj);
        // If no class name is known for the type, the runtime class of the value is used.
        String className = column.getColumnClassName();
        if (className == null || className.length() == 0) {
          column.setColumnClassName(fieldName.getClass().getName());
        }
      }
    }
    return column;
  }
}
