/*
 * Base for a key/value pair whose subclasses supply the held value and its size. Equality compares
 * held values through ValueUtil, and another ValueWrapper is first replaced by its value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Copyable;

abstract class ValueWrapper {
  public final Object key;
  public final Object value;

  public ValueWrapper (Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public abstract Object getValue ();

  public abstract long size ();

  public boolean isZero () {
    return ValueUtil.isNegative(this.size());
  }

  public static Object copyValue (Object object) {
    // Copyable values are cloned, and object or byte arrays are copied by ArrayUtil. Any other
    // object, including null, is returned as the same reference.
    if (object instanceof Copyable)
      return ( (Copyable) object).clone();
    if (object instanceof Object[])
      return ArrayUtil.copyObjects( (Object[]) object);
    if (object instanceof byte[])
      return ArrayUtil.copyBytes( (byte[]) object);
    return object;
  }

  @Override
  public boolean equals (Object o) {
    Object a = o;
    if (o instanceof ValueWrapper)
      a = ( (ValueWrapper) o).getValue();
    return ValueUtil.valuesEqual(this.getValue(), a);
  }

}
