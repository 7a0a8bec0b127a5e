/*
 * Parse node for a CREATE TABLE statement that holds its column list, key columns and a default
 * value, and adds one entry per column to the rows gathered by its superclass.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.DbValue;
import com.dorlafen.parser.ParseNode;

class CreateTableCommand extends BooleanNode  {
    protected boolean flagged;

    protected ObjectList columns;
    protected ObjectList keyColumns;

    protected Object defaultValue;


    protected CreateTableCommand(ParseNode node, Boolean ignore, QualifiedName id,
                               ObjectList in, ObjectList deep,Object reversd) {
        super(2 ,ignore, id);

        // Any nonzero flag on the parse node sets flagged.
        flagged = node.flags != 0;
        this.columns = in;
        this.keyColumns = deep;
        this.defaultValue = reversd;
    }

    protected void collectRows(ObjectList expression) {
        super.collectRows(expression);
        if (columns != null) {
            for (int i = 0; i < columns.length(); i++) {
                DbValue column = (DbValue)columns.get(i);
                // Each column adds a four-element array of "CREATE TABLE", "COLUMN", the column
                // and flag, after the superclass entries.
                expression.add(new Object[] {
                                "CREATE TABLE", "COLUMN", column,
                                flag});
            }
        }
    }
}
