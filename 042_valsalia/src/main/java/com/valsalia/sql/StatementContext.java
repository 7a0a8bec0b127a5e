package com.valsalia.sql;

/**
 * The statement a result holder keeps a reference to until it is released. Written from its one
 * caller (ResultHolder), which only holds it and calls none of its members.
 */
interface StatementContext {
}
