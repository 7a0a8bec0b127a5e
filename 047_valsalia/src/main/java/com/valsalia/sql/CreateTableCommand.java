/*
 * Holds a parsed CREATE TABLE command: table name, column and constraint lists, an optional
 * auto-increment flag and an extra object, with command type 2. describe reports one row for the
 * table and one per column, each tagged with the command's detail, before the superclass rows.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

class CreateTableCommand extends SqlCommand
{
    protected TableName tableDef = null;
    protected boolean temporary = false;
    protected Boolean autoIncrement = null;
    protected com.valsalia.global.ObjectArrayList columns = null;
    protected com.valsalia.global.ObjectArrayList constraints = null;
    protected Object extra = null;
    /**
     * The table counts as temporary whenever the syntax node's scope is nonzero; a null sequence
     * leaves autoIncrement unset.
     */
    protected CreateTableCommand(com.valsalia.syntax.SyntaxNode ast, Boolean sequence, TableName tableName, com.valsalia.global.ObjectArrayList columns, com.valsalia.global.ObjectArrayList constraints, Object extra)
    {
        this.commandType = 2;
        this.temporary = ast.scope != 0;
        this.autoIncrement = sequence;
        this.tableDef = tableName;
        this.columns = columns;
        this.constraints = constraints;
        this.extra = extra;
    }
    @Override
    protected void describe(com.valsalia.global.ObjectArrayList info)
    {
        info.add(new Object[]
                 {"CREATE TABLE", "TABLE", tableDef, this.detail});
        // A null column list yields only the table row.
        if (columns != null)
        {
            for (int i = 0; i < columns.size(); i++)
            {
                com.valsalia.sql.common.Column column = (com.valsalia.sql.common.Column) columns.getElement(i);
                info.add(new Object[]
                         {"CREATE TABLE", "COLUMN", column, this.detail});
            }
        }
        super.describe(info);
    }
}
