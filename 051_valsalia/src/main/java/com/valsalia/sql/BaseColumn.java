package com.valsalia.sql;

import com.valsalia.sql.common.ColumnIdentifier;

/**
 * A table column: its identifier and SQL type, the object its values come from (rowSource) and
 * the charset of its text.
 */
public class BaseColumn extends ColumnIdentifier {
    protected Object rowSource;
    protected String encoding;

    /**
     * @param source where the values come from, or null
     * @param columnId position of the column
     * @param name column name
     * @param sqlType java.sql.Types code
     * @param nullable ResultSetMetaData nullability code
     * @param size bytes or characters of a value
     * @param scale digits after the point
     * @param encoding charset of text values, or null
     */
    public BaseColumn(Object source, int columnId, String name, int sqlType, int nullable,
            int size, int scale, String encoding) {
        super(null, columnId, name, size, sqlType, scale, size, null);
        setSize(size);
        setNullable(nullable);
        this.rowSource = source;
        this.encoding = encoding;
    }

    protected BaseColumn() {
    }

    protected void copyFrom(BaseColumn other) {
        super.copyFrom(other);
        rowSource = other.rowSource;
        encoding = other.encoding;
    }
}
