package com.valsalia.sql.common;

/**
 * A column of a result: its metadata and the name it is known by. In an expression it stands for
 * its value in the current row of its source (ExpressionBinder2 binds names to it and walks it as
 * a node).
 */
public class ColumnDescriptor extends ColumnMetadata implements com.valsalia.expr.Evaluable {
    protected String columnName;
    /** Where the column's values are read from (a row source); null for a column made up here. */
    public Object source;
    /** The column's position in its source. */
    protected int index;
    protected String label;
    protected String alias;
    /** The charset its text values are read in. */
    protected String encoding;

    public ColumnDescriptor() {
    }

    /**
     * A column described by hand, as the lock and values tables build theirs (the record number,
     * STATUS, LOCK, a VALUES column typed by its first value).
     */
    public ColumnDescriptor(Object source, int index, String name, int type, int nullable, int length,
            int precision, int scale, String encoding) {
        this.source = source;
        this.index = index;
        columnName = name;
        setType(type);
        setNullable(nullable);
        setLength(length);
        setPrecision(precision);
        setScale(scale);
        this.encoding = encoding;
    }

    /**
     * A column that stands for another (from) under a name of its own, as a query's result
     * (CursorRowSource) and a join (SubqueryCursor) show the columns they read: its metadata, of
     * the given type, read from source at index; table is the table or result it is known by.
     */
    public ColumnDescriptor(Object source, Object table, int index, String name, ColumnMetadata from, int type) {
        setFrom(from);
        setType(type);
        this.source = source;
        this.table = table;
        this.index = index;
        columnName = name;
        if (from instanceof ColumnDescriptor)
            encoding = ((ColumnDescriptor) from).encoding;
    }

    /** What the column is known by: its table, or the result it belongs to. */
    protected Object table;

    /** The table name the column is qualified by; null where it is known by a result of no name. */
    public TableName getTable() {
        return table instanceof TableName ? (TableName) table : null;
    }

    /** Binds the column to the one it names (target): it reads its value from there. */
    public void setTarget(ColumnDescriptor target) {
        source = target.source;
        index = target.index;
        setFrom(target);
        encoding = target.encoding;
    }

    /** A result column that describes a table's column, as the lock tables list them. */
    public static ColumnDescriptor of(ColumnMetadata column, String encoding) {
        ColumnDescriptor d = new ColumnDescriptor();
        d.setFrom(column);
        d.columnName = column.getName();
        d.encoding = encoding;
        return d;
    }

    /**
     * The positions (0-based) of columns by label and by name, case aside, as a result finds a
     * column; a label comes before a name, and the first of equal names wins.
     */
    public static com.valsalia.global.SharedState buildIndex(ColumnDescriptor[] columns) {
        com.valsalia.global.SharedState index = new com.valsalia.global.SharedState(columns.length * 2, true);
        for (int i = columns.length - 1; i >= 0; i--)
            if (columns[i].getName() != null)
                index.put(columns[i].getName(), i);
        for (int i = columns.length - 1; i >= 0; i--)
            if (columns[i].getLabel() != null)
                index.put(columns[i].getLabel(), i);
        return index;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getName() {
        return columnName;
    }

    public Object getSource() {
        return source;
    }

    /** The column's value in the current row of its source, a row source, read as getValue reads it. */
    public Object getValue(int mode, String encoding) throws java.sql.SQLException {
        return ((com.valsalia.sql.ByteSource) source).getValue(this, mode, encoding);
    }

    @Override
    public Object evaluate(int mode, String encoding) throws java.sql.SQLException {
        return getValue(mode, encoding);
    }

    /** The column's length in bytes. */
    @Override
    public int collate(int mode) {
        return getLength();
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append(getName());
    }

    public int getIndex() {
        return index;
    }

    /** The label given, else the name itself. */
    public String getLabel() {
        return label != null ? label : getName();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The alias given, else the name itself. */
    public String getAlias() {
        return alias != null ? alias : getName();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The result columns of a list of select expressions, as ExpressionBinder2's one-row select and
     * the columns of CREATE TABLE AS and CREATE VIEW, and ValuesResultSet, describe them: a column
     * keeps its description; "expr AS label" takes its label; any other expression is named by its
     * text and typed by its value (TypeUtil.typeCode). The text is written in the given charset.
     */
    public static ColumnDescriptor[] fromColumns(Object[] expressions, String encoding) {
        ColumnDescriptor[] columns = new ColumnDescriptor[expressions.length];
        for (int i = 0; i < expressions.length; i++) {
            Object e = expressions[i];
            String label = null;
            if (e instanceof com.valsalia.expr.ValueWrapper) {
                label = ((com.valsalia.expr.ValueWrapper) e).getLabel();
                if (((com.valsalia.expr.ValueWrapper) e).unwrap() instanceof ColumnMetadata)
                    e = ((com.valsalia.expr.ValueWrapper) e).unwrap();
            }
            ColumnDescriptor d = new ColumnDescriptor();
            if (e instanceof ColumnMetadata) {
                d.setFrom((ColumnMetadata) e);
                d.columnName = ((ColumnMetadata) e).getName();
            } else {
                d.setType(TypeUtil.typeCode(e));
                d.setNullable(java.sql.ResultSetMetaData.columnNullableUnknown);
                d.columnName = e instanceof com.valsalia.expr.Evaluable
                        ? ((com.valsalia.expr.Evaluable) e).appendTo(new StringBuffer()).toString() : String.valueOf(e);
            }
            if (label != null)
                d.label = label;
            d.encoding = encoding;
            columns[i] = d;
        }
        return columns;
    }

    /**
     * The columns of a result's metadata, as ExpressionBinder2's CREATE TABLE ... AS a parameter's
     * result set describes the table it makes: each column's name, type, length (display size),
     * precision, scale and nullability; the table is the source the columns are read from.
     */
    public static ColumnDescriptor[] fromMetaData(TableName table, java.sql.ResultSetMetaData metaData, String encoding)
            throws java.sql.SQLException {
        ColumnDescriptor[] columns = new ColumnDescriptor[metaData.getColumnCount()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = new ColumnDescriptor(table, i, metaData.getColumnName(i + 1), metaData.getColumnType(i + 1),
                    metaData.isNullable(i + 1), metaData.getColumnDisplaySize(i + 1), metaData.getPrecision(i + 1),
                    metaData.getScale(i + 1), encoding);
        return columns;
    }
}
