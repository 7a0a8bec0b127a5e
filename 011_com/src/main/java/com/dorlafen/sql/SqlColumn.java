/*
 * Describes one query column: its owning table, label, catalog and qualification flag, on top of
 * the base column attributes. It turns the column into bytes in two forms. writeTo writes tag 72
 * and then the fields, which the byte-array constructor reads back. writeObject and readObject use
 * the same field order for Java serialization, without the tag. buildLookup maps names, labels and
 * table-prefixed names to indexes in a column array, and marks columns ambiguous when the same
 * name comes from different tables. createMetaColumns builds fixed column sets for metadata result
 * kinds, each with no parent table.
 */
package com.dorlafen.sql;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.ByteValue;
import com.dorlafen.global.ColumnLookup;
import com.dorlafen.global.ColumnMeta;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ResultRow;
import com.dorlafen.global.TableRef;
import com.dorlafen.msg.MessageHeader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * SQL中的列对象
 */
public class SqlColumn extends AbstractColumn implements ByteValue, BinaryWritable, ColumnMeta, Serializable {

  /**
   * Same tag that writeTo writes first and that SqlTypeHandler.read switches on to rebuild a
   * SqlColumn, so the three must stay equal.
   */
  public byte getByte(){
    return 72;
  }

  /**
   *列所在的数据库
   */
  private String catalog = null;

  /**
   * 设置列所在的数据库
   *
   * @param catalog
   *        String
   */
  public final void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  /**
   * 获得列所在的数据库
   *
   * @return String
   */
  public final String getCatalog() {
    return catalog;
  }

  /**
   *列的标签
   */
  private String label = null;

  /**
   *显示时是否用表名限定列的标签
   */
  private boolean qualified = false;

  /**
   *列所在的表
   */
  private TableRef parent;

  /**
   * 构建一个查询列并指定数据源
   *
   * @param parent
   *        TableRef
   * @param i
   *        int 列的位置
   * @param c
   *        String 列的标签
   * @param type
   *        int
   * @param nullable
   *        int
   * @param columnSize
   *        int
   * @param decimalDigits
   *        int
   * @param radix
   *        int
   * @param catalog
   *        String
   */
  public SqlColumn(TableRef parent, int i, String c, int type,
          int nullable, int columnSize,int decimalDigits,
          int radix,String catalog ) {
    this.parent = parent;
    setPosition(i);
    // If the name is still null at this point, setLabel also takes c as the name, so a freshly
    // built column's name equals its label.
    setLabel(c);
    setType(type);
    setNullable(nullable);
    setColumnSize(columnSize);
    setDecimalDigits(decimalDigits);
    setRadix(radix);
    setCatalog(catalog);
  }

  /**
   * 用一个指定的列对象来构建
   *
   * @param parent
   *        TableRef
   * @param i
   *        int
   * @param c
   *        String
   * @param source
   *        AbstractColumn
   */
  public SqlColumn(TableRef parent, int i, String c, AbstractColumn source) {
    // copyFrom runs first so the parent, position and label set below override the copied ones;
    // setLabel changes the name only when the copy left it null.
    copyFrom(source);
    this.parent = parent;
    setPosition(i);
    setLabel(c);
  }

  /**
   * 构建一个列对象(默认)
   */
  public SqlColumn() {
  }

  /**
   * 列化一个列对象
   */
  public void writeTo(BinaryWriter out) throws SQLException {
    //1 写入对象的类型标识
    out.writeTag((byte) 72);
    //2 写入列的位置
    out.putInt(getPosition());
    //3 写入表的副本
    if (parent == null) {
      // A null parent is written as a null object so the reader's readObject returns null;
      // otherwise a clone of the table is written rather than the shared instance.
      ObjectCodec.writeObject(out, (Object) null);
    } else {
      ObjectCodec.writeObject(out, parent.clone());
    }
    //4 写入列的名字
    BinaryWriter.writeString(out, getName());
    //5 写入列的标签
    BinaryWriter.writeString(out, label);
    //6 写入是否有条件的标志
    out.writeBoolean(qualified);
    //7 写入列的可空性
    out.putInt(getNullable());
    //8 写入列的类型
    out.putInt(getType());
    //9 写入列的长度
    out.putInt(getColumnSize());
    //10写入列的小数位数
    out.putInt(getDecimalDigits());
    //11写入列的基数
    out.putInt(getRadix());
    //12写入所在catalog
    BinaryWriter.writeString(out, getCatalog());
    //13写入列是否可以为null
    out.writeBoolean(isNullAllowed());
    //14写入列是否有默认值
    out.writeBoolean(hasDefault());
    // The default value is written only after a true flag, so any reader must read the flag first
    // and read a value only when it is set.
    if (hasDefault()) {
      ObjectCodec.writeObject(out, getDefault());
    }
    //15写入列是否为自增长
    out.writeBoolean(isAutoIncrement());
    //**:写入列是否为运算列
    out.writeBoolean(isComputed());
    //**:写入列是否唯一
    out.writeBoolean(isUnique());
  }

  /**
   * 将对象由数组反序列化为列对象，读取顺序与writeTo的写入顺序一致（不含类型标识）
   *
   * @param buf
   *        存放对象序列化的数据
   * @param reader
   *        流读取标志
   * @throws SQLException
   */
  public SqlColumn(byte[] buf, ByteReader reader) throws SQLException {
    //2 读取列的位置
    setPosition( BinaryWriter.readInt(buf, reader));
    //3 读取表
    parent = (TableRef)        ObjectCodec.readObject(buf, reader);
    //4 读取列的名字
    setName(             BinaryWriter.readString(buf, reader));
    //5 读取列的标签
    label = BinaryWriter.readString(buf, reader);
    //6 读取是否有条件的标志
    qualified = BinaryWriter.readBoolean(buf, reader);
    //7 读取列的可空性
    setNullable(BinaryWriter.readInt(buf, reader));
    //8 读取列的类型
    setType(BinaryWriter.readInt(buf, reader));
    //9 读取列的长度
    setColumnSize(BinaryWriter.readInt(buf, reader));
    //10读取列的小数位数
    setDecimalDigits(BinaryWriter.readInt(buf, reader));
    //11读取列的基数
    setRadix(BinaryWriter.readInt(buf, reader));
    //12读取所在catalog
    setCatalog(BinaryWriter.readString(buf, reader));
    //13读取列是否可以为null
    setNullAllowed(BinaryWriter.readBoolean(buf, reader));
    // When this flag is false nothing more is read for the default and setDefault is not called.
    if (BinaryWriter.readBoolean(buf, reader)){
      //14读取列的默认值
      setDefault(ObjectCodec.readObject(buf, reader));
    }
    //15读取列是否为自增长
    setAutoIncrement(BinaryWriter.readBoolean(buf, reader));
    //**:读取列是否为运算列
    setComputed(BinaryWriter.readBoolean(buf, reader));
    //**:读取列是否唯一
    setUnique(           BinaryWriter.readBoolean(buf, reader));
  }

  /**
   * The base attributes come from super.copyFrom; catalog, parent and label are copied only from
   * another SqlColumn. The qualified flag and typeName are not copied, and the parent reference is
   * shared, not cloned.
   */
  public void copyFrom(AbstractColumn other){
    super.copyFrom(other);
    if (other instanceof SqlColumn) {
      SqlColumn otherCopy = (SqlColumn) other;
      this.catalog       = otherCopy.catalog;
      this.parent        = otherCopy.parent;
      this.label         = otherCopy.label;
    }
  }
  
  /**
   * Each result entry is a new SqlColumn filled by copyFrom, so the columns are separate objects
   * that still point at the same parent tables; an empty input gives an empty array.
   */
  public static SqlColumn[] cloneAll(SqlColumn[] colSet){
    SqlColumn[] result = new SqlColumn[colSet.length];
    for (int i=0; i < colSet.length; i++){
      result[i] = new SqlColumn();
      result[i].copyFrom(colSet[i]);
    }
    return result;
  }

  public TableRef getParent() {
    return parent;
  }

  /**
   * These getters return null when the column has no parent table, otherwise the parent's value.
   */
  public String getSchemaName() {
    return parent == null ? null : parent.getSchemaName();
  }

  public String getCatalogName() {
    return parent == null ? null : parent.getCatalogName();
  }

  public String getLabelName() {
    return parent == null ? null : parent.getLabelName();
  }

  public String getQualifierName() {
    return parent == null ? null : parent.getQualifierName();
  }

  public String getSourceName() {
    return parent == null ? null : parent.getSourceName();
  }

  /**
   * Only the name is replaced from the row; the label and every other attribute stay as they were.
   */
  public void setNameFrom(ResultRow row) throws SQLException {

    setName(row.getColumnName());

  }

  /**
   * Never returns null: a missing label reads as "", which buildLookup relies on when it calls
   * equalsIgnoreCase on the label.
   */
  public String getLabel() {
    return label == null ? "" : label;
  }

  /**
   * An existing name is kept; the label only fills the name when none is set yet.
   */
  public void setLabel(String label) {
    if (getName() == null) {
      setName(label);
    }
    this.label = label;
  }

  /**
   * Writes the same flag as setQualified; buildLookup uses it to mark columns whose display needs
   * the table prefix.
   */
  public void setAmbiguous(boolean qualified) {
    this.qualified = qualified;
  }

  public boolean isQualified() {
    return qualified;
  }

  public void setQualified(boolean qualified){
    this.qualified = qualified;
  }

  /**
   * Any column without a parent counts as incomplete here, because its schema name is null. A
   * column with an empty schema name or a negative position is incomplete too.
   */
  public boolean isIncomplete() {
    return super.isIncomplete() || getSchemaName() == null
            || getSchemaName().length() == 0 || getPosition() < 0;
  }

  /**
   * Cached type name; null means it is derived from getType on the next getTypeName call.
   */
  private String typeName;

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  /**
   * Derives the name once and caches it. An explicit setTypeName takes precedence, and a later
   * setType does not refresh a value that is already cached.
   */
  public String getTypeName() {
    if (this.typeName == null) {
      this.typeName = AbstractColumn.typeName(getType());
    }
    return this.typeName;
  }
  
  private static final long serialVersionUID = 42L;
  
  /**
   * Writes the same fields in the same order as writeTo, minus the tag; readObject must match it
   * exactly. typeName is not written, so after reading it is derived again from the type.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    //2 写入列的位置
    out.writeInt(getPosition());
    //3 写入表的副本
    if (parent == null) {
      out.writeObject(null);
    } else {
      out.writeObject(parent.clone());
    }
    //4 写入列的名字
    out.writeObject(getName());
    //5 写入列的标签
    out.writeObject(label);
    //6 写入是否有条件的标志
    out.writeBoolean(qualified);
    //7 写入列的可空性
    out.writeInt(getNullable());
    //8 写入列的类型
    out.writeInt(getType());
    //9 写入列的长度
    out.writeInt(getColumnSize());
    //10写入列的小数位数
    out.writeInt(getDecimalDigits());
    //11写入列的基数
    out.writeInt(getRadix());
    //12写入所在catalog
    out.writeObject(getCatalog());
    //13写入列是否可以为null
    out.writeBoolean(isNullAllowed());
    //14写入列是否有默认值
    out.writeBoolean(hasDefault());
    // As in writeTo, the default object follows only a true flag.
    if (hasDefault()) {
      out.writeObject(getDefault());
    }
    //15写入列是否为自增长
    out.writeBoolean(isAutoIncrement());
    //**:写入列是否为运算列
    out.writeBoolean(isComputed());
    //**:写入列是否唯一
    out.writeBoolean(isUnique());
  }

  /**
   * Mirrors writeObject step for step; reordering either side shifts every later field and
   * corrupts the read.
   */
  private void readObject(ObjectInputStream in) throws IOException,
          ClassNotFoundException {
    //2 读取列的位置
    setPosition(in.readInt());
    //3 读取表
    parent = (TableRef) in.readObject();
    //4 读取列的名字
    setName((String) in.readObject());
    //5 读取列的标签
    label = (String) in.readObject();
    //6 读取是否有条件的标志
    qualified = in.readBoolean();
    //7 读取列的可空性
    setNullable(in.readInt());
    //8 读取列的类型
    setType(in.readInt());
    //9 读取列的长度
    setColumnSize(in.readInt());
    //10读取列的小数位数
    setDecimalDigits(in.readInt());
    //11读取列的基数
    setRadix(in.readInt());
    //12读取所在catalog
    setCatalog((String) in.readObject());
    //13读取列是否可以为null
    setNullAllowed( in.readBoolean());

    //14读取列是否有默认值
    if ( in.readBoolean()){
      // Read only when the preceding flag was true, matching the conditional write.
      setDefault(in.readObject());
    }

    //15读取列是否为自增长
    setAutoIncrement(in.readBoolean());

    //**:读取列是否为运算列
    setComputed(in.readBoolean());
    //**:读取列是否唯一
    setUnique( in.readBoolean());

  }

  /**
   * buildLookup registers this string as a lookup key, so changing the format changes which keys
   * resolve.
   */
  public String toString() {
    return getQualifiedLabel();
  }

  protected String getQualifiedLabel() {
    // Example: a qualified column labelled ID whose table qualifier is T yields T.ID; if
    // unqualified or without a parent it yields ID, and a null label yields null.
    return parent == null || ! isQualified() ? label :
        ( parent.getQualifierName() + "." + label );
  }

  /** Appends the table qualifier (lower case) and the column position as a char to a StringBuffer */
  public StringBuffer appendQualifiedName(StringBuffer sb) {
    // The position is appended as one char, not as digits: position 3 appends the character with
    // code 3. A parent whose qualifier is null still contributes the dot.
    if (this.parent != null) {
      String tableName = this.parent.getQualifierName();
      if (tableName != null) {
        sb.append(tableName.toLowerCase());
      }
      sb.append('.');
    }
    return sb.append((char)getPosition());
  }

  /**
   * Registers keys in three passes: name and label (each with a catalog- or schema-prefixed form),
   * then each column's toString, then labels again. The code treats put's result as the index
   * stored earlier under the key, or a negative value for a new key. Entries of setOfColumns may
   * be replaced by clones, so the caller's array is modified.
   */
  public static final ColumnLookup buildLookup(SqlColumn[] setOfColumns) {

    ColumnLookup columns = new ColumnLookup(setOfColumns.length << 4, true);

    for (int i = 0; i < setOfColumns.length; i++) {
      SqlColumn column = setOfColumns[i];
      // Null slots are skipped in all three passes, and their indexes are never registered.
      if (column == null) {
        continue; // 跳过空的列
      }
      // Cleared when a clashing column comes from the same table, so no second prefixed key is
      // added for it.
      boolean addSchemaQualified = true;

      // 按列名登记；若该名字已被其他表的列占用，则两者都需要用表名限定
      int alreadyDefined = columns.put(column.getName(), i);
      // A non-negative result means another index already claimed this plain name.
      if (alreadyDefined >= 0) {
        SqlColumn earlier = setOfColumns[alreadyDefined];
        // The same object can sit at two indexes; that case neither marks ambiguity nor suppresses
        // the prefixed key.
        if (column != earlier) {
          // Two columns of one parent table share the plain name, and the prefixed key is skipped
          // for the later one.
          if (column.getParent() == earlier.getParent()) {
            // 同一张表的列不再登记带限定的名字
            addSchemaQualified = false;
          } else {
            // The earlier column is marked ambiguous only if its label equals both this column's
            // name and label, ignoring case; this column is marked in every cross-table clash.
            if (earlier.getLabel().equalsIgnoreCase(column.getName()) &&
                earlier.getLabel().equalsIgnoreCase(column.getLabel())) {
              earlier.setAmbiguous(true);
            }
            column.setAmbiguous(true);
          }
        }

        // Puts the earlier index back under the plain name, so on a clash the first column keeps
        // that key.
        alreadyDefined = columns.put(column.getName(), alreadyDefined);
      } else if (column.isQualified()){
        // A new name on a column that is already qualified makes the array slot hold its clone
        // with the label set again; the rest of this pass works on that slot.
        setOfColumns[i] = (SqlColumn) column.clone();
        setOfColumns[i].setLabel(column.getLabel());
        column = setOfColumns[i];
      }

      // The catalog name is preferred as prefix over the schema name; with neither, no prefixed
      // key is added. Example: schema S and name ID give key S.ID.
      if (addSchemaQualified) {
        if (column.getCatalogName() != null) {
          columns.put(
              column.getCatalogName() + "." +
              column.getName(), i);
        } else if (column.getSchemaName() != null) {
          columns.put(
              column.getSchemaName() + "." +
              column.getName(), i);
        }
      }

      // 标签与列名不同时，按标签再登记一次
      if (!column.getLabel().equalsIgnoreCase(column.getName())) {
        // Label clashes are handled like name clashes, but the label key is not restored, so it
        // ends up pointing at this column. Reaching the same column again, or claiming a label
        // nobody else has, clears its ambiguous flag.
        alreadyDefined = columns.put(column.getLabel(), i);
        boolean addSchemaLabel = true;
        if (alreadyDefined >= 0) {
          SqlColumn earlier = setOfColumns[alreadyDefined];
          if (column == earlier) {
            addSchemaLabel = false;
            column.setAmbiguous(false);
          } else if (column.getParent() ==
                     earlier.getParent()) {
            addSchemaLabel = false;
          } else {
            if (earlier.getLabel().equalsIgnoreCase(column.getLabel())) {
              earlier.setAmbiguous(true);
            }
            column.setAmbiguous(true);
          }
        } else {
          column.setAmbiguous(false);
        }
        // Same prefix rule as for the name: catalog first, then schema, else nothing.
        if (addSchemaLabel) {
          if (column.getCatalogName() != null) {
            columns.put(
               column.getCatalogName() + "." +
               column.getLabel(), i);
          } else if (column.getSchemaName() != null) {
            columns.put(
                column.getSchemaName() + "." +
                column.getLabel(), i);
          }
        }
      }
    }

    // Runs only after every ambiguity flag is final, because toString adds the table qualifier
    // only for qualified columns; a qualified ID in table T is registered as T.ID.
    for (int i = 0; i < setOfColumns.length; i++) {
      if (setOfColumns[i] == null) {
        continue;
      }
      columns.put(setOfColumns[i].toString(), i);
    }

    // Labels that differ from names (compared case-sensitively here) are put last, so a label
    // overrides any equal key left by the earlier passes.
    for (int i = 0; i < setOfColumns.length; i++) {
      if (setOfColumns[i] == null) {
        continue;
      }
      if (!setOfColumns[i].getLabel()
          .equals(setOfColumns[i].getName())) {
        columns.put(setOfColumns[i].getLabel(), i);
      }
    }
    return columns;
  }

  /**
   * 按元数据结果集的种类创建对应的列定义
   *
   * @param i
   *        int 元数据结果集的种类
   * @param head
   *        MessageHeader
   * @param catalog
   *        String
   * @return SqlColumn[]，未知种类时为null
   */
  public static SqlColumn[] createMetaColumns(int i, MessageHeader head,
                                                 String catalog) throws
          SQLException{
    // A kind with no matching case leaves this null, which is returned as is.
    SqlColumn[] columns = null;

    // In every kind, each column's position equals its array index, the nullable argument is 0 or
    // 1, and the parent is null, so none of these columns is complete by isIncomplete.
    switch (i) {
    case 1:
      columns = new SqlColumn[2];
      columns[0] = new SqlColumn(null, 0, "TABLE_SCHEM",
                                         java.sql.Types.VARCHAR, 1,128, 0, 0,catalog);
      columns[1] = new SqlColumn(null, 1, "TABLE_CATALOG",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      break;

    case 22:
      columns = new SqlColumn[7];
      columns[0] = new SqlColumn(null, 0, "TABLE_CAT",
                                         java.sql.Types.VARCHAR, 1,128, 0, 0,catalog);
      columns[1] = new SqlColumn(null, 1, "TABLE_SCHEM",
                                          java.sql.Types.VARCHAR, 1,128,0, 0,catalog);
      columns[2] = new SqlColumn(null, 2, "TABLE_NAME",
                                          java.sql.Types.VARCHAR, 0,128,0, 0,catalog);
      columns[3] = new SqlColumn(null, 3, "GRANTOR",
                                         java.sql.Types.VARCHAR,1, 128, 0, 0,catalog);
      columns[4] = new SqlColumn(null, 4, "GRANTEE",
                                         java.sql.Types.VARCHAR, 0,254, 0, 0,catalog);
      columns[5] = new SqlColumn(null, 5, "PRIVILEGE",
                                         java.sql.Types.VARCHAR, 0,128, 0, 0,catalog);
      columns[6] = new SqlColumn(null, 6, "IS_GRANTABLE",
                                         java.sql.Types.VARCHAR, 1,128, 0, 0,catalog);
      break;

    case 21:

      // Only this kind reads the header, so the other kinds accept a null head. Server types 3 to
      // 6 add _CSV_Separator and types 11 and 12 add ORDINAL_POSITION in slot 10. Other server
      // types keep ten columns.
      switch (head.serverType) {
        case 3:
        case 4:
        case 5:
        case 6:
          columns = new SqlColumn[11];
          columns[10] = new SqlColumn(null, 10, "_CSV_Separator",
                                  java.sql.Types.VARCHAR, 1, 16, 0, 0,catalog);
          break;
         case 11:
         case 12:
          columns = new SqlColumn[11];
          columns[10] = new SqlColumn(null, 10, "ORDINAL_POSITION",
                                  java.sql.Types.INTEGER, 0, 11, 0, 0,catalog);
           break;
        default:
          columns = new SqlColumn[10];
          break;
      }
      // The ten shared columns are filled after the switch, so slot 10 from above is left intact.
      columns[0] = new SqlColumn(null, 0, "TABLE_CAT",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[1] = new SqlColumn(null, 1, "TABLE_SCHEM",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[2] = new SqlColumn(null, 2, "TABLE_NAME",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[3] = new SqlColumn(null, 3, "TABLE_TYPE",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[4] = new SqlColumn(null, 4, "REMARKS",
                                         java.sql.Types.VARCHAR, 1, 254, 0, 0,catalog);
      columns[5] = new SqlColumn(null, 5, "TYPE_CAT",
                                         java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      columns[6] = new SqlColumn(null, 6, "TYPE_SCHEM",
                                         java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      columns[7] = new SqlColumn(null, 7, "TYPE_NAME",
                                         java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      columns[8] = new SqlColumn(null, 8, "SELF_REFERENCING_COL_NAME",
                                         java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      columns[9] = new SqlColumn(null, 9, "REF_GENERATION",
                                         java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      break;

    case 81:
      columns = new SqlColumn [4];
      columns[0] = new SqlColumn(null, 0, "TABLE_SCHEM",
              java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      columns[1] = new SqlColumn(null, 1, "TABLE_CATALOG",
              java.sql.Types.VARCHAR, 1, 128, 0,0,catalog);
      columns[2] = new SqlColumn(null, 2, "EXTERNAL_STATUS",
              java.sql.Types.VARCHAR,0,128,
              0,0,catalog);
      columns[3] = new SqlColumn(null, 3, "TOTAL_STATUS",
              java.sql.Types.VARCHAR,1,254,
              0,0,catalog);
      break;

    case 41:
      columns = new SqlColumn[8];
      columns[0] = new SqlColumn(null, 0, "SCOPE",
                                 java.sql.Types.SMALLINT, 1, 6, 0,0,catalog);
      columns[1] = new SqlColumn(null, 1, "COLUMN_NAME",
                                 java.sql.Types.VARCHAR, 0, 128, 0,0,catalog);
      columns[2] = new SqlColumn(null, 2, "DATA_TYPE",
                                 java.sql.Types.SMALLINT, 0, 6, 0,0,catalog);
      columns[3] = new SqlColumn(null, 3, "TYPE_NAME",
                                 java.sql.Types.VARCHAR, 0, 128, 0,0,catalog);
      columns[4] = new SqlColumn(null, 4, "COLUMN_SIZE",
                                 java.sql.Types.INTEGER, 1, 11, 0,0,catalog);
      columns[5] = new SqlColumn(null, 5, "BUFFER_LENGTH",
                                 java.sql.Types.INTEGER, 1, 11, 0,0,catalog);
      columns[6] = new SqlColumn(null, 6, "DECIMAL_DIGITS",
                                 java.sql.Types.SMALLINT, 0, 6, 0,0,catalog);
      columns[7] = new SqlColumn(null, 7, "PSEUDO_COLUMN",
                                 java.sql.Types.SMALLINT, 0, 6, 0,0,catalog);
      break;

    case 31:
      columns = new SqlColumn[18];
      columns[0] = new SqlColumn(null, 0, "TABLE_CAT",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[1] = new SqlColumn(null, 1, "TABLE_SCHEM",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[2] = new SqlColumn(null, 2, "TABLE_NAME",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[3] = new SqlColumn(null, 3, "COLUMN_NAME",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[4] = new SqlColumn(null, 4, "DATA_TYPE",
                                         java.sql.Types.SMALLINT, 0, 6, 0, 0,catalog);
      columns[5] = new SqlColumn(null, 5, "TYPE_NAME",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[6] = new SqlColumn(null, 6, "COLUMN_SIZE",
                                         java.sql.Types.INTEGER, 1, 11, 0, 0,catalog);
      columns[7] = new SqlColumn(null, 7, "BUFFER_LENGTH",
                                         java.sql.Types.INTEGER, 1, 11, 0, 0,catalog);
      columns[8] = new SqlColumn(null, 8, "DECIMAL_DIGITS",
                                         java.sql.Types.SMALLINT, 1, 6, 0, 0,catalog);
      columns[9] = new SqlColumn(null, 9, "NUM_PREC_RADIX",
                                         java.sql.Types.SMALLINT, 1, 6, 0, 0,catalog);
      columns[10] = new SqlColumn(null, 10, "NULLABLE",
                                          java.sql.Types.SMALLINT, 0, 6, 0, 0,catalog);
      columns[11] = new SqlColumn(null, 11, "REMARKS",
                                          java.sql.Types.VARCHAR, 1, 254, 0, 0,catalog);
      columns[12] = new SqlColumn(null, 12, "COLUMN_DEF",
                                          java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[13] = new SqlColumn(null, 13, "SQL_DATA_TYPE",
                                          java.sql.Types.SMALLINT, 0, 6, 0, 0,catalog);
      columns[14] = new SqlColumn(null, 14, "SQL_DATETIME_SUB",
                                          java.sql.Types.SMALLINT, 1, 6, 0, 0,catalog);
      columns[15] = new SqlColumn(null, 15, "CHAR_OCTET_LENGTH",
                                          java.sql.Types.INTEGER, 1, 11, 0, 0,catalog);
      columns[16] = new SqlColumn(null, 16, "ORDINAL_POSITION",
                                          java.sql.Types.INTEGER, 0, 11, 0, 0,catalog);
      columns[17] = new SqlColumn(null, 17, "IS_NULLABLE",
                                          java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);

      break;

    case 32:
      columns = new SqlColumn[8];

      columns[0] = new SqlColumn(null, 0, "TABLE_CAT",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[1] = new SqlColumn(null, 1, "TABLE_SCHEM",
                                         java.sql.Types.VARCHAR, 1, 128, 0, 0,catalog);
      columns[2] = new SqlColumn(null, 2, "TABLE_NAME",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[3] = new SqlColumn(null, 3, "COLUMN_NAME",
                                         java.sql.Types.VARCHAR, 0, 128, 0, 0,catalog);
      columns[4] = new SqlColumn(null, 4, "GRANTOR",
                                         java.sql.Types.VARCHAR, 1, 64, 0, 0,catalog);
      columns[5] = new SqlColumn(null, 5, "GRANTEE",
                                         java.sql.Types.VARCHAR, 0, 64, 0, 0,catalog);
      columns[6] = new SqlColumn(null, 6, "PRIVILEGE",
                                         java.sql.Types.VARCHAR, 0, 64, 0, 0,catalog);
      columns[7] = new SqlColumn(null, 7, "IS_GRANTABLE",
                                         java.sql.Types.VARCHAR, 1, 3, 0, 0,catalog);
      break;
    }
    return columns;
  }
}
