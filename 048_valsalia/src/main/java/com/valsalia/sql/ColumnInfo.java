/*
 * Describes one table or result column: its owning table, position, original and display names,
 * SQL type code, size, scale and radix, and maps type codes to SQL and Java type names. Identity
 * for equals and hashCode comes from the owner identifier and index, not the name, and is shared
 * with ColumnRef through the RecordSource key name. Static helpers build columns from arbitrary
 * values or column references. buildLookup indexes a column array by every name a query may use,
 * and marks clashing columns as qualified so they print with their owner.
 */
package com.valsalia.sql;

import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.RecordSource;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ObjectIntHashtable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ColumnInfo
        implements Serializable, RecordSource {

    /**
     * Position of the column in its owner; it is -1 until set, and any negative value makes
     * isOwnerless true.
     */
    private int index = -1;
    private FileInfo owner;
    /**
     * Returned by getOwner in place of a null owner, so callers of getOwner never get null.
     */
    private static final FileInfo EMPTY_OWNER = new FileInfo("");
    /**
     * originalName stays fixed while name can be changed through setName, for example to a column
     * alias.
     */
    private String originalName = null;
    protected String name = null;
    /**
     * Set by buildLookup when another column has the same original name; toString then prefixes
     * the owner identifier.
     */
    private boolean qualified = false;
    private int size;
    private int scale = 0;
    private int radix = 0;
    private String schemaName = null;
    private int sqlType;
    String typeName;
    private boolean autoIncrement = false;
    /**
     * The value -1 means not yet set, 1 means identity and 0 means not identity; isIdentity
     * reports true only for 1.
     */
    private int identityFlag = -1;

    /**
     * The precision argument is stored in scale.
     */
    public ColumnInfo(FileInfo owner, int index, String name, int sqlType, int size, int precision, int radix, String schemaName) {
        this.owner = owner;
        this.index = index;
        this.originalName = name;
        this.name = name;
        this.sqlType = sqlType;
        this.size = size;
        this.scale = precision;
        this.radix = radix;
        this.schemaName = schemaName;
    }

    /**
     * Copies all type and origin data but leaves this object's name, qualified flag, typeName and
     * identity and autoIncrement flags unchanged.
     */
    protected void copyFrom(ColumnInfo other) {
        this.owner = other.owner;
        this.index = other.index;
        this.originalName = other.originalName;
        this.sqlType = other.sqlType;
        this.size = other.size;
        this.scale = other.scale;
        this.radix = other.radix;
        this.schemaName = other.schemaName;
    }

    public int getIndex() {
        return this.index;
    }

    public FileInfo getOwner() {
        if (this.owner == null) {
            return EMPTY_OWNER;
        }
        return this.owner;
    }

    public String getOriginalName() {
        return this.originalName;
    }

    public String getName() {
        return this.name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setQualified(boolean b) {
        this.qualified = b;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * True when the owner, or EMPTY_OWNER in its place, has a null or empty table name, or when
     * the index is negative.
     */
    protected boolean isOwnerless() {
        FileInfo ownerInfo = getOwner();
        return (ownerInfo.getTableName() == null)
                || (ownerInfo.getTableName().length() == 0) || (this.index < 0);
    }

    public int getScale() {
        return this.scale;
    }

    public int getRadix() {
        return this.radix;
    }

    protected String getSchemaName() {
        return this.schemaName;
    }

    /**
     * Returns the SQL type code, not the column size held in the size field; getSqlTypeName and
     * getTypeName both rely on it.
     */
    public int size() {
        return this.sqlType;
    }

    public final String getSqlTypeName() throws SQLException {
        return toSqlTypeName(size(), isIdentity());
    }

    /**
     * Appends " identity" to the base name, so code 4 with isIdentity true gives "INTEGER
     * identity".
     */
    public static final String toSqlTypeName(int sqlType, boolean isIdentity)
            throws SQLException {
        String str = sqlTypeToName(sqlType);
        if (isIdentity) {
            str = str + " identity";
        }
        return str;
    }

    /**
     * Any code not listed throws SQLException instead of returning a default name.
     */
    private static final String sqlTypeToName(int sqlType)
            throws SQLException {
        switch (sqlType) {
            case 0:
                return "NULL";
            case 1:
                return "CHAR";
            case 12:
                return "VARCHAR";
            case -1:
                return "LONGVARCHAR";

            case 2:
                return "NUMERIC";
            case 3:
                return "DECIMAL";
            case -7:
                return "BOOLEAN";
            case -6:
                return "TINYINT";
            case 5:
                return "SMALLINT";
            case 4:
                return "INTEGER";
            case -5:
                return "BIGINT";
            case 6:
                return "FLOAT";
            case 7:
                return "REAL";
            case 8:
                return "DOUBLE";
            case -2:
                return "BINARY";
            case -3:
                return "VARBINARY";
            case -4:
                return "LONGVARBINARY";

            case 91:
                return "DATE";
            case 92:
                return "TIME";
            case 93:
                return "TIMESTAMP";

            case 1111:
                return "OTHER";
            case 2000:
                return "JAVA_OBJECT";
            case 2001:
                return "DISTINCT";
            case 2002:
                return "STRUCT";
            case 2003:
                return "ARRAY";
            case 2004:
                return "BLOB";
            case 2005:
                return "CLOB";
            case 2006:
                return "REF";
            case 1112:
                return "CURRENCY";
        }
        throw SQLState.SQLException(
                "An unkown sql type: " + sqlType, 139264);
    }

    protected void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Caches the ValueOps class name in typeName. When that name is null the field stays null, so
     * later calls ask ValueOps again and then fall back to the fixed names below or to an empty
     * string.
     */
    public String getTypeName() {
        if (this.typeName != null) {
            return this.typeName;
        }
        this.typeName = ValueOps.className(size());
        if (this.typeName != null) {
            return this.typeName;
        }
        switch (size()) {
            case 2000:
                return "java.lang.Object";
            case 0:
                return "null";
        }
        return "";
    }

    /**
     * The field order written here must match readObject exactly. The qualified flag, typeName,
     * autoIncrement and identityFlag are not written, so after reading they hold Java defaults and
     * identityFlag reads as 0 rather than -1.
     */
    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        stream.writeInt(this.index);
        stream.writeObject(this.owner);
        stream.writeObject(this.originalName);
        stream.writeObject(this.name);
        stream.writeInt(this.size);
        stream.writeInt(this.sqlType);
        stream.writeInt(this.scale);
        stream.writeInt(this.radix);
        stream.writeObject(this.schemaName);
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        this.index = stream.readInt();
        this.owner = (FileInfo) stream.readObject();
        this.originalName = ((String) stream.readObject());
        this.name = ((String) stream.readObject());
        this.size = stream.readInt();
        this.sqlType = stream.readInt();
        this.scale = stream.readInt();
        this.radix = stream.readInt();
        this.schemaName = ((String) stream.readObject());
    }

    public String toString() {
        if ((this.owner != null) && (this.qualified)) {
            return this.owner.getIdentifier() + "." + this.name;
        }
        return this.name;
    }


    /**
     * Compares by key name only, so a ColumnInfo can equal a ColumnRef with the same owner
     * identifier and index even when the names differ.
     */
    public boolean equals(Object other) {
        if ((!(other instanceof ColumnInfo))
                && (!(other instanceof ColumnRef))) {
            return false;
        }
        return getKeyName().equals(((RecordSource) other).getKeyName());
    }

    public int hashCode() {
        return getKeyName().hashCode();
    }

    /**
     * Example: index 3 with owner identifier "emp" gives "EMP.3"; with a null owner the result is
     * just "3".
     */
    public String getKeyName() {
        String str = getIndex() + "";
        if (this.owner != null) {
            str = this.owner.getIdentifier() + "." + str;
        }
        return str.toUpperCase();
    }


    /**
     * Types with a positive fixed length report that length; all others report scale, which the
     * constructor filled from its precision argument.
     */
    public int getValueLength(int mode) throws SQLException {
        int i = ValueOps.fixedLength(size());
        return (i > 0) ? i : getScale();
    }


    /**
     * Always returns null, whatever the mode and argument.
     */
    public Object eval(int mode, String arg) throws SQLException {
        return null;
    }

    public boolean isAutoIncrement() {
        return this.autoIncrement;
    }

    public boolean isIdentity() {
        return this.identityFlag == 1;
    }


    public void setIdentity(boolean identity) {
        this.identityFlag = (identity ? 1 : 0);
    }

    /**
     * Converts each element with fromValue, so the result has the same length, and any ColumnInfo
     * element is reused as is.
     */
    public static final ColumnInfo[] fromArray(Object[] values, String schemaName) {
        ColumnInfo[] columns = new ColumnInfo[values.length];
        for (int i = 0; i < values.length; i++) {
            columns[i] = fromValue(values[i], schemaName);
        }
        return columns;
    }

    /**
     * There are three cases. An existing ColumnInfo is returned itself. A ColumnRef resolves its
     * owner recursively and renames the resulting column to its alias, which changes that returned
     * object. Any other value becomes a new ownerless column at index 0, named after the value.
     */
    public static final ColumnInfo fromValue(Object value, String schemaName) {
        int i;
        ColumnInfo column;
        if ((value instanceof ColumnInfo)) {
            column = (ColumnInfo) value;
        } else if ((value instanceof ColumnRef)) {
            ColumnRef columnRef = (ColumnRef) value;
            column = fromValue(columnRef.getOwner(), schemaName);
            if (columnRef.getAlias() != null) {
                column.setName(columnRef.getAlias());
            }
        } else {
            int j = ValueOps.getSqlType(value);
            // the special internal type code is reported as OTHER
            if (j == -19720829) {
                j = 1111;
            }
            try {
                // The length goes into the precision slot: it is the fixed length of the type,
                // else the value's measured length with mode 601, else 16 when measuring throws.
                i = ValueOps.fixedLength(j);
                if (i <= 0) {
                    i = ValueOps.valueLength(value, 601);
                }
            } catch (SQLException e) {
                i = 16;
            }
            // A null value gets the name "null" and size 1; other values get size 0.
            if (value == null) {
                column = new ColumnInfo(null, 0, "null",
                        j, 1, i, 0, schemaName);
            } else {
                column = new ColumnInfo(null, 0, value.toString(),
                        j, 0, i, 0, schemaName);
                // An empty type name means neither ValueOps nor the fallbacks know the type, so
                // the runtime class name is used instead.
                if (column.getTypeName().length() == 0) {
                    column.setTypeName(value.getClass().getName());
                }
            }
        }
        return column;
    }

    /**
     * Returns false for the listed null, numeric, boolean, date, time, timestamp and currency
     * codes, and true for every other code, including the binary codes and unknown codes, without
     * throwing.
     */
    public static final boolean isTextType(int sqlType) throws SQLException {
        switch (sqlType) {
            case 0:
            case 2:
            case 3:
            case -7:
            case -6:
            case 5:
            case 4:
            case -5:
            case 6:
            case 7:
            case 8:
            case 91:
            case 93:
            case 1112:
            case 92:
                return false;
        }
        return true;
    }

    /**
     * Capacity is three slots per column, and null elements are skipped. The keys cover the
     * original name, table and alias prefixed forms of the original and changed names, toString
     * forms, and changed names.
     */
    protected static final ObjectIntHashtable buildLookup(ColumnInfo[] columns) {
        ObjectIntHashtable lookup = new ObjectIntHashtable(columns.length * 3, true);
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo column = columns[i];
            if (column != null) {
                // a clash with an earlier column of the same name makes both print qualified
                int k = lookup.put(column.getOriginalName(), i);
                // A non-negative result is taken as the index of an earlier column under the same
                // key. For two columns both originally named ID at positions 0 and 1, the second
                // put returns 0 and both become qualified; the same object appearing twice does
                // not count as a clash.
                if (k >= 0) {
                    ColumnInfo previous = columns[k];
                    if ((previous != null) && (column != previous)) {
                        previous.setQualified(true);
                        column.setQualified(true);
                    }
                }
                FileInfo table = column.getOwner();

                lookup.put(table.getTableName() + "." + column.getOriginalName(), i);
                if (table.getAlias() != null) {
                    lookup.put(table.getAlias() + "." + column.getOriginalName(), i);
                }
                if (!column.getName().equals(column.getOriginalName())) {

                    lookup.put(table.getTableName() + "." + column.getName(), i);
                    if (table.getAlias() != null) {
                        lookup.put(table.getAlias() + "." + column.getName(), i);
                    }
                }
            }
        }
        // This pass must follow the first one, because toString depends on the qualified flags set
        // there; a clashing column is then also keyed as owner identifier dot name.
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
                lookup.put(columns[i].toString(), i);
            }
        }
        // Changed names, such as aliases, are put in a final pass after all other keys.
        for (int i = 0; i < columns.length; i++) {
            if ((columns[i] != null) && !columns[i].getName().equals(columns[i].getOriginalName())) {
                lookup.put(columns[i].getName(), i);
            }
        }
        return lookup;
    }
}
