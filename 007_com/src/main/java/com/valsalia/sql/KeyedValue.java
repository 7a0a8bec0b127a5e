/*
 * Base for a value paired with an index key, where subclasses supply the value and its long
 * row-key form. equals compares values with RowKeyUtil.equalKeys, unwrapping another KeyedValue
 * first.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.CloneableValue;

public abstract class KeyedValue {

  public final Object key, value;

  public KeyedValue(Object indexKey, Object value) {

    this.key = indexKey;
    this.value = value;
  }

  public abstract Object getValue();

  public abstract long getLongValue();

  public boolean isZero() {

    return RowKeyUtil.isZero(getLongValue());
  }

  public static Object copyValue(Object value) {

    // Cloneable values, object arrays and byte arrays are copied through their helpers; any other
    // value, null included, is returned as is.
    if (value instanceof CloneableValue)
      return ((CloneableValue) value).clone();
    else
      if (value instanceof Object[])
        return ArgumentUtil.copyArray((Object[]) value);
      else
        if (value instanceof byte[])
          return ArgumentUtil.copyBytes((byte[]) value);
        else
          return value;
  }

  public boolean equals(Object other) {

    // A bare value is compared directly, so a KeyedValue can equal a raw value of matching key.
    if (other instanceof KeyedValue) other = ((KeyedValue) other).getValue();

    return RowKeyUtil.equalKeys(this.getValue(), other);
  }
}
