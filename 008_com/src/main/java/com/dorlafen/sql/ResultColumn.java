/*
 * Describes one result-set column: its label (the Column value read by asString), its own name,
 * its source table, whether it is shown table-qualified, and catalog and type details. writeTo
 * turns it into bytes, and the byte-array constructor rebuilds it after ObjectCodec.tryRead has
 * consumed tag 72. A Java serialization form keeps the same field order. buildIndex gives a whole
 * column array its lookup keys, setting qualified flags where names clash. createMetaColumns
 * returns fixed column layouts for metadata results chosen by an id.
 */
package com.dorlafen.sql;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.NextByteSource;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.StringAppender;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.ConnectionInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ResultColumn extends Column implements NextByteSource, SqlCallback, StringAppender, Serializable {
  private String catalogName = null;
  private QualifiedName table;
  private String name = null;
  /**
   * When true, toString prefixes the table's display name; buildIndex sets it for columns whose
   * label or name clashes with a column of another table.
   */
  private boolean qualified = false;
  /**
   * Filled lazily by getTypeName and absent from both serialized forms, so a rebuilt column
   * computes it again.
   */
  private String typeName;
  private static final long SERIAL_VERSION = 42L;
  
  // Type tag of this class in the binary codec.
  @Override
  public byte nextByte() { return 72; }
  
  public final void setCatalogName(String catalogName) {
    this.catalogName = catalogName;
  }
  
  public final String getCatalogName() {
    return this.catalogName;
  }
  
  /**
   * setName runs before the other setters and also sets the label when none is set yet, so the
   * name doubles as the label.
   */
  public ResultColumn(QualifiedName table, int columnIndex, String name, int sqlType, int nullable, int precision, int scale, int decimalDigits, String catalogName) {
    this.table = table;
    setColumnIndex(columnIndex);
    setName(name);
    setSqlType(sqlType);
    setNullable(nullable);
    setPrecision(precision);
    setScale(scale);
    setDecimalDigits(decimalDigits);
    setCatalogName(catalogName);
  }
  
  /**
   * copyFrom runs first so the given table, index and name override what it copied; setName
   * replaces the label only if the copy left it null.
   */
  public ResultColumn(QualifiedName table, int columnIndex, String name, Column column) {
    copyFrom(column);
    this.table = table;
    setColumnIndex(columnIndex);
    setName(name);
  }
  
  public ResultColumn() {}
  
  /**
   * Reads in exactly the order writeTo writes, starting just after the tag; the int that writeTo
   * takes from size() is read back through setSqlType.
   */
  public ResultColumn(byte[] dst, MutableInt cur) throws SQLException {
    setColumnIndex(BinaryBuffer.decodeInt(dst, cur));
    this.table = (QualifiedName)ValueCodec.readValue(dst, cur);
    setValue(BinaryBuffer.readString(dst, cur));
    this.name = BinaryBuffer.readString(dst, cur);
    this.qualified = BinaryBuffer.readBoolean(dst, cur);
    setNullable(BinaryBuffer.decodeInt(dst, cur));
    setSqlType(BinaryBuffer.decodeInt(dst, cur));
    setPrecision(BinaryBuffer.decodeInt(dst, cur));
    setScale(BinaryBuffer.decodeInt(dst, cur));
    setDecimalDigits(BinaryBuffer.decodeInt(dst, cur));
    setCatalogName(BinaryBuffer.readString(dst, cur));
    setAutoIncrement(BinaryBuffer.readBoolean(dst, cur));
    if (BinaryBuffer.readBoolean(dst, cur))
      setDefaultValue(ValueCodec.readValue(dst, cur)); 
    setPrimaryKey(BinaryBuffer.readBoolean(dst, cur));
    setUnsigned(BinaryBuffer.readBoolean(dst, cur));
    setArray(BinaryBuffer.readBoolean(dst, cur));
  }
  
  @Override
  public void writeTo(BinaryBuffer buffer) throws SQLException {
    // The tag goes first so the reader can pick the decoder before any field.
    buffer.putByte((byte)72);
    buffer.writeCompactInt(getColumnIndex());
    if (this.table == null) {
      ValueCodec.writeValue(buffer, (Object)null);
    } else {
      ValueCodec.writeValue(buffer, this.table.clone());
    } 
    BinaryBuffer.writeString(buffer, asString());
    BinaryBuffer.writeString(buffer, this.name);
    buffer.writeBoolean(this.qualified);
    buffer.writeCompactInt(getNullable());
    buffer.writeCompactInt(size());
    buffer.writeCompactInt(getPrecision());
    buffer.writeCompactInt(getScale());
    buffer.writeCompactInt(getDecimalDigits());
    BinaryBuffer.writeString(buffer, getCatalogName());
    buffer.writeBoolean(isAutoIncrement());
    // The flag precedes the default value so the reader knows whether one follows; an unset
    // default writes nothing more.
    buffer.writeBoolean(isDefaultValueSet());
    if (isDefaultValueSet())
      ValueCodec.writeValue(buffer, getDefaultValue()); 
    buffer.writeBoolean(isPrimaryKey());
    buffer.writeBoolean(isUnsigned());
    buffer.writeBoolean(isArray());
  }
  
  @Override
  public void copyFrom(Column src) {
    super.copyFrom(src);
    if (src instanceof ResultColumn) {
      ResultColumn other = (ResultColumn)src;
      this.catalogName = other.catalogName;
      this.table = other.table;
      this.name = other.name;
    } 
  }
  
  /**
   * Each element is a fresh ResultColumn filled by copyFrom, so copies share table references with
   * the originals and start with qualified false.
   */
  public static ResultColumn[] copyArray(ResultColumn[] src) {
    ResultColumn[] dst = new ResultColumn[src.length];
    for (int i = 0; i < src.length; i++) {
      dst[i] = new ResultColumn();
      dst[i].copyFrom(src[i]);
    } 
    return dst;
  }
  
  public QualifiedName getTable() {
    return this.table;
  }
  
  /**
   * These five accessors return null without a table; otherwise each returns one part of the
   * QualifiedName, here getName, then getAlias, getCatalog, getDisplayName and getSchema in turn.
   */
  public String getTableCatalog() {
    return (this.table == null) ? null : this.table.getName();
  }
  
  public String getOwnerName() {
    return (this.table == null) ? null : this.table.getAlias();
  }
  
  public String getScopeName() {
    return (this.table == null) ? null : this.table.getCatalog();
  }
  
  public String getSchemaName() {
    return (this.table == null) ? null : this.table.getDisplayName();
  }
  
  public String getTypeOwner() {
    return (this.table == null) ? null : this.table.getSchema();
  }
  
  /**
   * Sets only the label, to cn.joinAll(); the name is unchanged.
   */
  public void setNameFrom(CompoundName cn) throws SQLException {
    setValue(cn.joinAll());
  }
  
  public String getName() {
    // Never returns null, which buildIndex relies on when it compares names with equalsIgnoreCase.
    return (this.name == null) ? "" : this.name;
  }
  
  public void setName(String name) {
    // The label is set only while still null, so the first name given becomes the label and later
    // calls change only the name.
    if (asString() == null)
      setValue(name); 
    this.name = name;
  }
  
  public void setQualified(boolean b) {
    this.qualified = b;
  }
  
  public boolean isQualified() {
    return this.qualified;
  }
  
  /**
   * Same effect as setQualified.
   */
  public void setQualifiedFlag(boolean b) {
    this.qualified = b;
  }
  
  @Override
  public boolean isHidden() {
    // Hidden when Column says so, when there is no table or its name is empty, or when the index
    // is negative.
    return (super.isHidden() || 
      getTableCatalog() == null || 
      getTableCatalog().length() == 0 || 
      getColumnIndex() < 0);
  }
  
  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }
  
  public String getTypeName() {
    // Computed from size() on first use and cached; setTypeName(null) makes the next call compute
    // it again.
    if (this.typeName == null)
      this.typeName = SqlTypeUtil.getJavaClassName(size()); 
    return this.typeName;
  }
  
  /**
   * Same fields and order as writeTo but without a tag, using writeInt for numbers and writeObject
   * for strings, the table and the default value; readObject must read them in exactly this order.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(getColumnIndex());
    if (this.table == null) {
      out.writeObject(null);
    } else {
      out.writeObject(this.table.clone());
    } 
    out.writeObject(asString());
    out.writeObject(this.name);
    out.writeBoolean(this.qualified);
    out.writeInt(getNullable());
    out.writeInt(size());
    out.writeInt(getPrecision());
    out.writeInt(getScale());
    out.writeInt(getDecimalDigits());
    out.writeObject(getCatalogName());
    out.writeBoolean(isAutoIncrement());
    out.writeBoolean(isDefaultValueSet());
    if (isDefaultValueSet())
      out.writeObject(getDefaultValue()); 
    out.writeBoolean(isPrimaryKey());
    out.writeBoolean(isUnsigned());
    out.writeBoolean(isArray());
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    setColumnIndex(in.readInt());
    this.table = (QualifiedName)in.readObject();
    setValue((String)in.readObject());
    this.name = (String)in.readObject();
    this.qualified = in.readBoolean();
    setNullable(in.readInt());
    // Receives the int that writeObject took from size().
    setSqlType(in.readInt());
    setPrecision(in.readInt());
    setScale(in.readInt());
    setDecimalDigits(in.readInt());
    setCatalogName((String)in.readObject());
    setAutoIncrement(in.readBoolean());
    if (in.readBoolean())
      setDefaultValue(in.readObject()); 
    setPrimaryKey(in.readBoolean());
    setUnsigned(in.readBoolean());
    setArray(in.readBoolean());
  }
  
  @Override
  public String toString() {
    return getQualifiedName();
  }
  
  /**
   * For example, table display name ORDERS, name ID and qualified set give ORDERS.ID; without a
   * table or the flag the result is just the name, which may be null.
   */
  protected String getQualifiedName() {
    if (this.table != null && isQualified())
      return this.table.getDisplayName() + "." + this.name; 
    return this.name;
  }
  
  @Override
  public StringBuffer appendTo(StringBuffer buff) {
    // The dot is appended whenever a table is set, even if its display name is null.
    if (this.table != null) {
      String str = this.table.getDisplayName();
      if (str != null)
        buff.append(str.toLowerCase()); 
      buff.append('.');
    } 
    // The index is appended as one char whose code is the index, not as digits: index 2 on a table
    // shown as Orders gives orders. followed by the char with code 2.
    return buff.append((char)getColumnIndex());
  }
  
  // Maps labels, names and table-qualified names to column indexes; columns whose labels clash are marked qualified.
  public static final ObjectIntHashMap buildIndex(ResultColumn[] columns) {
    ObjectIntHashMap ObjectIntHashMap = new ObjectIntHashMap(columns.length << 4, true);
    // Example: columns 0 and 1 both labelled and named ID, from different tables with aliases a
    // and b. Column 0 adds ID and a.ID; column 1 finds ID at 0, marks both qualified, puts ID back
    // to 0 and adds b.ID; the final loop then adds each table's display name plus .ID.
    for (int i = 0; i < columns.length; i++) {
      ResultColumn column = columns[i];
      if (column != null) {
        boolean firstOcc = true;
        // put is treated as returning the index already stored under the key, or a negative value
        // when the key is new.
        int index = ObjectIntHashMap.put(column.asString(), i);
        if (index >= 0) {
          ResultColumn old = columns[index];
          if (column != old)
            if (column.getTable() == old.getTable()) {
              firstOcc = false;
            } else {
              if (old.getName().equalsIgnoreCase(column.asString()) && 
                old.getName().equalsIgnoreCase(column.getName()))
                old.setQualified(true); 
              column.setQualified(true);
            }  
          // Puts the earlier index back, so a bare label resolves to its first column.
          ObjectIntHashMap.put(column.asString(), index);
        } else if (column.isQualified()) {
          // A qualified column with a new label is replaced in the array by its clone, with the
          // name set again, and the rest of the loop works on that replacement.
          columns[i] = (ResultColumn)column.clone();
          columns[i].setName(column.getName());
          column = columns[i];
        } 
        if (firstOcc)
          if (column.getOwnerName() != null) {
            ObjectIntHashMap.put(column.getOwnerName() + "." + column.asString(), i);
          } else if (column.getTableCatalog() != null) {
            ObjectIntHashMap.put(column.getTableCatalog() + "." + column.asString(), i);
          }  
        // Name keys are added only when the name differs from the label, ignoring case.
        boolean usedBefore = !column.getName().equalsIgnoreCase(column.asString());
        if (usedBefore) {
          firstOcc = true;
          // Unlike the label case, the earlier index is not put back, so this name now points to
          // the current column.
          index = ObjectIntHashMap.put(column.getName(), i);
          if (index >= 0) {
            ResultColumn old = columns[index];
            if (column == old) {
              firstOcc = false;
              column.setQualified(false);
            } else if (column.getTable() == old.getTable()) {
              firstOcc = false;
            } else {
              if (old.getName().equalsIgnoreCase(column.getName()))
                old.setQualified(true); 
              column.setQualified(true);
            } 
          } else {
            // A name seen for the first time clears the flag.
            column.setQualified(false);
          } 
          if (firstOcc)
            if (column.getOwnerName() != null) {
              ObjectIntHashMap.put(column.getOwnerName() + "." + column.getName(), i);
            } else if (column.getTableCatalog() != null) {
              ObjectIntHashMap.put(column.getTableCatalog() + "." + column.getName(), i);
            }  
        } 
      } 
    } 
    // Every column is also reachable by its toString form, the display-qualified name for
    // qualified columns; this loop and the next expect no null elements.
    for (int j = 0; j < columns.length; j++)
      ObjectIntHashMap.put(columns[j].toString(), j); 
    for (int k = 0; k < columns.length; k++) {
      // This comparison is case-sensitive and runs in array order, so a name shared by several
      // columns ends up mapped to the last one.
      if (!(columns[k].getName()).equals(columns[k].asString()))
        ObjectIntHashMap.put(columns[k].getName(), k); 
    } 
    return ObjectIntHashMap;
  }
  
  /**
   * Every column gets a null table and cat as its catalog name; info is read only for id 21, and
   * an unknown id returns null.
   */
  public static ResultColumn[] createMetaColumns(int id, ConnectionInfo info, String cat) throws SQLException {
    ResultColumn[] columns = null;
    switch (id) {
      case 1:
        columns = new ResultColumn[2];
        columns[0] = new ResultColumn(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, cat);
        break;
      case 81:
        columns = new ResultColumn[4];
        columns[0] = new ResultColumn(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, cat);
        columns[2] = new ResultColumn(null, 2, "EXTERNAL_STATUS", 12, 0, 128, 0, 0, cat);
        columns[3] = new ResultColumn(null, 3, "TOTAL_STATUS", 12, 1, 254, 0, 0, cat);
        break;
      case 21:
        // dbType decides only the array length and what goes in slot 10; slots 0 to 9 are filled
        // after this switch for every dbType.
        switch (info.dbType) {
          case 3:
          case 4:
          case 5:
          case 6:
            columns = new ResultColumn[11];
            columns[10] = new ResultColumn(null, 10, "_CSV_Separator", 12, 1, 16, 0, 0, cat);
            break;
          case 11:
          case 12:
            columns = new ResultColumn[11];
            columns[10] = new ResultColumn(null, 10, "ORDINAL_POSITION", 4, 0, 11, 0, 0, cat);
            break;
          default:
            columns = new ResultColumn[10];
            break;
        } 
        columns[0] = new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[2] = new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat);
        columns[3] = new ResultColumn(null, 3, "TABLE_TYPE", 12, 0, 128, 0, 0, cat);
        columns[4] = new ResultColumn(null, 4, "REMARKS", 12, 1, 254, 0, 0, cat);
        columns[5] = new ResultColumn(null, 5, "TYPE_CAT", 12, 1, 128, 0, 0, cat);
        columns[6] = new ResultColumn(null, 6, "TYPE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[7] = new ResultColumn(null, 7, "TYPE_NAME", 12, 1, 128, 0, 0, cat);
        columns[8] = new ResultColumn(null, 8, "SELF_REFERENCING_COL_NAME", 12, 1, 128, 0, 0, cat);
        columns[9] = new ResultColumn(null, 9, "REF_GENERATION", 12, 1, 128, 0, 0, cat);
        break;
      case 41:
        columns = new ResultColumn[8];
        columns[0] = new ResultColumn(null, 0, "SCOPE", 5, 1, 6, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, cat);
        columns[2] = new ResultColumn(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, cat);
        columns[3] = new ResultColumn(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, cat);
        columns[4] = new ResultColumn(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, cat);
        columns[5] = new ResultColumn(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, cat);
        columns[6] = new ResultColumn(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, cat);
        columns[7] = new ResultColumn(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, cat);
        break;
      case 31:
        columns = new ResultColumn[18];
        columns[0] = new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[2] = new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat);
        columns[3] = new ResultColumn(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, cat);
        columns[4] = new ResultColumn(null, 4, "DATA_TYPE", 5, 0, 6, 0, 0, cat);
        columns[5] = new ResultColumn(null, 5, "TYPE_NAME", 12, 0, 128, 0, 0, cat);
        columns[6] = new ResultColumn(null, 6, "COLUMN_SIZE", 4, 1, 11, 0, 0, cat);
        columns[7] = new ResultColumn(null, 7, "BUFFER_LENGTH", 4, 1, 11, 0, 0, cat);
        columns[8] = new ResultColumn(null, 8, "DECIMAL_DIGITS", 5, 1, 6, 0, 0, cat);
        columns[9] = new ResultColumn(null, 9, "NUM_PREC_RADIX", 5, 1, 6, 0, 0, cat);
        columns[10] = new ResultColumn(null, 10, "NULLABLE", 5, 0, 6, 0, 0, cat);
        columns[11] = new ResultColumn(null, 11, "REMARKS", 12, 1, 254, 0, 0, cat);
        columns[12] = new ResultColumn(null, 12, "COLUMN_DEF", 12, 1, 128, 0, 0, cat);
        columns[13] = new ResultColumn(null, 13, "SQL_DATA_TYPE", 5, 0, 6, 0, 0, cat);
        columns[14] = new ResultColumn(null, 14, "SQL_DATETIME_SUB", 5, 1, 6, 0, 0, cat);
        columns[15] = new ResultColumn(null, 15, "CHAR_OCTET_LENGTH", 4, 1, 11, 0, 0, cat);
        columns[16] = new ResultColumn(null, 16, "ORDINAL_POSITION", 4, 0, 11, 0, 0, cat);
        columns[17] = new ResultColumn(null, 17, "IS_NULLABLE", 12, 1, 128, 0, 0, cat);
        break;
      case 22:
        columns = new ResultColumn[7];
        columns[0] = new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[2] = new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat);
        columns[3] = new ResultColumn(null, 3, "GRANTOR", 12, 1, 128, 0, 0, cat);
        columns[4] = new ResultColumn(null, 4, "GRANTEE", 12, 0, 254, 0, 0, cat);
        columns[5] = new ResultColumn(null, 5, "PRIVILEGE", 12, 0, 128, 0, 0, cat);
        columns[6] = new ResultColumn(null, 6, "IS_GRANTABLE", 12, 1, 128, 0, 0, cat);
        break;
      case 32:
        columns = new ResultColumn[8];
        columns[0] = new ResultColumn(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat);
        columns[1] = new ResultColumn(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
        columns[2] = new ResultColumn(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat);
        columns[3] = new ResultColumn(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, cat);
        columns[4] = new ResultColumn(null, 4, "GRANTOR", 12, 1, 64, 0, 0, cat);
        columns[5] = new ResultColumn(null, 5, "GRANTEE", 12, 0, 64, 0, 0, cat);
        columns[6] = new ResultColumn(null, 6, "PRIVILEGE", 12, 0, 64, 0, 0, cat);
        columns[7] = new ResultColumn(null, 7, "IS_GRANTABLE", 12, 1, 3, 0, 0, cat);
        break;
    } 
    return columns;
  }
}
