/*
 * Expression node that just carries an object given at construction and returns it from
 * getPayload.
 */
package com.valsalia.sql;

import com.dorlafen.global.Expression;

public class PayloadExpression extends Expression {

    private Object payload;

    public PayloadExpression(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
