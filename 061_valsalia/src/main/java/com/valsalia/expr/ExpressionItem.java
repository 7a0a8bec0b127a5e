package com.valsalia.expr;

/**
 * The item of an insert's plan that its large values go through (in no file), the type
 * PreparedRowData keeps beside the plan's rows; nothing asks for a member through it, so it
 * names none.
 */
public interface ExpressionItem {
}
