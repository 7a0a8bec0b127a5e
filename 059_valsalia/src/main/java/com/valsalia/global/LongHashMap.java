package com.valsalia.global;

import java.util.HashMap;

/**
 * A hash map keyed by long values.
 */
public class LongHashMap extends HashMap<Long,Object>
{
	public LongHashMap(int capacity) { super(capacity); }
}
