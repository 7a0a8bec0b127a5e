/*
 * Statement describing a typed column: the parse token picks the type and the binary flag, and the
 * column name, relation list and owning source are kept as given.
 */
package com.valsalia.sql;

import com.valsalia.parser.ParseItem;
import com.valsalia.sql.common.ColumnName;

class TypedColumn extends AbstractStatement {

    protected ColumnName content;
    protected com.valsalia.global.ObjectList tableInfo;
    protected boolean nullable , isBinary;
    protected SelectSource owner;
    protected TypedColumn(ParseItem token, ColumnName expr, com.valsalia.global.ObjectList relations, SelectSource ds) {
        switch(token.key) {
        // Kind 197 also sets isBinary, then shares kind 79's type 12. Other kinds leave
        // type unchanged.
        case 197:
            isBinary = true;
            // falls through
        case 79:
            type = 12;
            break;
        default:
            break;
        }
        // Any nonzero token type marks the column nullable; zero means not nullable.
        nullable = token.type != 0;
        content = expr;
        tableInfo = relations;
        owner = ds;
    }

}
