/*
 * Behaviorless holder for one view column's names, type details, position values, expression text
 * and connection settings.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionConfig;

class ColumnDesc
{
    String viewName;

    int columnIndex;
    int flags;

    int precision;
    int scale;
    int ordinal;

    String alias;
    String typeName;
    String columnName;
    String expression;

    ConnectionConfig table;
}
