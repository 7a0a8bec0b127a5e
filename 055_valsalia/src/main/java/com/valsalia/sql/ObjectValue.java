/*
 * Wraps one arbitrary object as a clause with kind 84.
 */
package com.valsalia.sql;

class ObjectValue extends Clause
{
    protected Object value;

    protected ObjectValue(final Object value) {
        this.kind = 84;
        this.value = value;
    }
}
