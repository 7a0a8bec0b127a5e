package com.valsalia.sql.common;

/**
 * A column of a result: its descriptor with the table it comes from, that table's catalog and
 * the Java class of its values.
 */
public abstract class ColumnInfo extends ColumnDescriptor {

    /** 字段所属表的目录. */
    private transient String qualifier;

    /** The table name, as the result set's metadata reports it. */
    public String getCatalog() {
        return getTableName();
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Each column's label (its toString) to its 1-based index, ignoring case; where two columns
     * share a label the first wins.
     */
    public static com.dorlafen.global.ValueMap buildLookup(ColumnInfo[] columns) {
        com.dorlafen.global.ValueMap lookup = new com.dorlafen.global.ValueMap(columns.length, true);
        for (int i = 0; i < columns.length; i++) {
            if (!lookup.containsKey(columns[i].toString())) {
                lookup.put(columns[i].toString(), Integer.valueOf(i + 1));
            }
        }
        return lookup;
    }

    /** The name of the Java class getObject returns for this column. */
    public String getKey() {
        switch (getType()) {
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                return "java.lang.Boolean";
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.INTEGER:
                return "java.lang.Integer";
            case java.sql.Types.BIGINT:
                return "java.lang.Long";
            case java.sql.Types.REAL:
                return "java.lang.Float";
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
                return "java.lang.Double";
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case 1112:
                return "java.math.BigDecimal";
            case java.sql.Types.DATE:
                return "java.sql.Date";
            case java.sql.Types.TIME:
                return "java.sql.Time";
            case java.sql.Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:
                return "[B";
            case java.sql.Types.BLOB:
                return "java.sql.Blob";
            case java.sql.Types.CLOB:
                return "java.sql.Clob";
            case java.sql.Types.ARRAY:
                return "java.sql.Array";
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                return "java.lang.String";
            default:
                return "java.lang.Object";
        }
    }
}
