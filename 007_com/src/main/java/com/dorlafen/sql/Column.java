package com.dorlafen.sql;

import com.dorlafen.global.Expression;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * The definition of a column: its table, position, name and label, java.sql.Types type and
 * type name, nullability, precision (length), scale, display width and default. Table columns,
 * result columns and parameter descriptions all build on it.
 */
public class Column implements Cloneable, java.io.Serializable {
    /** No columns. */
    public static final Column[] EMPTY = new Column[0];

    protected Expression parent;
    protected int ordinal;
    protected String name;
    protected String label;
    protected String sourceName;
    protected int sqlType = Types.VARCHAR;
    protected String typeName;
    protected int nullability = ResultSetMetaData.columnNullable;
    protected int precision;
    protected int scale;
    protected int displaySize;
    protected Object defaultValue;
    protected String remarks;
    protected int flags;
    protected boolean hidden;
    protected Object option;
    protected String className;
    protected Object binding;
    protected boolean virtual;
    protected boolean remote;
    protected int kind;

    public Column() {
    }

    /**
     * The form the callers use: size (display width), then precision and scale, then the
     * encoding of the column's text; a precision of 0 takes the size.
     */
    public Column(Expression parent, int ordinal, String name, int sqlType, int nullability, int displaySize,
            int precision, int scale, String encoding) {
        this.parent = parent;
        this.ordinal = ordinal;
        this.name = name;
        this.sqlType = sqlType;
        this.nullability = nullability;
        this.displaySize = displaySize;
        this.precision = precision > 0 ? precision : displaySize;
        this.scale = scale;
    }

    /** A column of parent at ordinal named name, with the type of col. */
    public Column(Expression parent, int ordinal, String name, Column col) {
        this.parent = parent;
        this.ordinal = ordinal;
        copyFormatsFrom(col);
        this.name = name;
    }

    /** Takes the name, type, sizes, nullability and default of col. */
    public void copyFormatsFrom(Column col) {
        name = col.name;
        sqlType = col.sqlType;
        typeName = col.typeName;
        nullability = col.nullability;
        precision = col.precision;
        scale = col.scale;
        displaySize = col.displaySize;
        defaultValue = col.defaultValue;
        remarks = col.remarks;
        flags = col.flags;
    }

    /** Takes everything of col but its place. */
    public void define(Column col) {
        copyFormatsFrom(col);
        name = col.name;
        label = col.label;
        sourceName = col.sourceName;
        hidden = col.hidden;
        option = col.option;
        kind = col.kind;
        virtual = col.virtual;
        className = col.className;
        primaryKey = col.primaryKey;
        unique = col.unique;
    }

    public void assign(Column col) {
        define(col);
        parent = col.parent;
        ordinal = col.ordinal;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    // ---- place

    public Expression getParent() {
        return parent;
    }

    public String getTableName() {
        return parent == null ? null : parent.getTableName();
    }

    /** The alias, schema and catalog of the table the column belongs to, as its parent names them. */
    public String getTableAlias() {
        return parent == null ? null : parent.getAlias();
    }

    public String getSchema() {
        return parent == null ? null : parent.getSchema();
    }

    public String getCatalog() {
        return parent == null ? null : parent.getCatalog();
    }

    public int getIndex() {
        return ordinal;
    }

    public void setIndex(int index) {
        ordinal = index;
    }

    public int getPosition() {
        return ordinal;
    }

    public void setPosition(int position) {
        ordinal = position;
    }

    public int getColumnId() {
        return ordinal;
    }

    public int getFieldIndex() {
        return ordinal;
    }

    public int getFieldNumber() {
        return ordinal + 1;
    }

    // ---- names

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The Java class name of the column's values, where a constant's class gives it. */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** The value the column is bound to, if any. */
    public void setBinding(Object binding) {
        this.binding = binding;
    }

    /** Drops the column's link to the expression it came from. */
    public void release() {
        parent = null;
        binding = null;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The label, or the name when there is none. */
    public String getDisplayName() {
        return label != null ? label : name;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    // ---- type

    public int getSqlType() {
        return sqlType;
    }

    public int getType() {
        return sqlType;
    }

    public int sqlType() {
        return sqlType;
    }

    public int getDataType() {
        return sqlType;
    }

    public int getJdbcType() {
        return sqlType;
    }

    public int getTypeCode() {
        return sqlType;
    }

    /** The column a wrapper stands for; a plain column is itself. */
    public Column unwrap() {
        return this;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public void setType(int sqlType) {
        this.sqlType = sqlType;
    }

    /** The type name: the one set, else the SQL name of the type. */
    public String getTypeName() {
        return typeName != null ? typeName : typeName(sqlType);
    }

    /** The SQL name of a java.sql.Types type. */
    public static String typeName(int sqlType) {
        switch (sqlType) {
            case Types.BIT: return "BIT";
            case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT: return "SMALLINT";
            case Types.INTEGER: return "INTEGER";
            case Types.BIGINT: return "BIGINT";
            case Types.REAL: return "REAL";
            case Types.FLOAT: return "FLOAT";
            case Types.DOUBLE: return "DOUBLE";
            case Types.NUMERIC: return "NUMERIC";
            case Types.DECIMAL: return "DECIMAL";
            case Types.CHAR: return "CHAR";
            case Types.VARCHAR: return "VARCHAR";
            case Types.LONGVARCHAR: return "LONGVARCHAR";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.TIMESTAMP: return "TIMESTAMP";
            case Types.BINARY: return "BINARY";
            case Types.VARBINARY: return "VARBINARY";
            case Types.LONGVARBINARY: return "LONGVARBINARY";
            case Types.BLOB: return "BLOB";
            case Types.CLOB: return "CLOB";
            case Types.JAVA_OBJECT: return "JAVA_OBJECT";
            case Types.ARRAY: return "ARRAY";
            case Types.SQLXML: return "XML";
            case 1132: return "JSON";
            case 1133: return "JSONB";
            case Types.OTHER: return "OTHER";
            case Types.NULL: return "NULL";
            default: return "UNKNOWN";
        }
    }

    public String typeName() {
        return getTypeName();
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /** The column's storage option (the LOB holder column carries "dynamic" there). */
    public Object getOption() {
        return option;
    }

    public void setOption(Object option) {
        this.option = option;
    }

    /** The hidden column that holds the row's LOBs in the LOB side file. */
    public boolean isLobNoSql() {
        return "_LobNoSQL_".equalsIgnoreCase(name);
    }

    public boolean isLobHolder() {
        return isLobNoSql();
    }

    public boolean isLobColumn() {
        return isLob();
    }

    public boolean isLob() {
        switch (sqlType) {
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.BLOB:
            case Types.CLOB:
            case Types.NCLOB:
            case Types.LONGNVARCHAR:
            case Types.JAVA_OBJECT:
            case Types.SQLXML:
                return true;
            default:
                return false;
        }
    }

    public boolean isBinary() {
        switch (sqlType) {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return true;
            default:
                return false;
        }
    }

    public boolean isVariable() {
        switch (sqlType) {
            case Types.VARCHAR:
            case Types.VARBINARY:
            case Types.LONGVARCHAR:
            case Types.LONGVARBINARY:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return true;
            default:
                return isLob();
        }
    }

    // ---- sizes

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getLength() {
        return precision;
    }

    public void setLength(int length) {
        this.precision = length;
        if (displaySize < length) {
            displaySize = length;
        }
    }

    public int getSize() {
        return precision;
    }

    public void setSize(int size) {
        setLength(size);
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getDisplaySize() {
        return displaySize > 0 ? displaySize : precision;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    // ---- other

    public int getNullable() {
        return nullability;
    }

    public void setNullable(int nullability) {
        this.nullability = nullability;
    }

    /** Nullable or NOT NULL, as a flag. */
    public void setNullable(boolean nullable) {
        this.nullability = nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
    }

    public boolean isNullable() {
        return nullability != ResultSetMetaData.columnNoNulls;
    }

    /** The value a CREATE TABLE option column carries (its default). */
    public Object getValue() {
        return defaultValue;
    }

    public String getColumnName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getFlags() {
        return flags;
    }

    public int getColumnFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** PRIMARY KEY or UNIQUE written on the column in CREATE TABLE. */
    private boolean primaryKey, unique;

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /** A column computed by the driver (a row's values, a LOB side-file column), not read from the file. */
    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isComputed() {
        return virtual;
    }

    /** How a row stores the column: 1 plain, 2 with its length, 4 in the LOB side file. */
    public int getStorageKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /** Whether the column is bound to a remote source; nothing in this release sets it. */
    public boolean isRemote() {
        return remote;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Whether name is a pseudo column: the row id __rowid__ or the record number RECNO(). */
    public static boolean isSpecialColumn(com.dorlafen.global.ColumnRef name) {
        return name.getPartCount() == 1
                && ("__rowid__".equalsIgnoreCase(name.getSimpleName()) || "RECNO()".equalsIgnoreCase(name.getSimpleName()));
    }

    public String toString() {
        return getDisplayName();
    }
}
