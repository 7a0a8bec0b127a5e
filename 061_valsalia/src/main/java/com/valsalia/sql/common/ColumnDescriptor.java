package com.valsalia.sql.common;

/**
 * A result column's description: its format and the name of the table it comes from. Written from
 * ColumnInfo, which copies the format and the table name from it, and from the result columns the
 * tables and cursors describe (table, place, name, SQL type, nullable as JDBC gives it, precision,
 * length in bytes, scale and the column's attributes).
 */
public class ColumnDescriptor extends RowFormat {

    private String tableName;
    private String name;
    private int byteLength;
    private String attributes;
    private String alias;

    public ColumnDescriptor(String tableName, int index, String name, int sqlType, int nullable,
            int precision, int byteLength, int scale, String attributes) {
        this.tableName = tableName;
        this.name = name;
        setSqlType(sqlType);
        setNullable(nullable != 0);
        setPrecision(precision);
        this.byteLength = byteLength;
        setScale(scale);
        this.attributes = attributes;
    }

    /** The label the statement gives the column, null for none. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public int getByteLength() {
        return byteLength;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getTableName() {
        return tableName;
    }

    /** The places of the columns by their names in upper case, the first of a name kept. */
    public static java.util.Map<String, Integer> buildIndexMap(ColumnDescriptor[] columns) {
        java.util.Map<String, Integer> map = new java.util.HashMap<>();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName() != null)
                map.putIfAbsent(columns[i].getName().toUpperCase(), i);
        }
        return map;
    }

    /** The descriptions of columns, each as ColumnDef.toDescriptor gives it with its table's name. */
    public static ColumnDescriptor[] fromColumns(com.valsalia.sql.ColumnDef[] columns) {
        ColumnDescriptor[] descriptors = new ColumnDescriptor[columns.length];
        for (int i = 0; i < columns.length; i++)
            descriptors[i] = com.valsalia.sql.ColumnDef.toDescriptor(columns[i], columns[i].getTableName());
        return descriptors;
    }
}
