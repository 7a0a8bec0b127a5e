/*
 * Abstract base that pairs a value with two fixed companion objects, while subclasses supply the
 * value and its length. Equality unwraps another ValueWrapper and compares values through
 * NumericBytes.valuesEqual. copyIfMutable clones CopyableObject values, copies object and byte
 * arrays, and returns any other value unchanged.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CopyableObject;

/**
 * A base class wrapping a value together with two associated objects.
 *
 */
public abstract class ValueWrapper {

  public final Object first;
  public final Object second;

  abstract public Object getValue();
  abstract public long getLength();

  public boolean isZero() {
    return NumericBytes.isNegative(getLength());
  }

  public ValueWrapper(Object start, Object end) {
    this.first = start;
    this.second = end;
  }

  public static Object copyIfMutable(Object value) {
    if (value instanceof CopyableObject) {
      return ( (CopyableObject) value).clone();
    } else if (value instanceof Object[]) {
      return ArrayUtil.copyOf( (Object[]) value);
    }
    if (value instanceof byte[]) {
      return ArrayUtil.copyOf( (byte[]) value);
    }
    return value;
  }

  /**
   * equals
   *
   * @param object Object
   * @return boolean
   */
  public boolean equals(Object object) {
    // Unwrapping lets a wrapper be compared with either another wrapper or a bare value, and
    // NumericBytes.valuesEqual decides the result in both cases.
    if (object instanceof ValueWrapper) {
      object = ( (ValueWrapper) object).getValue();
    }
    return NumericBytes.valuesEqual(getValue(), object);
  }

}
