package com.valsalia.sql;

/**
 * An open cursor of a table: when another cursor changes the table, the table hands it the lock manager whose
 * pending rows it reads from then on.
 */
public interface RowVisitorTarget {

	void setLockManager(LockManager manager);
}
