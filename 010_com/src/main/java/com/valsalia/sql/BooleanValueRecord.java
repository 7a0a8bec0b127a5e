/*
 * Stores a Boolean with its text, as a string expression of type 8, and the Parameter it came
 * from.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Parameter;

class BooleanValueRecord extends StringExpr {
    protected Boolean flag;
    protected Parameter source;

    protected BooleanValueRecord(Boolean flag, String text,
                                        Parameter source) {
        super(8, text);
        this.flag = flag;
        this.source = source;
    }
}
