/*
 * Describes a result column that is also an Expression; its value comes from a ValueGetter
 * delegate, which is either a RowValueGetter over a ValueFetcher or a getter passed in directly.
 * The static helpers build ColumnInfo descriptions from JDBC metadata or from arbitrary values.
 * When building from a value, they infer the SQL type, size, precision and scale, and they wrap
 * expression values as ColumnValue so the result can still be evaluated.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.expression.Expression;
import com.dorlafen.value.ValueGetter;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ArrayValue;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ValueConverter;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>Database active column.</p>
 *
 */
public class ColumnValue
    extends SqlType
    implements Expression  {
  /**
   * Display size used by evaluateCode for long and large-object types when getJdbcCategory gives
   * nothing positive.
   */
  public static final int DEFAULT_LENGTH = 240;

  /**
   * Transient, so it is null after deserialization, and evaluate then returns null.
   */
  private transient ValueGetter delegate = null;

  public ColumnValue (ValueFetcher connection, StatementInfo ths, int index, String text,
                   int sqlTypeCode, int nullability,
                   int precision, int scale, int length, String campusText) {
    super(ths, index, text, sqlTypeCode, nullability,  precision, scale, length, campusText);
    delegate = new RowValueGetter (connection, this);
  }

  public ColumnValue (ValueFetcher connection, StatementInfo ths, int index, String text,
                   Column col, String campusText) {
    super(ths, index, text, col);
    this.setOriginalName(campusText);
    delegate = new RowValueGetter (connection, this);
  }

  /**
   * Has no statement info and index 0; the text comes from the given column.
   */
  public ColumnValue (ValueGetter getter, Column col, String campusText) {
    super(null, 0, col.getText(), col);
    this.setOriginalName(campusText);
    this.delegate = getter;
  }

  @Override
  public void copyFrom (Column col) {
    super.copyFrom(col);
    // Only a ColumnValue source has a delegate to share; for other sources the current delegate is
    // kept.
    if (col instanceof ColumnValue) {
      this.delegate = ((ColumnValue)col).delegate;
    }
  }

  @Override
  public String toString () {
    return this.getQualifiedName();
  }

  /** The SQL text of the column: its qualified name. */
  @Override
  public StringBuffer appendTo (StringBuffer sb) {
    return sb.append(this.getQualifiedName());
  }

  @Override
  public boolean equals (Object o) {
    if (this == o) return true;
    // ColumnValue and NamedValue are compared by their rendered SQL text. A String is compared
    // case-insensitively against getText only.
    if ( (o instanceof ColumnValue) || (o instanceof NamedValue)) {
      return this.appendTo(new StringBuffer()).toString().equals(
          ( (Expression) o).appendTo(new StringBuffer()).toString());
    }
    else if (o instanceof String) {
      return this.getText().equalsIgnoreCase(o.toString());
    }
    return false;
  }

  @Override
  public int evaluateCode(int ignored) throws SQLException {
    // The type's fixed display size is tried first; a result of zero or less falls through to the
    // type-specific rules.
    int i = com.valsalia.aggregate.Operators.displaySize(getSqlType());
    if (i <= 0) {
      switch (getSqlType()) {
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case 1113:
        case 1114:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
          // For these types the JDBC category is used, and 240 is used when that is also zero or
          // less. For example, a BLOB whose category is 0 gets 240. Any other type gets its
          // precision.
          i = this.getJdbcCategory();
          if (i <= 0) {
            i = DEFAULT_LENGTH;
          }
          break;
        default:
          i = this.getPrecision();
      }
    }
    return i;
  }

  protected ValueFetcher getOwnerConnection () {
    // Returns null when the delegate is not a RowValueGetter, as with the getter-taking
    // constructor.
    return delegate instanceof RowValueGetter ? ( (RowValueGetter) delegate).connection : null;
  }

  @Override
  public Object evaluate (int mask, String text) throws SQLException {
    try {
      return delegate.evaluate(mask, text);
    }
    catch (NullPointerException npe) {
      // A missing delegate gives a null result. An NPE raised inside a present delegate is wrapped
      // with code 393216.
      if (delegate == null) return null;
      throw ErrorFactory.wrap(npe, 393216);
    }
  }

  protected final static ColumnInfo[] buildColumns (StatementInfo ps,
                                                       ResultSetMetaData tree,
                                                       String campusText) throws SQLException {
    ColumnInfo[] cols = new ColumnInfo[tree.getColumnCount()];
    // JDBC metadata columns are numbered from 1, so metadata column i fills slot i-1 and is given
    // index i-1.
    for (int i=1; i<=cols.length; ++i) {
      cols[i-1] = new ColumnInfo (ps,
                                     i-1,
                                     tree.getColumnLabel(i),
                                     tree.getColumnType (i),
                                     tree.isNullable (i),
                                     tree.getColumnDisplaySize (i),
                                     tree.getPrecision (i),
                                     tree.getScale    (i),
                                     campusText);
    }
    return cols;
  }

  protected final static ColumnInfo[] toColumns (Object[] vals, String campusText) throws SQLException {
    ColumnInfo[] cols = new ColumnInfo[vals.length];
    for (int i=0; i<vals.length; ++i) {
      cols[i] = toColumn (vals[i], campusText);
    }
    return cols;
  }

  /**
   * Chooses by kind: a ColumnInfo is returned as is, a Column is copied, a NamedValue is described
   * through its wrapped value, and anything else is described from its runtime type.
   */
  public final static ColumnInfo toColumn (Object value, String campusText) {
    ColumnInfo col;
    Object concreteValue = null;
    if (value instanceof ColumnInfo) {
      col = (ColumnInfo)value;
    } else if (value instanceof Column) {
      Column col0 = (Column)value;
      col = new ColumnInfo(null, 0, col0.getTextWithCharset(campusText),
                              col0.getSqlType(), col0.getNullability(),
                              col0.getPrecision(), col0.getScale(), col0.getAuxValue(), campusText);
    } else if (value instanceof NamedValue) {
      NamedValue f0 = (NamedValue)value;
      // The wrapped value is described first. When there is an alias, a copy is renamed, so the
      // shared description keeps its own name.
      col = toColumn(f0.getValue(), campusText);
      if (f0.getAlias() != null) {
        if (col instanceof ColumnValue)
          col = (ColumnValue)(((ColumnValue)col).clone());
        else {
          ColumnInfo col2 = new ColumnInfo ();
          col2.copyFrom(col);
          col = col2;
        }
        // An alias is a plain name, so the qualified flag is cleared before renaming.
        if (col.isQualified()) col.setQualifiedFlag(false);
        col.setColumnName(f0.getAlias());
      }
    }
    else {
      int type = ValueConverter.getTypeCode(value);
      // That type code is treated as Types.OTHER.
      if (type == -80298029) type = Types.OTHER;
      int size = 32;
      int precision = 32;
      int scale = 0;
      switch (type) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          // Decimal values get a fixed size of 16, precision of 16 and scale of 4.
          size = 16;
          scale = 4;
          precision = size;
          break;
        default:
          try {
            // Size comes from the type table, and then from the value itself with 96 passed in;
            // any SQLException leaves 32. Precision is set equal to size.
            size = com.valsalia.aggregate.Operators.displaySize(type);
            if (size <= 0) {
              size = com.valsalia.aggregate.Operators.displaySizeOf(value, 96);
            }
          } catch (SQLException ex) {
            size = 32;
          }
          precision = size;
      }
      if (value instanceof Expression) {
        Expression acol = (Expression)value;
        // A ComputedColumn wrapping an expression is unwrapped, so the checks below see the inner
        // expression.
        if (acol instanceof ComputedColumn && ( (ComputedColumn) acol).getSource() instanceof Expression) {
          acol = (Expression) ( (ComputedColumn) acol).getSource();
        }

        // The array is refined only when its declared type matches the inferred one.
        if (acol instanceof ArrayValue) {
          ArrayValue iha = (ArrayValue)acol;
          if (iha.getSqlType() == type) {
            Object[] vals = iha.getElements();
            if (vals != null && vals.length > 0) {
              //数组类进行基类特别处理
              int _precision = -1;
              int _scale = -1;
              int _size = -1;
              for (int j = 0; j < vals.length; ++j) {
                ColumnInfo fcol = toColumn (vals[j], campusText);
                // Elements of another type are skipped, except that NUMERIC and DECIMAL count as
                // matching each other.
                if (fcol.getSqlType() != type &&
                    ! (type == Types.NUMERIC && fcol.getSqlType() == Types.DECIMAL) &&
                    ! (type == Types.DECIMAL && fcol.getSqlType() == Types.NUMERIC)
                ) continue;
                if (fcol.getPrecision() > _size) {
                  _size = fcol.getPrecision();
                }
                if (fcol.getScale() > _precision) {
                  _precision = fcol.getScale();
                }
                if (fcol.getAuxValue() > _scale) {
                  _scale = fcol.getAuxValue();
                }
              }
              // Maxima over the matching elements are applied only when the largest scale exceeds
              // the largest aux value. For example, elements (precision 10, scale 2, aux 0) and
              // (precision 8, scale 3, aux 1) give 10, 3 and 1; since 3 > 1, size becomes 10,
              // precision 3 and scale 1.
              if (_precision > _scale) {
                if (_size > 0) size = _size;
                precision = _precision;
                scale = _scale;
              }
            }
          }
        }
        else if (acol instanceof AggregateFunction){
          AggregateFunction h = (AggregateFunction)acol;
          if (h.getSqlType() == type) {
            // The function's argument is described, and its fields are taken with the same mapping
            // as for array elements.
            ColumnInfo fcol = toColumn (h.getValue(), campusText);
            if (fcol.getSqlType() == type ||
                type == Types.NUMERIC && fcol.getSqlType() == Types.DECIMAL ||
                type == Types.DECIMAL && fcol.getSqlType() == Types.NUMERIC
            ) {
              size = fcol.getPrecision();
              precision = fcol.getScale();
              scale = fcol.getAuxValue();
            }
          }
        }
      }
      else {
        // Only non-expression values are kept as the raw value. A BigDecimal also supplies its
        // scale, so 12.345 gives 3.
        concreteValue = value;
        if (value instanceof BigDecimal) {
          scale = ( (BigDecimal) value).scale();
        }
      }

      if (value == null) {
        // A null value is described by the text "null" and marked nullable; any other value uses
        // its toString and is marked non-null.
        col = new ColumnInfo (null, 0, "null", type,
                                 ResultSetMetaData.columnNullable,
                                 size, precision, scale, campusText);
      }
      else {
        col = new ColumnInfo (null, 0, value.toString(), type,
                                 ResultSetMetaData.columnNoNulls,
                                 size, precision, scale, campusText);
        String clsName = col.getClassName();
        // The runtime class fills the class name only when the ColumnInfo has none.
        if (clsName == null || clsName.length() == 0) {
          col.setClassName(value.getClass().getName());
        }
        if (value instanceof Expression) {
          // Expressions are wrapped so that the column evaluates through the expression itself.
          col = new ColumnValue ( (Expression) value, col, campusText);
        }
        col.setRawValue(concreteValue);
      }
    }
    return col;
  }

}
