package com.valsalia.sql.common;

/**
 * A column of a result as its metadata reports it: the column's name, the table it comes from,
 * the column it was read from, and the Java class of its values, over the type, size and label
 * that every ColumnMeta holds. Written from its callers: ResultColumn and the result sets and
 * cursors that describe their columns with it.
 */
public class ColumnDescriptor extends ColumnMeta {

    private transient ObjectName originalName;

    private transient int originalPosition;

    private transient String name;

    private transient String tableName;

    private transient String className;

    /**
     * The most characters or bytes one value holds, for the long types.
     */
    private transient int maxLength;

    /**
     * The 0-based positions of the columns by name, the case of the names ignored, as findColumn
     * reads them.
     */
    public static com.valsalia.global.IntHashtable nameIndex(ColumnDescriptor[] columns) {
        String[] names = new String[columns == null ? 0 : columns.length];
        for (int i = 0; i < names.length; i++)
            names[i] = columns[i].getName();
        return com.valsalia.global.IntHashtable.fromArrayIgnoreCase(names, true);
    }

    public ColumnDescriptor() {
    }

    public ColumnDescriptor(ObjectName originalName, int originalPosition, String name, int type, int nullable,
            int size, int precision, int scale, String tableName) {
        this.originalName = originalName;
        this.originalPosition = originalPosition;
        this.name = name;
        this.tableName = tableName;
        this.maxLength = size;
        setSqlType(type);
        setNullable(nullable);
        setPrecision(precision);
        setScale(scale);
    }

    public ColumnDescriptor(ObjectName originalName, int originalPosition, String name, ColumnMeta meta) {
        copyFrom(meta);
        this.originalName = originalName;
        this.originalPosition = originalPosition;
        this.name = name;
    }

    public void copyFrom(ColumnDescriptor src) {
        super.copyFrom(src);
        this.originalName = src.originalName;
        this.originalPosition = src.originalPosition;
        this.name = src.name;
        this.tableName = src.tableName;
        this.className = src.className;
        this.maxLength = src.maxLength;
    }

    public String describe() {
        return name;
    }

    public String getName() {
        return name;
    }

    /** The column's 0-based position in the rows it is read from. */
    public int getIndex() {
        return originalPosition;
    }

    /** The java.sql.Types code of the column. */
    public int getType() {
        return size();
    }

    /** The table the column belongs to, as the result names it. */
    public String getTypeInfo() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
