/*
 * Holds one column definition as a clause: a table-info reference, a column name, an attribute
 * list and a nullable flag, all stored as given, with its kind set to 4.
 */
package com.valsalia.sql;

class ColumnInfo2 extends Clause
{
    protected com.valsalia.sql.common.TableInfo charset;
    protected String columnName;
    protected com.valsalia.global.ObjectArrayList attributes;
    /**
     * Boxed Boolean, so it can hold null as well as true or false.
     */
    protected Boolean nullable;

    protected ColumnInfo2(final com.valsalia.sql.common.TableInfo charset, final String columnName, final com.valsalia.global.ObjectArrayList attributes, final Boolean nullable) {
        this.kind = 4;
        this.charset = charset;
        this.columnName = columnName;
        this.attributes = attributes;
        this.nullable = nullable;
    }
}
