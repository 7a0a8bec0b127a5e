/*
 * Describes one result column and, as an Expression, reads its value through a ValueProvider. That
 * provider is either a RowSourceReader over a RowSource or one supplied directly. toColumn turns
 * any projected item into a ColumnDescriptor: an existing descriptor, ColumnMeta, aliased
 * expression or plain value. For plain values it infers type, size, precision and scale from the
 * value. fromValues applies toColumn across a row, and fromMetaData builds descriptors from JDBC
 * metadata. Equality compares rendered text, which for a column is its name.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.expression.AliasedExpression;
import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Expression;
import com.valsalia.expression.ValueList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ValueProvider;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ObjectName;
import com.valsalia.sql.common.ValueConverter;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultColumn extends ColumnDescriptor implements Expression {
  public static final int DEFAULT_DISPLAY_SIZE = 240;

  /**
   * Null only on an instance made by the cloning constructor before copyFrom fills it.
   */
  private transient ValueProvider delegate = null;

  public ResultColumn(RowSource rowSource, ObjectName orginalName, int originalPosition, String name, int type, int nullable, int size, int precision, int radix, String tableName) {
    super(orginalName, originalPosition, name, type, nullable, size, precision, radix, tableName);

    delegate = new RowSourceReader(rowSource, this);
  }

  public ResultColumn(RowSource rowSource, ObjectName orginalName, int originalPosition, String name, ColumnMeta meta, String tableName) {
    super(orginalName, originalPosition, name, meta);
    setTableName(tableName);

    delegate = new RowSourceReader(rowSource, this);
  }

  /**
   * For computed values: no original name, position 0, and the name taken from metaInfo.describe.
   */
  public ResultColumn(ValueProvider delegate, ColumnMeta metaInfo, String tableOwner) {
    super(null, 0, metaInfo.describe(), metaInfo);
    setTableName(tableOwner);

    this.delegate = delegate;
  }

  /**
   * for cloning
   */
  protected ResultColumn() {
  }
  
  /**
   * Shallow: the copy shares the delegate with this column.
   */
  public Object clone() {
    ResultColumn copy = new ResultColumn();
    copy.copyFrom(this);
    return copy;
  }
  
  public void copyFrom(ResultColumn from) {
    super.copyFrom(from);
    this.delegate = from.delegate;
  }
  
  /** A column's SQL text is its name, as equals compares a column with an alias by it. */
  public StringBuffer appendValue(StringBuffer buffer) {
    return buffer.append(getName());
  }

  /**
   * Compares rendered text. A column named price equals any ResultColumn or AliasedExpression
   * whose appendValue also yields price.
   */
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (object instanceof ResultColumn || object instanceof AliasedExpression) {
      return appendValue(new StringBuffer()).toString().equals(((Expression)object).appendValue(new StringBuffer()).toString());
    } else {
      return false;
    }
  }
  
  /**
   * 返回此列类型的显示宽度。
   */
  public int getLength(int charSize) throws SQLException {
    // A fixed display size from Converter takes priority. The listed type codes use the maximum
    // length, or DEFAULT_DISPLAY_SIZE 240 when that is 0 or less. Every other type falls back to
    // the display size. charSize is unused.
    int maxWidth = Converter.displaySizeOf(getType());
    if (maxWidth > 0) {
      return maxWidth;
    } else {
      switch(getType()) {
        case -4:
        case -1:
        case 1113:
        case 1114:
        case 2000:
        case 2004:
        case 2005:
          int size = getMaxLength();
          if (size > 0) {
            return size;
          } else {
            return DEFAULT_DISPLAY_SIZE;
          }
        default:
          return getDisplaySize();
      }
    }
  }

  /**
   * Null when values come from a provider other than RowSourceReader.
   */
  protected RowSource getConnectionImpl() {
    return delegate instanceof RowSourceReader ? ((RowSourceReader)delegate).rowSource : null;
  }

  /**
   * A NullPointerException with no delegate yields null. Any other one is wrapped into an
   * SQLException by ErrorFactory.
   */
  public Object getValue(int columnIndex, String characterSet) throws SQLException {
    try{
      return delegate.getValue(columnIndex, characterSet);
    }catch(NullPointerException e){
      if(delegate==null){
        return null;
      }
      throw ErrorFactory.wrap(e, 393216);
    }
  }
  
  /**
   * Labels, not names, become column names. Descriptor positions start at 0 while metaData is read
   * from index 1.
   */
  protected static final ColumnDescriptor[] fromMetaData(ObjectName orginalName, ResultSetMetaData metaData, String tableOwner) throws SQLException {
    ColumnDescriptor[] columns = new ColumnDescriptor[metaData.getColumnCount()];

    for (int i=1;i<=columns.length;i++) {
      columns[i-1] = new ColumnDescriptor(orginalName, i-1, metaData.getColumnLabel(i), metaData.getColumnType(i), metaData.isNullable(i), metaData.getColumnDisplaySize(i), metaData.getPrecision(i), metaData.getScale(i), tableOwner);
    }
    return columns;
  }

  protected static final ColumnDescriptor[] fromValues(Object[] values, String tableOwner) {
    ColumnDescriptor[] columns = new ColumnDescriptor[values.length];

    for (int i=0;i<values.length;i++) {
      columns[i] = toColumn(values[i], tableOwner);
    }
    return columns;
  }

  public static final ColumnDescriptor toColumn(Object column, String tableOwner) {
    ColumnDescriptor result = null;

    // An existing descriptor is returned as is, not copied.
    if (column instanceof ColumnDescriptor) {
      result = (ColumnDescriptor)column;
    } else if (column instanceof ColumnMeta) {
      ColumnMeta metaInfo = (ColumnMeta)column;
      result = new ColumnDescriptor(null, 0, metaInfo.describeAs(tableOwner), metaInfo.size(), metaInfo.getNullable(), metaInfo.getDisplaySize(), metaInfo.getPrecision(), metaInfo.getScale(), tableOwner);
    } else if (column instanceof AliasedExpression) {
      // The alias is applied to a copy, so the inner descriptor keeps its own label.
      AliasedExpression variation = (AliasedExpression)column;
      result = toColumn(variation.getExpression(), tableOwner);
      if (variation.getAlias() != null) {
        if (result instanceof ResultColumn) {
          result = (ResultColumn)((ResultColumn)result).clone();
        } else {
          ColumnDescriptor copy = new ColumnDescriptor();
          copy.copyFrom(result);
          result = copy;
        }
        result.setLabel(variation.getAlias());
      }
    } else {
      // For a plain value, the type comes from the value itself.
      int type = ValueConverter.getSqlType(column);
      // 未知类型按 OTHER 处理
      if(type==-80298029){
    	  type = 1111;
      }
      int size = 0, precision = 0, radix = 0;
      // Types 2 and 3 get size and precision 16 and scale 4. Other types take Converter's display
      // size, else the value's length at character size 32, else 32 if that throws. Precision then
      // equals size.
      switch (type) {
        case 2:
        case 3:
          size = 16;
          precision = 16;
          radix = 4;
          break;
        default:
          try {
            size = Converter.displaySizeOf(type);
            if (size <= 0) {
              size = Converter.lengthOf(column, 32);
            }
          } catch (SQLException e) {
            size = 32;
          }
          precision = size;
          break;
      }
      if (column instanceof Expression) {
        Expression variation = (Expression)column;
        // A RowValueHolder that wraps an expression is looked through, so the wrapped list or
        // aggregate is inspected.
        if (variation instanceof RowValueHolder && ((RowValueHolder)variation).getWrapped() instanceof Expression) {
          variation = (Expression)((RowValueHolder)variation).getWrapped();
        }
        // Takes the largest display size, precision and scale among elements of the same type,
        // with 2 and 3 counting as matching. Example: precision 5 scale 2 and precision 8 scale 1
        // give precision 8 and scale 2. The result applies only when precision exceeds scale, and
        // size only if positive.
        if (variation instanceof ValueList) {
          ValueList varr = (ValueList)variation;
          if (varr.getType() == type) {
            Object[] values = varr.getValues();
            if (values != null && values.length > 0) {
              int maxSize, maxPrecision, maxRadix;
              maxSize = maxPrecision = maxRadix = -1;
              for (int i=0;i<values.length;i++) {
                ColumnDescriptor element = toColumn(values[i], tableOwner);
                if (element.getType() == type ||
                    (type == 2 && element.getType() == 3) ||
                    (type == 3 && element.getType() == 2)) {
                  if (element.getDisplaySize() > maxSize) {
                    maxSize = element.getDisplaySize();
                  }
                  if (element.getPrecision() > maxPrecision) {
                    maxPrecision = element.getPrecision();
                  }
                  if (element.getScale() > maxRadix) {
                    maxRadix = element.getScale();
                  }
                }
              }
              if (maxPrecision > maxRadix) {
                if (maxSize > 0) {
                  size = maxSize;
                }
                precision = maxPrecision;
                radix = maxRadix;
              }
            }
          }
        } else if (variation instanceof AggregateFunction){
          // An aggregate of the same type takes size, precision and scale from the descriptor of
          // its current value.
          AggregateFunction ve = (AggregateFunction)variation;
          if(ve.getType()==type){
            ColumnDescriptor element = toColumn(ve.getValue(), tableOwner);
            if (element.getType() == type ||
                (type == 2 && element.getType() == 3) ||
                (type == 3 && element.getType() == 2)) {
              size = element.getDisplaySize();
              precision = element.getPrecision();
              radix = element.getScale();
            }
          }
        }
      } else {
        if (column instanceof BigDecimal) {
          // A BigDecimal's scale becomes the radix, so 12.50 gives 2.
          radix = ((BigDecimal)column).scale();
        }
      }
      // A null value gives a nullable column named "null". Any other value gives a non-nullable
      // column named by toString, with the class name filled from the runtime class when missing.
      // An Expression is wrapped in a ResultColumn so it can still be evaluated.
      if (column == null) {
        result = new ColumnDescriptor(null, 0, "null", type, ResultSetMetaData.columnNullable, size, precision, radix, tableOwner);
      } else {
        result = new ColumnDescriptor(null, 0, column.toString(), type, ResultSetMetaData.columnNoNulls, size, precision, radix, tableOwner);
        String className = result.getClassName();
        if (className == null || className.length() == 0) {
          result.setClassName(column.getClass().getName());
        }
        if (column instanceof Expression) {
          result = new ResultColumn((Expression)column, result, tableOwner);
        }
      }
    }
    return result;
  }
}
