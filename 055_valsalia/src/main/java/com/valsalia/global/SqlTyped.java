package com.valsalia.global;

/**
 * A value that states its own SQL type (ExprOperators.sqlTypeOf asks it before looking at the
 * value's class).
 */
public interface SqlTyped {
    int sqlType();
}
