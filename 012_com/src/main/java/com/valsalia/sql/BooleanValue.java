/*
 * Holds a Boolean literal, passing the fixed code 21 and its source reference up to BaseValue.
 */
package com.valsalia.sql;

import com.valsalia.meta.SourceRef;

/**
 * SQL<code>BOOLEAN</code>布尔字面量. <br>
 */
class BooleanValue extends BaseValue {
    protected Boolean value;

    protected BooleanValue(Boolean value, SourceRef meta) {
        super(21, meta);
        this.value=value;
    }
}
