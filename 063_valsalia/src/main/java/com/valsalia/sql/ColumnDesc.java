package com.valsalia.sql;

/**
 * A column as a table definition gives it (missing from the first commit, written from its
 * callers): name, SQL type, declared width and scale, the pattern of a date, time or timestamp
 * column (the last argument, when it is text), and the default value. The text driver also
 * reads its table options from pseudo-columns such as "_CSV_Separator", whose default value is
 * the option.
 */
public class ColumnDesc {
    public String name;
    private int type;
    private int size;
    private int scale;
    public String dateFormat;
    public Object defaultValue;
    /** Set by the column definition: PRIMARY KEY, NOT NULL, and AUTOINCREMENT (1) or not (0). */
    public boolean primaryKey;
    public boolean notNull;
    public int autoIncrement;
    /** Set by the planner for a table made from a query on a driver of protocol 10. */
    public boolean noSecurity;

    public ColumnDesc(String name, int type, int size, int scale, Object format) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.scale = scale;
        this.dateFormat = format instanceof String ? (String) format : null;
    }

    /** A column made from a query's result column, as CREATE TABLE ... AS SELECT defines it. */
    public ColumnDesc(ColumnInfo column) {
        this(column.getName(), column.getType(), column.getSize(), column.getScale(), null);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public void setAutoIncrement(int autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    /**
     * The key columns a CREATE TABLE hands to the connection's createTable: [0] the positions of
     * the PRIMARY KEY columns, [1] those of the columns that extraKeys names as unique; null where
     * there are none.
     */
    public static int[][] buildDefinitions(com.valsalia.global.ObjectArrayList columns, com.valsalia.global.ObjectArrayList extraKeys) {
        int[][] keys = new int[2][];
        for (int i = 0; i < columns.size(); i++) {
            ColumnDesc column = (ColumnDesc) columns.get(i);
            if (column.primaryKey) {
                keys[0] = com.valsalia.global.ArrayUtils.appendInt(keys[0], i);
            }
            if (extraKeys != null && extraKeys.indexOf(column.name) >= 0) {
                keys[1] = com.valsalia.global.ArrayUtils.appendInt(keys[1], i);
            }
        }
        return keys;
    }
}
