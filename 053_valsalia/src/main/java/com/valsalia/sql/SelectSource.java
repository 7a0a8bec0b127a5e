package com.valsalia.sql;

/**
 * The query a statement reads its rows from, as the parser builds it; TypedColumn keeps the one
 * it belongs to. No built file reads a member of it yet.
 */
class SelectSource {
}
