/*
 * Captures a column's nullability and default setting from ColumnOptions as a node of type 3, with
 * its value list and order.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.schema.ColumnOptions;
import com.valsalia.sql.StatementInfo;

class ColumnStateNode extends ObjectBase {
    protected boolean nullable;
    protected boolean hasDefault;
    protected ObjectArrayList values;
    protected SelectIntoOutfile order;

    protected ColumnStateNode(ColumnOptions colailas,
                                     StatementInfo owner,
                                     ObjectArrayList values,
                                     SelectIntoOutfile order) {
        super(3, owner);
        // nullable is true only when nullability equals 4; hasDefault is true whenever defaultMode
        // is non-zero.
        nullable = (colailas.nullability == 4);
        hasDefault = (colailas.defaultMode != 0);
        this.values = values;
        this.order = order;
    }
}
