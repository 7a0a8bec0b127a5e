/*
 * A string token that also carries a nullable Boolean flag.
 */
package com.valsalia.sql;

abstract class TypedValue extends StringToken {

    protected Boolean nullable;

    protected TypedValue(int kind, Boolean nullable, String image) {
        super(kind, image);

        this.nullable = nullable;
    }
}
