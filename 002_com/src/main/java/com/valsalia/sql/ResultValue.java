/*
 * Describes a result column and evaluates it by asking its FilterSource for the value at a row.
 * Static helpers turn JDBC metadata or arbitrary values into ColumnInfo arrays. toColumn is the
 * core helper: it recurses through named expressions, indexed values and aggregates to derive a
 * SQL type, display size, precision and scale. Equality compares the text each expression appends,
 * so two distinct objects that render the same SQL are equal.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.IndexedValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.ColumnInfo;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ResultValue extends ColumnInfo implements Expression {
  protected transient FilterSource source = null;
  /**
   * Display size used for large or object types when neither the type nor the column gives a
   * positive size.
   */
  public static final int DEFAULT_SIZE = 240;

  public ResultValue(ColumnDef property, int index, String name, int sqlType,
                     int nullable, int displaySize, int precision, int scale,
                     String tableName) {
    super(property, index, name, sqlType, nullable, displaySize, precision, scale,
          tableName);
  }

  public ResultValue(FilterSource resultSet, ColumnDef property, int index,
                     String name, ColumnBase columnInfo,
                     String tableName) {
    super(property, index, name, columnInfo);
    this.setLabel(tableName);
    this.source = resultSet;
  }

  protected ResultValue() {
  }

  public Object clone() {
    ResultValue d = new ResultValue();
    d.copyFrom(this);
    return d;
  }

  public void copyFrom(ResultValue d) {
    super.copyFrom(d);
    // The source reference is shared, not copied.
    this.source = d.source;
  }

  public boolean equals(Object object) {
    if (this == object)
      return true;
    // A NamedExpression can equal a ResultValue when both render to the same text.
    if (!(object instanceof ResultValue) &&
        !(object instanceof NamedExpression))
      return false;

    return appendTo(new StringBuffer()).toString().equals(
        ( (Expression) object).appendTo(new StringBuffer()).toString());
  }

  public int getDisplaySize(int i) throws SQLException {
    // A positive type size is returned as is; a size of zero or less falls through to the column's
    // own display size.
    int nchar = ExprUtil.getTypeSize(getSqlType());
    if (nchar <= 0) {
      switch (getSqlType()) {
        // large and object types fall back to their maximum length
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case 1113:
        case 1114:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
          // For these large types a column size of zero or less becomes 240. Other types return
          // the column size as it is, even when it is zero or negative.
          nchar = getDisplaySize();
          if (nchar <= 0) {
            nchar = DEFAULT_SIZE;
          }
          break;
        default:
          nchar = getDisplaySize();
      }
    }
    return nchar;
  }

  /**
   * @param nrow int
   * @param fieldName String
   * @return Object
   * @throws SQLException
   */
  public Object evaluate(int nrow, String fieldName) throws
      SQLException {
    try {
      // A null source surfaces here as a NullPointerException and yields null. The same exception
      // with a source present is wrapped as an SQLException with code 393216.
      return this.source.fetchValue(this, nrow, fieldName);
    }
    catch (NullPointerException e) {
      if (this.source == null) {
        return null;
      }
      throw ErrorFactory.create(e, 393216);
    }
  }

  /**
   * Builds column infos from result set metadata.
   * @param columnDef ColumnDef
   * @param rsmd ResultSetMetaData
   * @param tableName String
   * @return ColumnInfo[]
   * @throws SQLException
   */
  protected final static ColumnInfo[] fromMetaData(ColumnDef columnDef,
      ResultSetMetaData rsmd, String tableName) throws SQLException {
    ColumnInfo[] ret = new ColumnInfo[rsmd.getColumnCount()];
    // JDBC metadata numbers columns from 1, while the built array and the column index count from
    // 0.
    for (int i = 1; i <= ret.length; ++i) {
      ret[i - 1] = new ColumnInfo(columnDef,
                                  i - 1,
                                  rsmd.getColumnLabel(i),
                                  rsmd.getColumnType(i),
                                  rsmd.isNullable(i),
                                  rsmd.getColumnDisplaySize(i),
                                  rsmd.getPrecision(i),
                                  rsmd.getScale(i),
                                  tableName);
    }
    return ret;
  }

  /**
   * Builds column infos from values.
   * @param v Object[]
   * @param tableName String
   * @return ColumnInfo[]
   */
  protected final static ColumnInfo[] fromObjects(Object[] v,
      String tableName) {
    ColumnInfo[] ret = new ColumnInfo[v.length];
    for (int i = 0; i < v.length; ++i) {
      ret[i] = toColumn(v[i], tableName);
    }
    return ret;
  }

  /**
   * Builds a column info from a value.
   * @param value Object
   * @param tableName String
   * @return ColumnInfo
   */
  public final static ColumnInfo toColumn(Object value, String tableName) {
    ColumnInfo ret;
    // A ColumnInfo, including a ResultValue, is returned as it is rather than copied.
    if (value instanceof ColumnInfo) {
      ret = (ColumnInfo) value;
    }
    else if (value instanceof ColumnBase) {
      ColumnBase cd = (ColumnBase) value;
      ret = new ColumnInfo(null,
                           0,
                           cd.getName(),
                           cd.getSqlType(),
                           cd.getNullable(),
                           cd.getDisplaySize(),
                           cd.getPrecision(),
                           cd.getScale(),
                           tableName);
    }
    else if (value instanceof NamedExpression) {
      NamedExpression s = (NamedExpression) value;
      ret = toColumn(s.getTarget(), tableName);
      if (s.getAlias() != null) {
        // With an alias, the target's info is copied before renaming, so the ColumnInfo found for
        // the target keeps its own alias.
        if (ret instanceof ColumnDef2)
          ret = (ColumnDef2) ( (ColumnDef2) ret).clone();
        else {
          ColumnInfo tmp = new ColumnInfo();
          tmp.copyFrom(ret);
          ret = tmp;
        }
        ret.setAlias(s.getAlias());
      }
    }
    else {
      int i_type = com.valsalia.sql.common.SqlTypes.getSqlType(value);
      // This result of getSqlType is reported as Types.OTHER.
      if (i_type == -80298029)
        i_type = Types.OTHER;
      int fg, pz, ng;
      switch (i_type) {
        case Types.NUMERIC:
        case Types.DECIMAL:
          // Numeric and decimal values start from a display size of 16, a precision of 16 and a
          // scale of 4.
          fg = 16;
          pz = 16;
          ng = 4;
          break;
        default:
          try {
            fg = ExprUtil.getTypeSize(i_type);
            // When the type has no fixed size the value itself is measured, with 32 passed as the
            // second argument. A failed type lookup also gives 32.
            if (fg <= 0)
              fg = ExprUtil.getObjectSize(value, 32);
          }
          catch (SQLException ex) {
            fg = 32;
          }
          // Non-decimal types use the display size as the precision, with a scale of 0.
          pz = fg;
          ng = 0;
      }
      if (value instanceof Expression) {
        if (value instanceof IndexedValue) {
          IndexedValue es = (IndexedValue) value;
          if (es.getSqlType() == i_type) {
            Object[] os = es.getItems();
            if (os != null && os.length > 0) {
              int f, p, n;
              // The maxima start at -1, so items of another type leave them unchanged.
              f = p = n = -1;
              for (int j = 0; j < os.length; ++j) {
                ColumnInfo cd = toColumn(os[j], tableName);
                // NUMERIC and DECIMAL count as the same type when the widest item is collected.
                if (cd.getSqlType() == i_type ||
                    (i_type == Types.NUMERIC && cd.getSqlType() == Types.DECIMAL) ||
                    (i_type == Types.DECIMAL && cd.getSqlType() == Types.NUMERIC)) {
                  if (cd.getDisplaySize() > f) {
                    f = cd.getDisplaySize();
                  }
                  if (cd.getPrecision() > p) {
                    p = cd.getPrecision();
                  }
                  if (cd.getScale() > n) {
                    n = cd.getScale();
                  }
                }
              }
              // The maxima are used only when precision exceeds scale, and a display size of zero
              // or less keeps the default. Items sized (10,5,2) and (8,7,3) give display 10,
              // precision 7 and scale 3.
              if (p > n) {
                if (f > 0) {
                  fg = f;
                }
                pz = p;
                ng = n;
              }
            }
          }
        }
        else if (value instanceof AggregateFunction) {
          AggregateFunction af = (AggregateFunction) value;
          if (af.getSqlType() == i_type) {
            Object p = af.getValue();
            ColumnInfo cd = toColumn(p, tableName);
            if (cd.getSqlType() == i_type ||
                (i_type == Types.NUMERIC && cd.getSqlType() == Types.DECIMAL) ||
                (i_type == Types.DECIMAL && cd.getSqlType() == Types.NUMERIC)) {
              // An aggregate takes all three sizes from its current value when that value's type
              // matches.
              fg = cd.getDisplaySize();
              pz = cd.getPrecision();
              ng = cd.getScale();
            }
          }
        }
      }
      else if (value instanceof BigDecimal) {
        BigDecimal dec = (BigDecimal) value;
        // A BigDecimal keeps the default sizes but takes its own scale, so 12.345 gives a scale of
        // 3.
        ng = dec.scale();
      }

      if (value == null) {
        // A null value becomes a nullable column named "null". Any other value gives a
        // non-nullable column named by its toString text.
        ret = new ColumnInfo(null,
                             0,
                             "null",
                             i_type,
                             ResultSetMetaData.columnNullable,
                             fg,
                             pz,
                             ng,
                             tableName);
      }
      else {
        ret = new ColumnInfo(null,
                             0,
                             value.toString(),
                             i_type,
                             ResultSetMetaData.columnNoNulls,
                             fg,
                             pz,
                             ng,
                             tableName);
        String clsName = ret.getClassName();
        // The Java class name is filled in only when the info has none.
        if (clsName == null || clsName.length() == 0) {
          ret.setClassName(value.getClass().getName());
        }
      }
    }
    return ret;
  }

}
