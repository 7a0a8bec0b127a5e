package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The statements one SQL text parses into, in order, and the number of parameter markers.
 */
public class RowBucket {
	protected ObjectList entries = new ObjectList(2);
	protected int paramCount;
}
