/*
 * Extends the boolean-valued node with a destination expression. appendSql writes the superclass
 * rows, then one row holding the keyword, "DESTINATION_" plus the object type, the destination and
 * the value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

class DestinationRecord extends BooleanValue {
     Expression destination;

    protected DestinationRecord(int tag, Boolean temporary,
                          Expression sourceField,
                          Expression destination) {
         super(tag, temporary ,sourceField);
        this.destination = destination;
     }
    
    protected void appendSql(ExprList sql) {
        super.appendSql(sql);
        sql.add(new Object[] {
            this.getKeyword(), "DESTINATION_" + this.getObjectType(), this.destination,
            this.value });
    }
}
