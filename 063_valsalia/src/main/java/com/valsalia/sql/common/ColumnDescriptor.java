package com.valsalia.sql.common;

/**
 * A column as results and tables describe it: the Column facts, the table it belongs to, its
 * position, scale, the Java class of its values, an alias and the charset of its text.
 */
public class ColumnDescriptor extends Column implements java.io.Serializable {
    protected QualifiedName table;
    public int index;
    private int scale;
    private String className;
    private String alias;
    protected String encoding;
    private String remarks;

    public ColumnDescriptor(QualifiedName table, int index, String name, int type, int nullable, int size, int scale, String encoding) {
        this.table = table;
        this.index = index;
        setName(name);
        setType(type);
        setNullable(nullable);
        setSize(size);
        setPrecision(size);
        this.scale = scale;
        this.encoding = encoding;
    }

    public ColumnDescriptor(QualifiedName table, int index, String name, Column column) {
        copyFrom(column);
        this.table = table;
        this.index = index;
        setName(name);
        if (column instanceof ColumnDescriptor) {
            ColumnDescriptor c = (ColumnDescriptor) column;
            scale = c.scale;
            className = c.className;
            encoding = c.encoding;
            remarks = c.remarks;
        }
    }

    protected ColumnDescriptor() {
    }

    protected void copyFrom(ColumnDescriptor column) {
        super.copyFrom(column);
        table = column.table;
        index = column.index;
        scale = column.scale;
        className = column.className;
        alias = column.alias;
        encoding = column.encoding;
        remarks = column.remarks;
    }

    public QualifiedName getQualifiedName() {
        return table;
    }

    public int getType() {
        return count();
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getOrdinal() {
        return index;
    }

    public String getColumnName() {
        return getName();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /** The Java class of the values, when one was set. */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getValueClassName() {
        if (className != null && className.length() > 0)
            return className;
        switch (count()) {
        case java.sql.Types.BIT: case java.sql.Types.BOOLEAN: return "java.lang.Boolean";
        case java.sql.Types.TINYINT: case 1116: return "java.lang.Byte";
        case java.sql.Types.SMALLINT: return "java.lang.Short";
        case java.sql.Types.INTEGER: return "java.lang.Integer";
        case java.sql.Types.BIGINT: return "java.lang.Long";
        case java.sql.Types.REAL: return "java.lang.Float";
        case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: return "java.lang.Double";
        case java.sql.Types.NUMERIC: case java.sql.Types.DECIMAL: case 1112: return "java.math.BigDecimal";
        case java.sql.Types.DATE: return "java.sql.Date";
        case java.sql.Types.TIME: return "java.sql.Time";
        case java.sql.Types.TIMESTAMP: return "java.sql.Timestamp";
        case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.BLOB: return "[B";
        case java.sql.Types.JAVA_OBJECT: return "java.lang.Object";
        default: return "java.lang.String";
        }
    }

    public boolean isColumnReadOnly() {
        return isReadOnly();
    }

    /** The name results show: the alias when there is one. */
    public String toString() {
        return alias != null ? alias : getName();
    }
}
