/*
 * Supports data sets that are walked row by row and that expose column metadata, and keeps the
 * storage configuration given at construction for subclasses. getSnapshot captures the current row
 * number as a Long and acceptValue takes it back, so buildParameters can move the set for a while
 * and then hand the saved position back. Column access goes through getColumn, with getColumnAt
 * and findColumn as shortcuts that fix one argument. addColumnInfo turns the columns into metadata
 * rows for column or column-privilege listings. Subclasses supply the limit, value acceptance,
 * filtering, column lookup and cursor release, and the other hooks return fixed values or do
 * nothing.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 可遍历数据集的抽象基类, 提供列信息与游标的公共操作.
 */
public abstract class AbstractMetaDataSet extends com.dorlafen.global.QualifiedName implements RowReader, com.valsalia.paradox.Cursor, com.dorlafen.global.StringAppendable {
  /**
   * Set only by the constructor and read by subclasses through getContext.
   */
  private com.valsalia.concurrent.StorageConfig context;

  /**
   * 判断位置是否超过记录上限.
   *
   * @param position 记录位置.
   * @param global   存储配置.
   * @return 位置超过上限时返回 true.
   * @throws SQLException 取上限失败时.
   * @see #getLimit
   */
  public boolean seek(long position, com.valsalia.concurrent.StorageConfig global) throws SQLException {
    // Only positions strictly greater than the limit count as past it. With a limit of 100,
    // position 100 gives false and 101 gives true.
    return position > getLimit(false);
  }

  public Object getSnapshot() throws SQLException {
    // The row number is boxed as a Long so it can travel as an Object. buildParameters passes it
    // back to acceptValue, and writeBytes turns it back into a long.
    return com.dorlafen.global.ValueConverter.newLong(getRowNumber());
  }

  protected boolean isSupported() throws SQLException {
    return true;
  }

  public boolean isExhausted() throws SQLException {
    return false;
  }

  public boolean isReadOnly() throws SQLException {
    return false;
  }

  protected Object getProperty(String key) throws SQLException {return null;}

  protected int doUpdate(int op, String s, Object[] args) throws SQLException {return 0;}

  public abstract long getLimit(boolean flag) throws SQLException;

  /**
   * buildParameters calls this with a caller's value and later with an earlier getSnapshot result,
   * so implementations receive both kinds of argument.
   */
  public abstract boolean acceptValue(Object value) throws SQLException;

  protected AbstractRowCursor lookupColumn(Condition condition) throws SQLException {return null;}

  public abstract boolean applyFilter(com.valsalia.data.RowCursor rowFilter) throws SQLException;

  protected void collectRows(int mode, com.dorlafen.global.ObjectList rows, com.dorlafen.global.ObjectList cols, int pos) throws SQLException {}

  protected AbstractMetaDataSet(String nameNumber, com.valsalia.concurrent.StorageConfig context) {
    // The name goes to QualifiedName, and the context is kept as given.
    super(nameNumber);
    this.context = context;
  }

  protected com.valsalia.concurrent.StorageConfig getContext() {
    return this.context;
  }

  /**
   * 实现 com.dorlafen.global.StringAppendable 的 appendTo 方法.
   *
   * @param buffer StringBuffer 对象.
   * @return 返回与参数相同的 buffer 对象.
   */
  public StringBuffer appendTo(StringBuffer buffer) {
    // Lower-casing makes two sets whose toString differs only in letter case append identical
    // text.
    return buffer.append(toString().toLowerCase());
  }

  public int hashCode() {
    // The hash comes from the lower-cased text, so names such as "Orders" and "ORDERS" hash alike.
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  /**
   * 在旧变量集后追加新变量, 生成新的变量集.
   *
   * @param withFlag 是否在最后加入带游标标志的新变量.
   * @param values   旧变量集.
   * @param value    待加入的新变量.
   * @param excludes 转换旧变量时使用的参数.
   * @param encoding 编码名称.
   * @return 新变量集; 若不接受 value 则返回 null.
   */
  protected Object[] buildParameters(boolean withFlag, Object[] values, Object value, int excludes, String encoding) throws SQLException {
    // The snapshot is taken before acceptValue can move the set. The finally block passes it back
    // on every exit, including the early null return and any exception from the conversion.
    Object old = this.getSnapshot();
    try {
      if (!this.acceptValue(value))return null;
      // With 3 old values and withFlag set there are 4 slots, and the last holds the flagged
      // value. Without the flag there are 3.
      Object[] newValues = new Object[values.length + (withFlag ? 1 : 0)];
      com.valsalia.value.ExpressionOps.convertInto(values, newValues, excludes, encoding);
      if (withFlag) {
        // The flag records isExhausted() as it stands just after value was accepted, before the
        // old snapshot goes back.
        newValues[values.length] = new FlaggedValue(value, this.isExhausted());
      }
      return newValues;
    } finally {
      this.acceptValue(old);
    }
  }

  /**
   * 释放该游标的资源.
   */
  protected void finalize() throws SQLException {
    // closeCursor receives -1 as the row position here, so subclasses must handle that value.
    closeCursor(-1);
  }

  protected abstract void closeCursor(int rowPosition) throws SQLException;

  /**
   * 返回属性个数.
   *
   * @return 属性个数.
   */
  protected abstract int getColumnCount() throws SQLException;

  /**
   * 以 ColumnDescriptor 数据结构返回第 index 个字段的信息.
   *
   * @see #findColumn(DbValue template)
   */
  protected abstract ColumnDescriptor getColumn(int index, com.dorlafen.sql.DbValue template);

  /**
   * The null template leaves the index as the only selector.
   */
  protected final ColumnDescriptor getColumnAt(int i) {return getColumn(i, (com.dorlafen.sql.DbValue) null);}

  /**
   * 以 ColumnDescriptor 数据结构返回与参数匹配的第一个字段的信息.
   *
   * @see #getColumn(int index, DbValue template)
   */
  protected ColumnDescriptor findColumn(com.dorlafen.sql.DbValue template) {return getColumn(Integer.MIN_VALUE, template);}

  protected abstract ColumnDescriptor findColumnBy(com.dorlafen.global.CompoundName compoundName) throws SQLException;

  public final ColumnDescriptor getColumnByName(String name) throws SQLException {
    // The plain name is wrapped in a CompoundName so the lookup uses the same path as qualified
    // names.
    return findColumnBy(new com.dorlafen.global.CompoundName(name));
  }

  protected RowIdColumn createRowSet() throws SQLException {
    // The type and size come from the two overridable getters, so a subclass changes the row-id
    // column by overriding them.
    return new RowIdColumn(this, getRowIdType(), getRowIdSize());
  }

  protected int getRowIdType() {
    // -5 is java.sql.Types.BIGINT, which fits the 8-byte default size and the long written by
    // writeBytes.
    return -5;
  }

  protected int getRowIdSize() throws SQLException {
    return 8;
  }

  protected void writeBytes(com.valsalia.value.ExternalSorter sorter, byte[] buffer, int rowContext) throws SQLException {
    // Converts the current row number from getSnapshot back to a long and writes it as a long
    // field at rowContext in buffer.
    sorter.writeLongField(NumericBytes.toLong(this.getSnapshot()), buffer, rowContext);
  }

  protected com.dorlafen.global.ObjectList getEmptyRows(int columnCount, boolean types, String label) throws SQLException {
    // Returns an empty list whatever the arguments are.
    return new com.dorlafen.global.ObjectList(0);
  }

  protected static final void addColumnInfo(int mode, com.dorlafen.global.ObjectList cols, AbstractMetaDataSet context, String schemaPrefix, String catalog, String splitMatch) throws SQLException {
    // A null schema becomes "_CURRENT_", so that slot is never null.
    if (schemaPrefix == null) schemaPrefix = "_CURRENT_";
    String tableName = context.getLabel();
    for (int i = 0; i < context.getColumnCount(); i++) {
      ColumnDescriptor column = context.getColumnAt(i);
      // The column label, when present, replaces the column's own string as the listed name.
      String columnName = column.getString();
      if (column.getColumnLabel() != null) columnName = column.getColumnLabel();
      // Columns whose name fails the pattern produce no row.
      if (!JdbcConnection.matchesPattern(columnName, splitMatch)) continue;
      Object[] arrayOfObject;
      switch (mode) {
        // Mode 31 builds an 18-slot row in the slot order of DatabaseMetaData.getColumns: names,
        // normalized type code, type declaration, size, radix, nullability, remarks, default,
        // ordinal and an IS_NULLABLE text.
        case 31:
          arrayOfObject = new Object[18];
          arrayOfObject[0] = schemaPrefix;
          arrayOfObject[1] = catalog;
          arrayOfObject[2] = tableName;
          arrayOfObject[3] = columnName;
          arrayOfObject[4] = com.dorlafen.global.ValueConverter.integerObject(com.dorlafen.global.SqlTypes.normalizeType(column.count()));
          arrayOfObject[5] = column.getTypeDeclaration();
          // The type codes listed here report a size of 0 instead of getColumnSize. Examples are
          // -4 and -1 (java.sql.Types LONGVARBINARY and LONGVARCHAR) and 2004 and 2005 (BLOB and
          // CLOB).
          switch (column.count()) {
            case -4:
            case -1:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case 1134:
            case 2000:
            case 2004:
            case 2005:
            case 2009:
              arrayOfObject[6] = com.dorlafen.global.SqlTypes.ZERO_INTEGER;
              break;
            default:
              arrayOfObject[6] = com.dorlafen.global.ValueConverter.integerObject(column.getColumnSize());
          }
          arrayOfObject[7] = null;
          int radix = column.getRadix();
          // A negative radix is clamped, so -1 is reported as 0.
          if (radix < 0) radix = 0;
          arrayOfObject[8] = com.dorlafen.global.ValueConverter.integerObject(radix);
          arrayOfObject[9] = com.dorlafen.global.ValueConverter.integerObject(10);
          arrayOfObject[10] = com.dorlafen.global.ValueConverter.integerObject(column.getNullability());
          // When a column has no comment, its label fills the remarks slot.
          arrayOfObject[11] = column.getComment() != null ? column.getComment() : column.getColumnLabel();
          arrayOfObject[12] = column.getObject();
          // A default held as a TableSource is listed as its string form.
          if (arrayOfObject[12] instanceof com.dorlafen.resultset.TableSource)
            arrayOfObject[12] = arrayOfObject[12].toString();
          arrayOfObject[13] = null;
          arrayOfObject[14] = null;
          arrayOfObject[15] = com.dorlafen.global.ValueConverter.integerObject(254);
          // The ordinal is one-based, so a getCachedHash() of 0 is listed as 1. AggregateFunction
          // uses the same getCachedHash value as an array index.
          arrayOfObject[16] = com.dorlafen.global.ValueConverter.integerObject(column.getCachedHash() + 1);
          // 0 maps to "NO" and 1 maps to "YES". Any other nullability, such as 2, gives an empty
          // string.
          switch (column.getNullability()) {
            case 0:
              arrayOfObject[17] = "NO";
              break;
            case 1:
              arrayOfObject[17] = "YES";
              break;
            default:
              arrayOfObject[17] = "";
          }
          break;
        case 32:
          // Mode 32 builds an 8-slot privilege row with a fixed privilege text and "YES".
          arrayOfObject = new Object[]{schemaPrefix, catalog, tableName, columnName, null, "",
              "SELECT, INSERT, UPDATE,REFRENCES,...", "YES"};
          break;
        default:

          // Any other mode fails, but only when some column has passed the pattern. If no column
          // matches, nothing is thrown.
          throw com.dorlafen.global.SqlErrors.createSqlException("Pleae report this bug in addColumnInfo", 393216);
      }
      cols.add(arrayOfObject);
    }

    // The __rowid__ pseudo column is listed only for an explicit pattern. A null or "%" pattern
    // never includes it, while a pattern that matches "__rowid__" does.
    if ((splitMatch != null) && (!"%".equals(splitMatch)) && (JdbcConnection.matchesPattern("__rowid__", splitMatch))) {
      // Unlike the column loop, this switch adds nothing for an unknown mode.
      switch (mode) {
        case 32:
          cols.add(new Object[]{
              schemaPrefix, catalog, tableName, "__rowid__", null, "",
              "SELECT, INSERT, UPDATE,REFRENCES,...", "YES"
          });
          break;
        case 31:
          // The row-id row takes its type and size from the getters. Its type name ends in "
          // AUTO_INCREMENT", it is marked nullable (1), its remark is "pseudo column" and its
          // ordinal is 0.
          cols.add(new Object[]{
              schemaPrefix, catalog, tableName, "__rowid__",
              com.dorlafen.global.ValueConverter.integerObject(context.getRowIdType()),
              new StringBuffer().append(com.dorlafen.sql.DbValue.getTypeName(context.getRowIdType())).append(" AUTO_INCREMENT").toString(),
              com.dorlafen.global.ValueConverter.integerObject(context.getRowIdSize()), null,
              com.dorlafen.global.ValueConverter.integerObject(0), com.dorlafen.global.ValueConverter.integerObject(10),
              com.dorlafen.global.ValueConverter.integerObject(1), "pseudo column",
              null, null, null, com.dorlafen.global.ValueConverter.integerObject(254),
              com.dorlafen.global.ValueConverter.integerObject(0), "YES"
          });
      }
    }
  }

  public Object[] getRow(int mode, String encoding) throws SQLException {
    // Makes one slot per column, each filled by getFieldValue for the descriptor at that index
    // with the given mode and encoding.
    Object[] objects = new Object[this.getColumnCount()];
    for (int i = 0; i < objects.length; i++) objects[i] = this.getFieldValue(this.getColumnAt(i), mode, encoding);
    return objects;
  }
}
