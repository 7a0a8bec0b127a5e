package com.valsalia.sql.access;

import com.valsalia.concurrent.UrlInfo;

/**
 * Where a complex column (a multi-value, attachment or append-only column) keeps its values: the
 * hidden flat table, and in it the columns of the owning row's id, the order, the value and its
 * version.
 */
class Relation {
    UrlInfo url;
    String columnName;
    int conceptualTableId;
    int flatTableId;
    int complexTypeId;
    int complexId;
    int valueType;
    String flatTableName;
    String versionColumn;
    String orderColumn;
    String parentIdColumn;
    /** The expression of a calculated column; null for others. */
    String expression;
}
