package com.valsalia.sql;

/** What a table's column expressions are made in (AbstractTable's createExpression); no member is called. */
public interface ExpressionContext {
}
