/*
 * Wraps an attribute as a StringExpr with a fixed type code.
 */
package com.valsalia.sql;

class SimpleTypeRef extends StringExpr {
    protected SimpleTypeRef(String attr) {
        super(151, attr);
    }
}
