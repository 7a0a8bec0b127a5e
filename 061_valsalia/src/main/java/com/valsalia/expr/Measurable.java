package com.valsalia.expr;

/**
 * A node of the expression tree whose values have a size (in no file), the type a typed value
 * implements (TypedValue); nothing asks for a member through it, so it names none.
 */
public interface Measurable {
}
