package com.valsalia.sql;

import com.valsalia.global.ValueSource;

/**
 * Subclasses keep types and values in step, so types[i] describes values[i]; values starts as
 * null.
 */
abstract public class ValueBase implements ValueSource {
   public int[] types;
   public Object[] values=null;
}
