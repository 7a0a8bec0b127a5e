package com.valsalia.sql;

import com.dorlafen.global.Expression;

/**
 * An Expression that only carries a payload object, fixed when it is created.
 */
public class ValueHolder3 extends Expression {

    private Object payload;

    public ValueHolder3(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
