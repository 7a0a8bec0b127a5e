package com.valsalia.sql;

/**
 * The enclosing expression a parsed descriptor belongs to. Written from its callers
 * (ParamDescriptor only keeps it).
 */
interface ExpressionScope {
}
