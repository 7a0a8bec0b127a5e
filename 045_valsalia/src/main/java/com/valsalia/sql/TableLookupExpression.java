package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;

/**
 * A select-list item of the parser's actions 192 and 193, holding what they read: the query, a
 * table and a column name, a list of values, the trailing text and the parser context; named
 * with AS.
 */
public class TableLookupExpression implements NamedExpression {
    public Object select;
    public Identifier tableName;
    public Identifier columnName;
    public ObjectList values;
    public String suffix;
    public Object context;
    public String name;

    public TableLookupExpression(Object select, Identifier tableName, Identifier columnName, ObjectList values, String suffix, Object context) {
        this.select = select;
        this.tableName = tableName;
        this.columnName = columnName;
        this.values = values;
        this.suffix = suffix;
        this.context = context;
    }

    public void setName(String name) {
        this.name = name;
    }
}
