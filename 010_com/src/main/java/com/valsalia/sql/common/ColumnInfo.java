/*
 * Describes one result or table column. On top of the inherited type, size and nullability data it
 * keeps a raw text name, a column name that can change, an optional StatementInfo that supplies
 * the table, schema, catalog and qualifier names, and a qualified flag that decides whether
 * toString adds the qualifier. buildLookup walks an array of these columns and fills a
 * name-to-index map. When it finds a name shared across tables it sets qualified flags, which
 * change toString and so the labels ColumnMetaData reports. createMetaDataColumns builds fixed
 * layouts with no table, and custom serialization writes and reads the fields in one fixed order.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.HashKeySource;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.msg.MessageContext;
import com.valsalia.sql.StatementInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ColumnInfo extends com.valsalia.sql.Column implements HashKeySource, Serializable, ParameterHandler
{
  private String originalName = null;
  /**
   * Source of the table, schema, catalog, qualifier and owner names. It is null for the columns
   * createMetaDataColumns builds, which makes every name getter return null and isRequired return
   * true.
   */
  private StatementInfo table;
  private String columnName = null;
  /**
   * Only getQualifiedName reads this flag. buildLookup sets it when a column from another table
   * shares a name.
   */
  private boolean qualified = false;
  /**
   * Filled lazily by getClassName. Neither copyFrom nor serialization carries it, so copies and
   * deserialized columns recompute it from the SQL type.
   */
  private String className;
  private static final long SERIAL_TAG = 42L;
  
  public final void setOriginalName(String originalName)
  {
    this.originalName = originalName;
  }
  
  public final String getOriginalName() {
    return this.originalName;
  }
  
  public ColumnInfo(StatementInfo table, int ordinal, String name, int sqlType, int nullability, int precision, int scale, int auxValue, String originalName) {
    this.table = table;
    setOrdinal(ordinal);
    setColumnName(name);
    setSqlType(sqlType);
    setNullability(nullability);
    setPrecision(precision);
    setScale(scale);
    setAuxValue(auxValue);
    setOriginalName(originalName);
  }
  
  /**
   * Starts from every field of source, then overrides the table, ordinal and column name. Because
   * setColumnName writes the raw text only while getText() is null, any text taken over from
   * source is kept.
   */
  public ColumnInfo(StatementInfo table, int ordinal, String name, com.valsalia.sql.Column source) {
    copyFrom(source);
    this.table = table;
    setOrdinal(ordinal);
    setColumnName(name);
  }
  
  public ColumnInfo() {}
  
  /**
   * The table reference is assigned, not cloned, so copies share it. qualified and className are
   * not copied, so a fresh copy from copyColumns starts unqualified.
   */
  @Override
  public void copyFrom(com.valsalia.sql.Column source)
  {
    super.copyFrom(source);
    if ((source instanceof ColumnInfo)) {
      ColumnInfo other = (ColumnInfo)source;
      this.originalName = other.originalName;
      this.table = other.table;
      this.columnName = other.columnName;
    }
  }
  
  /**
   * Each slot gets a new ColumnInfo filled through copyFrom, so every copy has qualified false
   * whatever the source had.
   */
  public static ColumnInfo[] copyColumns(ColumnInfo[] source) {
    ColumnInfo[] copies = new ColumnInfo[source.length];
    for (int i = 0; i < source.length; i++) {
      copies[i] = new ColumnInfo();
      copies[i].copyFrom(source[i]);
    }
    return copies;
  }
  
  public StatementInfo getTable() {
    return this.table;
  }
  
  public String getTableName() {
    return this.table == null ? null : this.table.getTableName();
  }
  
  public String getSchemaName()
  {
    return this.table == null ? null : this.table.getSchemaName();
  }
  
  public String getCatalogName()
  {
    return this.table == null ? null : this.table.getCatalogName();
  }
  
  public String getQualifierName()
  {
    return this.table == null ? null : this.table.getQualifierName();
  }
  
  public String getOwnerName()
  {
    return this.table == null ? null : this.table.getOwnerName();
  }
  
  /**
   * Replaces only the raw text with the reference's name; columnName is left alone.
   */
  public void populateFrom(ColumnRef ref) throws SQLException {
    setRawValue(ref.getName());
  }
  
  public String getColumnName() {
    return this.columnName;
  }
  
  /**
   * The raw text is set only while getText() is null, so text keeps the first name while
   * columnName follows every call. For example, setColumnName("a") then setColumnName("b") leaves
   * text "a" and columnName "b".
   */
  public void setColumnName(String name) {
    if (getText() == null) {
      setRawValue(name);
    }
    this.columnName = name;
  }
  
  public void setQualified(boolean qualified) {
    this.qualified = qualified;
  }
  
  public boolean isQualified() {
    return this.qualified;
  }
  
  public void setQualifiedFlag(boolean qualified) {
    this.qualified = qualified;
  }
  
  /**
   * Adds three cases to the inherited rule: a null table name, an empty table name or a negative
   * ordinal. ColumnMetaData.isReadOnly returns this value.
   */
  @Override
  public boolean isRequired()
  {
    return (super.isRequired()) || (getTableName() == null) || (getTableName().length() == 0) || (getOrdinal() < 0);
  }
  
  public void setClassName(String className) {
    this.className = className;
  }
  
  /**
   * The name is derived from the SQL type on the first call and cached. A later setSqlType does
   * not refresh it unless setClassName(null) clears the cache first.
   */
  public String getClassName() {
    if (this.className == null) {
      this.className = ValueConverter.getClassNameForType(getSqlType());
    }
    return this.className;
  }
  
  /**
   * Fields are written in a fixed order, and readObject must read them back one for one, so a
   * field added or moved here needs the same change there. The table is written as a clone, and
   * the default value follows only a true assigned flag.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(getOrdinal());
    if (this.table == null) {
      out.writeObject(null);
    } else {
      out.writeObject(this.table.clone());
    }
    out.writeObject(getText());
    out.writeObject(this.columnName);
    out.writeBoolean(this.qualified);
    out.writeInt(getNullability());
    out.writeInt(getSqlType());
    out.writeInt(getPrecision());
    out.writeInt(getScale());
    out.writeInt(getAuxValue());
    out.writeObject(getOriginalName());
    out.writeBoolean(isAutoIncrement());
    out.writeBoolean(isAssigned());
    if (isAssigned()) {
      out.writeObject(getDefaultValue());
    }
    out.writeBoolean(isPrimaryKey());
    out.writeBoolean(isUnique());
    out.writeBoolean(isVirtual());
  }
  
  /**
   * Reads in writeObject's order. The assigned flag is never set directly; it only decides whether
   * a default value is read and passed to setDefaultValue.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    setOrdinal(in.readInt());
    this.table = ((StatementInfo)in.readObject());
    setRawValue((String)in.readObject());
    this.columnName = ((String)in.readObject());
    this.qualified = in.readBoolean();
    setNullability(in.readInt());
    setSqlType(in.readInt());
    setPrecision(in.readInt());
    setScale(in.readInt());
    setAuxValue(in.readInt());
    setOriginalName((String)in.readObject());
    setAutoIncrement(in.readBoolean());
    if (in.readBoolean()) {
      setDefaultValue(in.readObject());
    }
    setPrimaryKey(in.readBoolean());
    setUnique(in.readBoolean());
    setVirtual(in.readBoolean());
  }
  
  @Override
  public String toString() {
    return getQualifiedName();
  }
  
  /**
   * With table qualifier "t1", column name "id" and qualified true, the result is "t1.id". Without
   * a table, or when unqualified, it is just "id".
   */
  protected String getQualifiedName() {
    String str = this.columnName;
    if ((this.table != null) && (this.qualified)) {
      str = this.table.getQualifierName() + "." + str;
    }
    return str;
  }
  
  @Override
  public int hashCode() {
    return appendKey(new StringBuffer()).toString().hashCode();
  }
  
  /**
   * The key is the lowercased qualifier plus '.', then the ordinal cast to one char, which keeps
   * its low 16 bits. For qualifier "Orders" and ordinal 3 the key is "orders." followed by char 3.
   * Without a table only that char remains, so hashCode of tableless columns depends on the
   * ordinal alone.
   */
  @Override
  public StringBuffer appendKey(StringBuffer buffer) {
    if (this.table != null) {
      buffer.append(this.table.getQualifierName().toLowerCase());
      buffer.append('.');
    }
    return buffer.append((char)getOrdinal());
  }
  
  /**
   * Maps names to array indexes, adding table- or schema-prefixed keys, and as a side effect sets
   * the qualified flags of colliding columns and may replace array slots with clones. Null slots
   * are skipped. Two final passes add each column's toString form and its differing column name,
   * and these overwrite earlier entries. For example, with "id" from table A at 0 and "id" from
   * table B at 1: "id" stays at 0, both become qualified, "A.id" maps to 0 and "B.id" to 1, each
   * prefixed by its schema instead when one is set.
   */
  public static ObjectIntHashMap buildLookup(ColumnInfo[] columns) {
    ObjectIntHashMap lookup = new ObjectIntHashMap(columns.length << 4, true);
    for (int i = 0; i < columns.length; i++) {
      ColumnInfo column = columns[i];
      if (column != null) {
        // put returns the index stored earlier under the key; the code treats a negative result as
        // no earlier entry.
        int previousIndex = lookup.put(column.getText(), i);
        int addQualified = 1;
        // For the same object nothing changes, and for the same table only the prefixed key is
        // skipped. For a different table both columns are marked qualified, but the earlier one
        // only when its column name matches this column's text and column name.
        if (previousIndex >= 0) {
          ColumnInfo previous = columns[previousIndex];
          if (column != previous) {
            if (column.getTable() == previous.getTable()) {
              addQualified = 0;
            } else {
              if (previous.getColumnName().equalsIgnoreCase(column.getText())) {
                if (previous.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                  previous.setQualified(true);
                }
              }
              column.setQualified(true);
            }
          }
          // Puts the earlier index back, so the first column with a given text keeps the bare key.
          lookup.put(column.getText(), previousIndex);
        } else if (column.qualified) {
          columns[i] = ((ColumnInfo)column.clone());
          columns[i].setColumnName(column.getColumnName());
          column = columns[i];
        }
        // The prefix is the schema name when there is one, else the table name. Tableless columns
        // get no prefixed key.
        if (addQualified != 0) {
          if (column.getSchemaName() != null) {
            lookup.put(column.getSchemaName() + "." + column.getText(), i);
          } else if (column.getTableName() != null) {
            lookup.put(column.getTableName() + "." + column.getText(), i);
          }
        }
        // The column name gets the same treatment as the text, but the earlier index is not
        // restored, so the later column wins the bare column-name key. A name that is free, or
        // owned by this same column, clears the qualified flag.
        if (!column.getColumnName().equalsIgnoreCase(column.getText())) {
          previousIndex = lookup.put(column.getColumnName(), i);
          addQualified = 1;
          if (previousIndex >= 0) {
            ColumnInfo previous = columns[previousIndex];
            if (column == previous) {
              addQualified = 0;
              column.setQualified(false);
            } else if (column.getTable() == previous.getTable()) {
              addQualified = 0;
            } else {
              if (previous.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                previous.setQualified(true);
              }
              column.setQualified(true);
            }
          } else {
            column.setQualified(false);
          }
          if (addQualified != 0) {
            if (column.getSchemaName() != null) {
              lookup.put(column.getSchemaName() + "." + column.getColumnName(), i);
            } else if (column.getTableName() != null) {
              lookup.put(column.getTableName() + "." + column.getColumnName(), i);
            }
          }
        }
      }
    }
    // Keys of qualified columns are like "t1.id", and unqualified ones repeat the bare name, so
    // the last such column wins that key.
    for (int i = 0; i < columns.length; i++) {
      if (columns[i] != null)
        lookup.put(columns[i].toString(), i);
    }
    // This check is case-sensitive, unlike the equalsIgnoreCase test above, so a name that differs
    // from the text only in case is also put here.
    for (int i = 0; i < columns.length; i++) {
      if ((columns[i] != null) && !columns[i].getColumnName().equals(columns[i].getText()))
        lookup.put(columns[i].getColumnName(), i);
    }
    return lookup;
  }
  
  /**
   * Builds a fixed list of tableless columns for the given kind, with ordinals matching the array
   * positions. Any kind not listed returns null. Each column's table is null, so isRequired holds
   * for all of them and ColumnMetaData reports them read-only with empty table names.
   */
  public static ColumnInfo[] createMetaDataColumns(int kind, MessageContext context, String originalName)
    throws SQLException
  {
    ColumnInfo[] columns = null;
    switch (kind)
    {
    case 21:
      // At levels 11 and 12 the array gets an eleventh column, ORDINAL_POSITION, at index 10; at
      // other levels it stops at REF_GENERATION.
      if ((context.level != 12) && (context.level != 11)) {
        columns = new ColumnInfo[10];
      } else {
        columns = new ColumnInfo[11];
        columns[10] = new ColumnInfo(null, 10, "ORDINAL_POSITION", 4, 0, 11, 0, 0, originalName);
      }
      columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, originalName);
      columns[3] = new ColumnInfo(null, 3, "TABLE_TYPE", 12, 0, 128, 0, 0, originalName);
      columns[4] = new ColumnInfo(null, 4, "REMARKS", 12, 1, 254, 0, 0, originalName);
      columns[5] = new ColumnInfo(null, 5, "TYPE_CAT", 12, 1, 128, 0, 0, originalName);
      columns[6] = new ColumnInfo(null, 6, "TYPE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[7] = new ColumnInfo(null, 7, "TYPE_NAME", 12, 1, 128, 0, 0, originalName);
      columns[8] = new ColumnInfo(null, 8, "SELF_REFERENCING_COL_NAME", 12, 1, 128, 0, 0, originalName);
      columns[9] = new ColumnInfo(null, 9, "REF_GENERATION", 12, 1, 128, 0, 0, originalName);
      break;
    case 22:
      columns = new ColumnInfo[7];
      columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, originalName);
      columns[3] = new ColumnInfo(null, 3, "GRANTOR", 12, 1, 128, 0, 0, originalName);
      columns[4] = new ColumnInfo(null, 4, "GRANTEE", 12, 0, 254, 0, 0, originalName);
      columns[5] = new ColumnInfo(null, 5, "PRIVILEGE", 12, 0, 128, 0, 0, originalName);
      columns[6] = new ColumnInfo(null, 6, "IS_GRANTABLE", 12, 1, 128, 0, 0, originalName);
      break;
    case 1:
      columns = new ColumnInfo[2];
      columns[0] = new ColumnInfo(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, originalName);
      break;
    case 81:
      columns = new ColumnInfo[4];
      columns[0] = new ColumnInfo(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, originalName);
      columns[2] = new ColumnInfo(null, 2, "EXTERNAL_STATUS", 12, 0, 128, 0, 0, originalName);
      columns[3] = new ColumnInfo(null, 3, "TOTAL_STATUS", 12, 1, 254, 0, 0, originalName);
      break;
    case 41:
      columns = new ColumnInfo[8];
      columns[0] = new ColumnInfo(null, 0, "SCOPE", 5, 1, 6, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, originalName);
      columns[2] = new ColumnInfo(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, originalName);
      columns[3] = new ColumnInfo(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, originalName);
      columns[4] = new ColumnInfo(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, originalName);
      columns[5] = new ColumnInfo(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, originalName);
      columns[6] = new ColumnInfo(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, originalName);
      columns[7] = new ColumnInfo(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, originalName);
      break;
    case 31:
      columns = new ColumnInfo[18];
      columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, originalName);
      columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, originalName);
      columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 5, 0, 6, 0, 0, originalName);
      columns[5] = new ColumnInfo(null, 5, "TYPE_NAME", 12, 0, 128, 0, 0, originalName);
      columns[6] = new ColumnInfo(null, 6, "COLUMN_SIZE", 4, 1, 11, 0, 0, originalName);
      columns[7] = new ColumnInfo(null, 7, "BUFFER_LENGTH", 4, 1, 11, 0, 0, originalName);
      columns[8] = new ColumnInfo(null, 8, "DECIMAL_DIGITS", 5, 1, 6, 0, 0, originalName);
      columns[9] = new ColumnInfo(null, 9, "NUM_PREC_RADIX", 5, 1, 6, 0, 0, originalName);
      columns[10] = new ColumnInfo(null, 10, "NULLABLE", 5, 0, 6, 0, 0, originalName);
      columns[11] = new ColumnInfo(null, 11, "REMARKS", 12, 1, 254, 0, 0, originalName);
      columns[12] = new ColumnInfo(null, 12, "COLUMN_DEF", 12, 1, 128, 0, 0, originalName);
      columns[13] = new ColumnInfo(null, 13, "SQL_DATA_TYPE", 5, 0, 6, 0, 0, originalName);
      columns[14] = new ColumnInfo(null, 14, "SQL_DATETIME_SUB", 5, 1, 6, 0, 0, originalName);
      columns[15] = new ColumnInfo(null, 15, "CHAR_OCTET_LENGTH", 4, 1, 11, 0, 0, originalName);
      columns[16] = new ColumnInfo(null, 16, "ORDINAL_POSITION", 4, 0, 11, 0, 0, originalName);
      columns[17] = new ColumnInfo(null, 17, "IS_NULLABLE", 12, 1, 128, 0, 0, originalName);
      break;
    case 32:
      columns = new ColumnInfo[8];
      columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, originalName);
      columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, originalName);
      columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, originalName);
      columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, originalName);
      columns[4] = new ColumnInfo(null, 4, "GRANTOR", 12, 1, 64, 0, 0, originalName);
      columns[5] = new ColumnInfo(null, 5, "GRANTEE", 12, 0, 64, 0, 0, originalName);
      columns[6] = new ColumnInfo(null, 6, "PRIVILEGE", 12, 0, 64, 0, 0, originalName);
      columns[7] = new ColumnInfo(null, 7, "IS_GRANTABLE", 12, 1, 3, 0, 0, originalName);
    }
    return columns;
  }
}
