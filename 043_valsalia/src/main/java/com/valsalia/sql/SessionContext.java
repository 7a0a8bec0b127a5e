package com.valsalia.sql;

/**
 * The session of a connection that the SQL engine runs a statement in (in no file of this
 * release); a table opens its statement cursors for one.
 */
public class SessionContext {
}
