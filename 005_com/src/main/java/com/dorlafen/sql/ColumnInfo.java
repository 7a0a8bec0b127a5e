/*
 * Column metadata on top of DbValue, which keeps the column name as its string value along with
 * type, precision and similar attributes; this class adds the table reference, column label, alias
 * flag, catalog name and a lazily filled type description. Columns travel in two formats with the
 * same field order: execute and the byte-array constructor for the ByteBuilder encoding, and
 * writeObject and readObject for Java serialization. A field added to one writer must be added at
 * the same place in its reader. buildIndex turns an array of columns into a name-to-position map,
 * and forMetadata builds fixed column sets for metadata results.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteSupplier;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.StringAppendable;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.Writable;
import com.dorlafen.msg.ConnectionProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ColumnInfo extends DbValue implements ByteSupplier, Writable, StringAppendable, Serializable {
  private String catalogName = null;

  /**
   * Table the column belongs to; null for columns built by forMetadata, and every table-derived
   * getter then returns null.
   */
  private QualifiedName tableRef = null;
  /**
   * getColumnLabel turns a null label into an empty string, while toDisplayName returns it
   * unchanged.
   */
  private String columnLabel = null;
  /**
   * Set by buildIndex when the column's name or label clashes with a column of another table; it
   * makes toDisplayName prefix the table.
   */
  private boolean aliased = false;
  /**
   * Filled on first use by getTypeDescription and then cached.
   */
  private String typeDescription;
  private static final long VERSION = 42L;

  // Tag written ahead of a serialized column.
  public byte get2() { return 72; }

  public final void setCatalogName(String v) {
    this.catalogName = v;
  }

  public final String getCatalogName() {
    return this.catalogName;
  }

  /**
   * The second argument is stored as the cached hash, which also drives hashCode and isSearchable;
   * forMetadata passes each column's array index. addressLen goes to setRadix, and setColumnLabel
   * also sets the name when getString() is still null.
   */
  public ColumnInfo(QualifiedName tableRef, int hashCode, String columnLabel, int type, int nullable, int precision, int scale, int addressLen, String cat)
  {
    this.tableRef = tableRef;
    setCachedHash(hashCode);
    setColumnLabel(columnLabel);
    setType(type);
    setNullability(nullable);
    setPrecision(precision);
    setScale(scale);
    setRadix(addressLen);
    setCatalogName(cat);
  }

  /**
   * v is copied first because copying a ColumnInfo would overwrite the table reference and label;
   * the arguments set afterwards take precedence.
   */
  public ColumnInfo(QualifiedName tableRef, int hashCode, String columnLabel, DbValue v)
  {
    copyFrom(v);
    this.tableRef = tableRef;
    setCachedHash(hashCode);
    setColumnLabel(columnLabel);
  }

  public ColumnInfo()
  {
  }

  /**
   * Reads the fields in the order execute writes them, starting after the tag byte, which
   * readCustom has already consumed. pos is the position cell shared with the other readers, and
   * the object value is read only when the flag before it is true.
   */
  public ColumnInfo(byte[] buf, int[] pos)
    throws SQLException
  {
    setCachedHash(ByteBuilder.readNumber(buf, pos));
    this.tableRef = ((QualifiedName)ValueCodec.readBytes(buf, pos));
    setValue(ByteBuilder.readString(buf, pos));
    // Assigned directly rather than through setColumnLabel, so a null name read above stays null
    // instead of taking the label.
    this.columnLabel = ByteBuilder.readString(buf, pos);
    this.aliased = ByteBuilder.readBoolean(buf, pos);

    setNullability(ByteBuilder.readNumber(buf, pos));
    setType(ByteBuilder.readNumber(buf, pos));
    setPrecision(ByteBuilder.readNumber(buf, pos));
    setScale(ByteBuilder.readNumber(buf, pos));
    setRadix(ByteBuilder.readNumber(buf, pos));
    setCatalogName(ByteBuilder.readString(buf, pos));
    setAutoIncrement(ByteBuilder.readBoolean(buf, pos));

    if (ByteBuilder.readBoolean(buf, pos)) {
      setObject(ValueCodec.readBytes(buf, pos));
    }
    setSigned(ByteBuilder.readBoolean(buf, pos));
    setCaseSensitive(ByteBuilder.readBoolean(buf, pos));
    setSpecial(ByteBuilder.readBoolean(buf, pos));
  }

  /**
   * Writes tag 72, which equals get2 and is the tag readCustom dispatches on, then the fields in
   * the order both readers expect; the table reference is written as a clone.
   */
  public void execute(ByteBuilder out)
    throws SQLException
  {
    out.writeRawByte((byte)72);
    out.writeCompactInt(getCachedHash());

    if (this.tableRef == null) {
      ValueCodec.writeValue(out, null);
    } else {
      ValueCodec.writeValue(out, this.tableRef.clone());
    }
    ByteBuilder.writeString(out, getString());
    ByteBuilder.writeString(out, this.columnLabel);
    out.writeBoolean(this.aliased);
    out.writeCompactInt(getNullability());
    // The type slot takes count(), and both readers pass this value to setType.
    out.writeCompactInt(count());
    out.writeCompactInt(getPrecision());
    out.writeCompactInt(getScale());
    out.writeCompactInt(getRadix());
    ByteBuilder.writeString(out, getCatalogName());
    out.writeBoolean(isAutoIncrement());
    // Tells readers whether an object value follows.
    out.writeBoolean(isObjectSet());
    if (isObjectSet()) {
      ValueCodec.writeValue(out, getObject());
    }
    out.writeBoolean(isSigned());
    out.writeBoolean(isCaseSensitive());
    out.writeBoolean(isSpecial());
  }

  /**
   * After DbValue's copy, a ColumnInfo source also passes its catalog name, label and table
   * reference; the table reference is shared rather than cloned, and the alias flag and type
   * description are not copied.
   */
  public void copyFrom(DbValue v)
  {
    super.copyFrom(v);
    if ((v instanceof ColumnInfo)) {
      ColumnInfo c = (ColumnInfo)v;

      this.catalogName = c.catalogName;

      this.tableRef = c.tableRef;
      this.columnLabel = c.columnLabel;
    }
  }

  /**
   * Each result element is a new ColumnInfo filled by copyFrom, so the elements are distinct
   * objects while their table references stay shared; a null src throws NullPointerException.
   */
  public static ColumnInfo[] copyArray(ColumnInfo[] src)
  {
    ColumnInfo[] result = new ColumnInfo[src.length];
    int i = 0; for (int len = src.length; i < len; i++) {
      result[i] = new ColumnInfo();
      result[i].copyFrom(src[i]);
    }
    return result;
  }

  public QualifiedName getTableRef() {
    return this.tableRef;
  }

  /**
   * Like the getters below, returns null when there is no table reference.
   */
  public String getTableLabel() {
    return this.tableRef == null ? null : this.tableRef.getLabel();
  }

  public String getUserName() {
    return this.tableRef == null ? null : this.tableRef.getUser();
  }

  public String getMessageText()
  {
    return this.tableRef == null ? null : this.tableRef.getMessageText();
  }

  public String getQualifiedName() {
    return this.tableRef == null ? null : this.tableRef.toDisplayString();
  }

  public String getAlternateLabel()
  {
    return this.tableRef == null ? null : this.tableRef.getSchema();
  }

  public void setLabelFrom(CompoundName cs) throws SQLException {
    setValue(cs.getJoined());
  }

  public String getColumnLabel() {
    return this.columnLabel == null ? "" : this.columnLabel;
  }

  /**
   * The name falls back to the label only while no name is set; later calls change the label
   * alone.
   */
  public void setColumnLabel(String v) {
    if (getString() == null) {
      setValue(v);
    }
    this.columnLabel = v;
  }

  public void setAliased(boolean isAliased) {
    this.aliased = isAliased;
  }

  public boolean isAliased() {
    return this.aliased;
  }

  public void setAliasFlag(boolean v)
  {
    this.aliased = v;
  }

  /**
   * A forMetadata column has no table reference and therefore no table label, so it is always
   * searchable here.
   */
  public boolean isSearchable()
  {
    return (super.isSearchable()) || (getTableLabel() == null) || (getTableLabel().length() == 0) || (getCachedHash() < 0);
  }

  public void setTypeDescription(String v)
  {
    this.typeDescription = v;
  }

  /**
   * count() picks the class name on first call; setTypeDescription(null) makes the next call
   * compute it again.
   */
  public String getTypeDescription() {
    if (this.typeDescription == null) {
      this.typeDescription = SqlValues.getJavaClassName(count());
    }
    return this.typeDescription;
  }

  /**
   * Java serialization hook that writes the same sequence as execute, with writeInt and
   * writeObject and without the tag byte.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeInt(getCachedHash());

    if (this.tableRef == null)
      out.writeObject(null);
    else {
      out.writeObject(this.tableRef.clone());
    }
    out.writeObject(getString());
    out.writeObject(this.columnLabel);
    out.writeBoolean(this.aliased);
    out.writeInt(getNullability());
    out.writeInt(count());
    out.writeInt(getPrecision());
    out.writeInt(getScale());
    out.writeInt(getRadix());
    out.writeObject(getCatalogName());
    out.writeBoolean(isAutoIncrement());
    out.writeBoolean(isObjectSet());
    if (isObjectSet()) {
      out.writeObject(getObject());
    }
    out.writeBoolean(isSigned());
    out.writeBoolean(isCaseSensitive());
    out.writeBoolean(isSpecial());
  }

  /**
   * Must read in exactly the order writeObject writes; the object value is read only when its flag
   * is true.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    setCachedHash(in.readInt());
    this.tableRef = ((QualifiedName)in.readObject());
    setValue((String)in.readObject());
    this.columnLabel = ((String)in.readObject());
    this.aliased = in.readBoolean();
    setNullability(in.readInt());
    setType(in.readInt());
    setPrecision(in.readInt());
    setScale(in.readInt());
    setRadix(in.readInt());
    setCatalogName((String)in.readObject());
    setAutoIncrement(in.readBoolean());
    if (in.readBoolean()) {
      setObject(in.readObject());
    }
    setSigned(in.readBoolean());
    setCaseSensitive(in.readBoolean());
    setSpecial(in.readBoolean());
  }

  public String toString()
  {
    return toDisplayName();
  }

  /**
   * An aliased column labelled ID whose table displays as S.T gives S.T.ID; otherwise the result
   * is ID, or null when no label is set.
   */
  protected String toDisplayName() {
    if ((this.tableRef != null) && (isAliased()))
      return this.tableRef.toDisplayString() + "." + this.columnLabel;
    return this.columnLabel;
  }

  /**
   * Hash of appendTo's text, so it depends on the lowercased table display string and the cached
   * hash, not on the name or label.
   */
  public int hashCode()
  {
    StringBuffer b = appendTo(new StringBuffer());
    return b.toString().hashCode();
  }

  /**
   * A table shown as Sales.Orders with cached hash 3 appends sales.orders. followed by the char
   * with code 3; without a table only that char is appended. The char cast keeps only the low 16
   * bits of the hash, and a null display string still adds the dot.
   */
  public StringBuffer appendTo(StringBuffer buf)
  {
    if (this.tableRef != null) {
      String s = this.tableRef.toDisplayString();
      if (s != null) {
        buf.append(s.toLowerCase());
      }

      buf.append('.');
    }

    return buf.append((char)getCachedHash());
  }

  // Maps plain, table-qualified and display names of the columns to their positions,
  // marking columns whose names clash with those of another table as aliased.
  public static final ColumnMap buildIndex(ColumnInfo[] cols)
  {
    // Sixteen slots per column, since each column can add several keys: name, qualified name,
    // label, qualified label and display name.
    ColumnMap index = new ColumnMap(cols.length << 4, true);

    // Example: two columns named and labelled ID from different table objects A and B. Column 0
    // maps ID and A.ID. For column 1, ID is already taken, so both columns are flagged as aliased,
    // ID is put back to 0 and B.ID maps to 1. The closing loop then maps each column's
    // table-prefixed display name.
    for (int i = 0; i < cols.length; i++) {
      ColumnInfo col = cols[i];
      if (col != null)
      {
        boolean addDoubleSimple = true;
        int old_i;
        // put returns a non-negative earlier index when the name was already mapped; the put at
        // the end of this branch restores that index, so the first column keeps the plain name.
        if ((old_i = index.put(col.getString(), i)) >= 0)
        {
          ColumnInfo col2 = cols[old_i];

          if (col != col2)
          {
            // The same table reference object (compared by identity, not equals) means the clash
            // is within one table, so no qualified plain name is added.
            if (col.getTableRef() == col2.getTableRef())
            {
              addDoubleSimple = false;
            }
            else
            {
              // The earlier column is flagged only when its label equals both this column's name
              // and its label, ignoring case; this column is flagged in any case.
              if ((col2.getColumnLabel().equalsIgnoreCase(col.getString())) && (col2.getColumnLabel().equalsIgnoreCase(col.getColumnLabel())))
                col2.setAliased(true);
              col.setAliased(true);
            }
          }

          index.put(col.getString(), old_i);
        }
        else if (col.isAliased())
        {
          // An aliased column with a fresh name is replaced in the caller's array by a clone with
          // the label copied over, so flag changes from here on reach the clone, not the original
          // object.
          cols[i] = ((ColumnInfo)col.clone());
          cols[i].setColumnLabel(col.getColumnLabel());
          col = cols[i];
        }

        // The qualified key uses the user name when present, else the table label; for example,
        // table label T and name ID add T.ID.
        if (addDoubleSimple) {
          if (col.getUserName() != null) {
            index.put(col.getUserName() + "." + col.getString(), i);
          }
          else if (col.getTableLabel() != null) {
            index.put(col.getTableLabel() + "." + col.getString(), i);
          }
        }
        if (!col.getColumnLabel().equalsIgnoreCase(col.getString()))
        {
          boolean addQualifiedLabel = true;
          if ((old_i = index.put(col.getColumnLabel(), i)) >= 0)
          {
            ColumnInfo col2 = cols[old_i];

            // Same object means this column already holds the label, so its alias flag is cleared.
            if (col == col2)
            {
              addQualifiedLabel = false;

              col.setAliased(false);
            }
            else if (col.getTableRef() == col2.getTableRef())
            {
              addQualifiedLabel = false;
            }
            else
            {
              if (col2.getColumnLabel().equalsIgnoreCase(col.getColumnLabel()))
                col2.setAliased(true);
              col.setAliased(true);
            }

          }
          else
          {
            // A label no other column uses clears the alias flag, even if the name clash above had
            // set it.
            col.setAliased(false);
          }

          if (addQualifiedLabel) {
            if (col.getUserName() != null) {
              index.put(col.getUserName() + "." + col.getColumnLabel(), i);
            }
            else if (col.getTableLabel() != null) {
              index.put(col.getTableLabel() + "." + col.getColumnLabel(), i);
            }
          }
        }
      }
    }
    // Display names, which are table-prefixed for aliased columns, are added only after all flags
    // are settled, since a later column can still flag an earlier one.
    for (int i = 0; i < cols.length; i++) {
      if (cols[i] != null)
        index.put(cols[i].toString(), i);
    }

    // Labels that differ case-sensitively from the name are mapped once more, overriding any equal
    // key written before; when labels repeat, the last column wins.
    for (int i = 0; i < cols.length; i++) {
      if ((cols[i] != null) && (!cols[i].getColumnLabel().equals(cols[i].getString())))
        index.put(cols[i].getColumnLabel(), i);
    }
    return index;
  }

  /**
   * The number chooses a fixed layout in which each column's second argument equals its array
   * index, there is no table reference and all columns share the catalog name cat. Numbers outside
   * the switch return null, and p is read only for 21, so other numbers accept a null p.
   */
  public static ColumnInfo[] forMetadata(int qmmarkerNumber, ConnectionProperties p, String cat) throws SQLException
  {
    ColumnInfo[] columns = null;
    switch (qmmarkerNumber)
    {
    case 1:
      columns = new ColumnInfo[] { new ColumnInfo(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, cat) };

      break;
    case 21:
      // Kinds 12 and 11 get an eleventh column, ORDINAL_POSITION, at index 10; it is filled here
      // because the array size is chosen in this branch.
      if ((p.kind == 12) || (p.kind == 11)) {
        columns = new ColumnInfo[11];
        columns[10] = new ColumnInfo(null, 10, "ORDINAL_POSITION", 4, 0, 11, 0, 0, cat);
      }
      else
      {
        columns = new ColumnInfo[10];
      }
      columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat);
      columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
      columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat);
      columns[3] = new ColumnInfo(null, 3, "TABLE_TYPE", 12, 0, 128, 0, 0, cat);
      columns[4] = new ColumnInfo(null, 4, "REMARKS", 12, 1, 254, 0, 0, cat);
      columns[5] = new ColumnInfo(null, 5, "TYPE_CAT", 12, 1, 128, 0, 0, cat);
      columns[6] = new ColumnInfo(null, 6, "TYPE_SCHEM", 12, 1, 128, 0, 0, cat);
      columns[7] = new ColumnInfo(null, 7, "TYPE_NAME", 12, 1, 128, 0, 0, cat);
      columns[8] = new ColumnInfo(null, 8, "SELF_REFERENCING_COL_NAME", 12, 1, 128, 0, 0, cat);
      columns[9] = new ColumnInfo(null, 9, "REF_GENERATION", 12, 1, 128, 0, 0, cat);

      break;
    case 22:
      columns = new ColumnInfo[] { new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 3, "GRANTOR", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 4, "GRANTEE", 12, 0, 254, 0, 0, cat), new ColumnInfo(null, 5, "PRIVILEGE", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 6, "IS_GRANTABLE", 12, 1, 128, 0, 0, cat) };

      break;
    case 31:
      columns = new ColumnInfo[18];
      columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat);
      columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat);
      columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat);
      columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, cat);
      columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 5, 0, 6, 0, 0, cat);
      columns[5] = new ColumnInfo(null, 5, "TYPE_NAME", 12, 0, 128, 0, 0, cat);
      columns[6] = new ColumnInfo(null, 6, "COLUMN_SIZE", 4, 1, 11, 0, 0, cat);
      columns[7] = new ColumnInfo(null, 7, "BUFFER_LENGTH", 4, 1, 11, 0, 0, cat);
      columns[8] = new ColumnInfo(null, 8, "DECIMAL_DIGITS", 5, 1, 6, 0, 0, cat);
      columns[9] = new ColumnInfo(null, 9, "NUM_PREC_RADIX", 5, 1, 6, 0, 0, cat);
      columns[10] = new ColumnInfo(null, 10, "NULLABLE", 5, 0, 6, 0, 0, cat);
      columns[11] = new ColumnInfo(null, 11, "REMARKS", 12, 1, 254, 0, 0, cat);
      columns[12] = new ColumnInfo(null, 12, "COLUMN_DEF", 12, 1, 128, 0, 0, cat);
      columns[13] = new ColumnInfo(null, 13, "SQL_DATA_TYPE", 5, 0, 6, 0, 0, cat);
      columns[14] = new ColumnInfo(null, 14, "SQL_DATETIME_SUB", 5, 1, 6, 0, 0, cat);
      columns[15] = new ColumnInfo(null, 15, "CHAR_OCTET_LENGTH", 4, 1, 11, 0, 0, cat);
      columns[16] = new ColumnInfo(null, 16, "ORDINAL_POSITION", 4, 0, 11, 0, 0, cat);
      columns[17] = new ColumnInfo(null, 17, "IS_NULLABLE", 12, 1, 128, 0, 0, cat);

      break;
    case 32:
      columns = new ColumnInfo[] { new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 4, "GRANTOR", 12, 1, 64, 0, 0, cat), new ColumnInfo(null, 5, "GRANTEE", 12, 0, 64, 0, 0, cat), new ColumnInfo(null, 6, "PRIVILEGE", 12, 0, 64, 0, 0, cat), new ColumnInfo(null, 7, "IS_GRANTABLE", 12, 1, 3, 0, 0, cat) };

      break;
    case 41:
      columns = new ColumnInfo[] { new ColumnInfo(null, 0, "SCOPE", 5, 1, 6, 0, 0, cat), new ColumnInfo(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, cat), new ColumnInfo(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, cat), new ColumnInfo(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, cat), new ColumnInfo(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, cat), new ColumnInfo(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, cat) };

      break;
    case 81:
      columns = new ColumnInfo[] { new ColumnInfo(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, cat), new ColumnInfo(null, 2, "EXTERNAL_STATUS", 12, 0, 128, 0, 0, cat), new ColumnInfo(null, 3, "TOTAL_STATUS", 12, 1, 254, 0, 0, cat) };

    }

    return columns;
  }
}
