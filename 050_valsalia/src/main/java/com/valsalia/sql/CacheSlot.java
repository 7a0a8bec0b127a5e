package com.valsalia.sql;

import com.valsalia.expr.ValueWrapper;

/**
 * A SELECT's CONNECT BY PRIOR value = key, as ExpressionBinder2 builds it and expandConnectByTree
 * walks it: a child row's key equals the parent row's value; the index condition on the key when
 * the table has one; NOCYCLE (ready); the LEVEL pseudo column the walk sets to each row's depth.
 */
class CacheSlot {
	/** NOCYCLE: a row met again is skipped rather than refused. */
	protected boolean ready;
	/** The PRIOR side, read in the parent row. */
	protected Object value;
	/** The other side, read in a child row. */
	protected Object key;
	/** The condition on key an index answers; null for a scan. */
	protected Condition owner;
	/** LEVEL, made when the SELECT names it. */
	protected ValueWrapper context;
}
