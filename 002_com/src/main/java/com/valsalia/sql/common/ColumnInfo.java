/*
 * Describes one column of a result or metadata set: the table definition it belongs to, its
 * position, name, display alias and label, plus the SQL type details kept by ColumnBase. Columns
 * are built from explicit values, copied from another column, or made in fixed metadata layouts by
 * createMetaColumns. buildIndex walks an array of them, registering every name a query may use for
 * each column. It marks a column qualified when its bare name clashes with a column from another
 * table, which makes toString print reference.alias. Custom writeObject and readObject keep a
 * fixed field order, and the Java class name is derived from the SQL type on first request.
 */
package com.valsalia.sql.common;

import com.valsalia.collect.ColumnItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ColumnInfo extends ColumnBase implements ColumnItem, Serializable {
    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }    
    
    /**
     * Builds a column with every type detail given; alias starts equal to name, and length becomes
     * the display size. tableDef may be null, as createMetaColumns passes it, in which case
     * getTable returns the shared placeholder.
     */
    public ColumnInfo(ColumnDef tableDef, int position, String name, int sqlType, int nullable, int length, int precision, int scale, String label) {
        this.table = tableDef;
        this.position = position;
        this.name = name;
        this.alias = name;
        setSqlType(sqlType);
        setNullable(nullable);
        setDisplaySize(length);
        setPrecision(precision);
        setScale(scale);
        setLabel(label);
    }

    /**
     * Sets the identity fields here and takes type details from sourceColumn; because the argument
     * is typed ColumnBase, the ColumnInfo overload of copyFrom cannot apply, so the inherited one
     * runs.
     */
    public ColumnInfo(ColumnDef tableDef, int position, String name, ColumnBase sourceColumn) {
        this.table = tableDef;
        this.position = position;
        this.name = name;
        this.alias = name;
        copyFrom(sourceColumn);
    }

    public ColumnInfo() {
    }

    /**
     * The copy shares the same table reference and gets label, position, name and alias through
     * copyFrom. Its qualified flag stays false and its Java class name is derived again on demand,
     * since copyFrom copies neither.
     */
    protected Object clone() {
        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.copyFrom(this);
        return columnInfo;
    }

    public void copyFrom(ColumnInfo source) {
        super.copyFrom(source);
        this.label = source.label;
        this.table = source.table;
        this.position = source.position;
        this.name = source.name;
        this.alias = source.alias;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Never returns null: a column with no table gets one shared placeholder ColumnDef, so
     * buildIndex and isIncomplete can call table methods without a check.
     */
    public ColumnDef getTable() {
        if (this.table == null)
            return EMPTY_TABLE;
        return this.table;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    /**
     * A column counts as incomplete when its table name is null or empty, or its position is still
     * negative; the no-argument constructor leaves position at -1, and only copyFrom or readObject
     * set it afterwards.
     */
    public boolean isIncomplete() {
        ColumnDef t = getTable();
        return t.getName() == null || t.getName().length() == 0 || this.position < 0;
    }

    public void setJavaClassName(String javaClassName) {
        this.javaClassName = javaClassName;
    }

    /**
     * Caches the first lookup, so a later setSqlType does not change the reported class name
     * unless setJavaClassName is called; for codes where javaClassNameOf returns null the lookup
     * repeats on each call.
     */
    public String getJavaClassName() {
        if (this.javaClassName == null)
            this.javaClassName = SqlTypes.javaClassNameOf(getSqlType());
        return this.javaClassName;
    }

    /**
     * Fields go out in a fixed order that readObject reads back in exactly the same order, so both
     * sides must change together. The cached Java class name is not written and is derived again
     * after reading, and the table is written as a clone rather than the field itself.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(this.position);
        if (this.table == null)
            out.writeObject(null);
        else
            out.writeObject(this.table.clone());
        out.writeObject(this.name);
        out.writeObject(this.alias);
        out.writeBoolean(this.qualified);
        out.writeInt(getNullable());
        out.writeInt(getSqlType());
        out.writeInt(getDisplaySize());
        out.writeInt(getPrecision());
        out.writeInt(getScale());
        out.writeObject(getLabel());
    }

    /**
     * Restores fields in the order writeObject wrote them; table may come back null, which
     * getTable then covers.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.position = in.readInt();
        this.table = (ColumnDef) in.readObject();
        this.name = (String) in.readObject();
        this.alias = (String) in.readObject();
        this.qualified = in.readBoolean();
        setNullable(in.readInt());
        setSqlType(in.readInt());
        setDisplaySize(in.readInt());
        setPrecision(in.readInt());
        setScale(in.readInt());
        setLabel((String) in.readObject());
    }

    /**
     * Prints the table reference name before the alias only when the column has a table and is
     * marked qualified; for example reference name o with alias ID gives o.ID, otherwise just ID.
     * buildIndex uses this text as a lookup key.
     */
    public String toString() {
        if (this.table != null && this.qualified)
            return (new StringBuffer()).append(this.table.getReferenceName()).append(".").append(this.alias).toString();
        else
            return this.alias;
    }

    /**
     * Hashes the text appendTo produces, so two columns with the same table reference name,
     * ignoring case, and the same position hash alike whatever their names or aliases.
     */
    public int hashCode() {
        StringBuffer buffer = new StringBuffer();
        return appendTo(buffer).toString().hashCode();
    }

    /**
     * The position is appended as one char whose code is the position, not as digits: table
     * reference Orders at position 3 gives orders. followed by the character with code 3. A
     * negative position wraps, so -1 becomes the character with code 65535.
     */
    public StringBuffer appendTo(StringBuffer buffer) {
        if (this.table != null) {
            buffer.append(this.table.getReferenceName().toLowerCase());
            buffer.append('.');
        }
        buffer.append((char) getPosition());
        return buffer;
    }

    /**
     * Builds a lookup index from column names, aliases and table-qualified names to column positions.
     */
    public static final com.valsalia.collect.ColumnIndex buildIndex(ColumnInfo columns[]) {
        // Capacity is sixteen slots per column, for example 80 for five columns.
        com.valsalia.collect.ColumnIndex nameToColumn = new com.valsalia.collect.ColumnIndex(columns.length << 4, true);
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo column = columns[i];
            if (column == null)
                continue;
            ColumnDef table = column.getTable();
            boolean addAliasRef = true;
            // The code treats a non-negative result of put as the slot of the column that already
            // held the key. Another column from the same table blocks this column's
            // table-qualified key. One from a different table makes this column qualified, and the
            // earlier one too when its alias matches this column's name and alias ignoring case.
            int index = nameToColumn.put(column.getName(), i);
            if (index >= 0) {
                ColumnInfo used = columns[index];
                if (column != used) {
                    if (table == used.getTable()) {
                        addAliasRef = false;
                    } else {
                        if (used.getAlias().equalsIgnoreCase(column.getName()) && used.getAlias().equalsIgnoreCase(column.getAlias()))
                            used.setQualified(true);
                        column.setQualified(true);
                    }
                }
                // Puts the earlier slot back so the bare name keeps resolving to the first column
                // that used it rather than the latest.
                nameToColumn.put(column.getName(), index);
            } else if (column.qualified) {
                columns[i] = (ColumnInfo) column.clone();
                columns[i].setAlias(column.getAlias());
                column = columns[i];
            }
            // Adds the table-qualified key, preferring the table alias over the table name; for
            // example table alias o and column ID give the key o.ID.
            if (addAliasRef)
                if (table.getAlias() != null)
                    nameToColumn.put((new StringBuffer()).append(table.getAlias()).append(".").append(column.getName()).toString(), i);
                else
                    nameToColumn.put((new StringBuffer()).append(table.getName()).append(".").append(column.getName()).toString(), i);
            // The alias gets its own keys only when it differs from the name ignoring case.
            // Collisions are handled as for the name, except that the earlier slot is not
            // restored, and an alias no other column holds clears this column's qualified flag.
            if (!column.getAlias().equalsIgnoreCase(column.getName())) {
                addAliasRef = true;
                index = nameToColumn.put(column.getAlias(), i);
                if (index >= 0) {
                    ColumnInfo used = columns[index];
                    // The key already points at this very object, as when the same instance fills
                    // two slots, so no qualified key is added.
                    if (column == used) {
                        addAliasRef = false;
                        column.setQualified(false);
                    } else if (table == used.getTable()) {
                        addAliasRef = false;
                    } else {
                        if (used.getAlias().equalsIgnoreCase(column.getAlias()))
                            used.setQualified(true);
                        column.setQualified(true);
                    }
                } else {
                    column.setQualified(false);
                }
                if (addAliasRef)
                    if (table.getAlias() != null)
                        nameToColumn.put((new StringBuffer()).append(table.getAlias()).append(".").append(column.getAlias()).toString(), i);
                    else
                        nameToColumn.put((new StringBuffer()).append(table.getName()).append(".").append(column.getAlias()).toString(), i);
            }
        }

        // Runs after the main loop because later columns can still set the qualified flag on
        // earlier ones. Each column is then reachable by its toString text, reference.alias when
        // qualified and the bare alias otherwise, and a later put replaces an earlier one for the
        // same key.
        for (int i = 0; i < columns.length; i++)
            if (columns[i] != null)
                nameToColumn.put(columns[i].toString(), i);

        // Re-adds aliases that differ from the name, compared here with case, so among columns
        // sharing such an alias the one at the highest index ends up mapped.
        for (int i = 0; i < columns.length; i++)
            if (columns[i] != null && !columns[i].getAlias().equals(columns[i].getName()))
                nameToColumn.put(columns[i].getAlias(), i);
        return nameToColumn;
    }

    /**
     * Returns a fixed column layout for the selector code, or null for any code not listed. Each
     * column has no table, the caller's label and a position equal to its array index; the names
     * follow JDBC DatabaseMetaData result-set columns.
     */
    public static ColumnInfo[] createMetaColumns(int selectorType, com.valsalia.collect.ConnectionInfo parserEnv, String label) throws SQLException {
        ColumnInfo columns[] = null;
        switch (selectorType) {
        case 21:
            // Two connection types get an eleventh ORDINAL_POSITION column at index 10; all others
            // get only the ten shared columns.
            if (parserEnv.type == 12 || parserEnv.type == 11) {
                columns = new ColumnInfo[11];
                columns[10] = new ColumnInfo(null, 10, "ORDINAL_POSITION", 4, 0, 11, 0, 0, label);
            } else {
                columns = new ColumnInfo[10];
            }
            columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, label);
            columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, label);
            columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, label);
            columns[3] = new ColumnInfo(null, 3, "TABLE_TYPE", 12, 0, 128, 0, 0, label);
            columns[4] = new ColumnInfo(null, 4, "REMARKS", 12, 1, 254, 0, 0, label);
            columns[5] = new ColumnInfo(null, 5, "TYPE_CAT", 12, 1, 128, 0, 0, label);
            columns[6] = new ColumnInfo(null, 6, "TYPE_SCHEM", 12, 1, 128, 0, 0, label);
            columns[7] = new ColumnInfo(null, 7, "TYPE_NAME", 12, 1, 128, 0, 0, label);
            columns[8] = new ColumnInfo(null, 8, "SELF_REFERENCING_COL_NAME", 12, 1, 128, 0, 0, label);
            columns[9] = new ColumnInfo(null, 9, "REF_GENERATION", 12, 1, 128, 0, 0, label);
            break;

        case 1:
            columns = new ColumnInfo[2];
            columns[0] = new ColumnInfo(null, 0, "TABLE_SCHEM", 12, 1, 128, 0, 0, label);
            columns[1] = new ColumnInfo(null, 1, "TABLE_CATALOG", 12, 1, 128, 0, 0, label);
            break;

        case 41:
            columns = new ColumnInfo[8];
            columns[0] = new ColumnInfo(null, 0, "SCOPE", 5, 1, 6, 0, 0, label);
            columns[1] = new ColumnInfo(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, label);
            columns[2] = new ColumnInfo(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, label);
            columns[3] = new ColumnInfo(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, label);
            columns[4] = new ColumnInfo(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, label);
            columns[5] = new ColumnInfo(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, label);
            columns[6] = new ColumnInfo(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, label);
            columns[7] = new ColumnInfo(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, label);
            break;

        case 22:
            columns = new ColumnInfo[7];
            columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, label);
            columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, label);
            columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, label);
            columns[3] = new ColumnInfo(null, 3, "GRANTOR", 12, 1, 128, 0, 0, label);
            columns[4] = new ColumnInfo(null, 4, "GRANTEE", 12, 0, 254, 0, 0, label);
            columns[5] = new ColumnInfo(null, 5, "PRIVILEGE", 12, 0, 128, 0, 0, label);
            columns[6] = new ColumnInfo(null, 6, "IS_GRANTABLE", 12, 1, 128, 0, 0, label);
            break;

        case 31:
            columns = new ColumnInfo[18];
            columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, label);
            columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, label);
            columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, label);
            columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, label);
            columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 5, 0, 6, 0, 0, label);
            columns[5] = new ColumnInfo(null, 5, "TYPE_NAME", 12, 0, 128, 0, 0, label);
            columns[6] = new ColumnInfo(null, 6, "COLUMN_SIZE", 4, 1, 11, 0, 0, label);
            columns[7] = new ColumnInfo(null, 7, "BUFFER_LENGTH", 4, 1, 11, 0, 0, label);
            columns[8] = new ColumnInfo(null, 8, "DECIMAL_DIGITS", 5, 1, 6, 0, 0, label);
            columns[9] = new ColumnInfo(null, 9, "NUM_PREC_RADIX", 5, 1, 6, 0, 0, label);
            columns[10] = new ColumnInfo(null, 10, "NULLABLE", 5, 0, 6, 0, 0, label);
            columns[11] = new ColumnInfo(null, 11, "REMARKS", 12, 1, 254, 0, 0, label);
            columns[12] = new ColumnInfo(null, 12, "COLUMN_DEF", 12, 1, 128, 0, 0, label);
            columns[13] = new ColumnInfo(null, 13, "SQL_DATA_TYPE", 5, 0, 6, 0, 0, label);
            columns[14] = new ColumnInfo(null, 14, "SQL_DATETIME_SUB", 5, 1, 6, 0, 0, label);
            columns[15] = new ColumnInfo(null, 15, "CHAR_OCTET_LENGTH", 4, 1, 11, 0, 0, label);
            columns[16] = new ColumnInfo(null, 16, "ORDINAL_POSITION", 4, 0, 11, 0, 0, label);
            columns[17] = new ColumnInfo(null, 17, "IS_NULLABLE", 12, 1, 128, 0, 0, label);
            break;

        case 32:
            columns = new ColumnInfo[8];
            columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, label);
            columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, label);
            columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, label);
            columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, label);
            columns[4] = new ColumnInfo(null, 4, "GRANTOR", 12, 1, 64, 0, 0, label);
            columns[5] = new ColumnInfo(null, 5, "GRANTEE", 12, 0, 64, 0, 0, label);
            columns[6] = new ColumnInfo(null, 6, "PRIVILEGE", 12, 0, 64, 0, 0, label);
            columns[7] = new ColumnInfo(null, 7, "IS_GRANTABLE", 12, 1, 3, 0, 0, label);
            break;
        }
        return columns;
    }

    private static final long serialVersionUID = 7632469809955703455L;
    private String label = null;
    private int position = -1;
    private ColumnDef table;
    private static final ColumnDef EMPTY_TABLE = new ColumnDef("");
    private String name = null;
    private String alias = null;
    /**
     * Set by buildIndex or setQualified and read by toString; it is serialized but not copied by
     * copyFrom.
     */
    private boolean qualified = false;
    private String javaClassName;

    /** Text compares with case: true for the character types of java.sql.Types. */
    public static boolean isCaseSensitiveType(int jdbcType) {
        switch (jdbcType) {
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.CLOB:
            return true;
        default:
            return false;
        }
    }
}
