package com.valsalia.sql;

/**
 * Base of the tables (AbstractTable). Written from its callers: a record lock (RecordRow) hands
 * its key back to the table with the owner that holds it. The rest of the table base comes in
 * with AbstractTable.
 */
public abstract class BaseTable {
	/**
	 * Lets go of the lock that owner holds on the record at key; a lock that owner no longer
	 * holds is left alone.
	 */
	protected abstract boolean setKeyValue(Object owner, byte[] key);
}
