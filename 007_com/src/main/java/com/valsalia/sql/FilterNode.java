/*
 * Records a filter expression, passed to the superclass with code 3, together with its column list
 * and owning SelectClause. primaryFlag is set when the parse item's kindCode is 4; nullable is set
 * when its nullFlag is nonzero.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.parser.ParseItem;

class FilterNode extends ObjectToken {
    protected boolean primaryFlag;
    protected boolean nullable;
    protected ExprList columns;
    protected SelectClause owner;

    protected FilterNode(ParseItem item, Expression filter, ExprList columnMeta, SelectClause parent) {
        super(3, filter);
        primaryFlag = (item.kindCode==4);
        nullable = (item.nullFlag != 0);
        columns = columnMeta;
        owner = parent;
    }
}
