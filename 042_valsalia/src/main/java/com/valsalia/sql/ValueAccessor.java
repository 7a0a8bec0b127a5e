package com.valsalia.sql;

/**
 * A window of column values handed out by a value sequence (SequenceBase.window). Written from
 * its callers, which only pass it on; the members that the result sets call on it
 * (AbstractResultSet: convert) come in with them.
 */
public interface ValueAccessor {
}
