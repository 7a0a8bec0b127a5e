package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntSink;
import java.sql.SQLException;

/**
 * Wrapper object that compares itself to other wrappers by the wrapped value.
 */
public abstract class ComparableValue
    implements IntSink, Comparable {
  /**
   * The wrapped value that is compared.
   */
  public Object value;

  /**
   * Constructs a new instance wrapping the value.
   * @param cursor The wrapped value.
   */
  protected ComparableValue(Object cursor) {
    value = cursor;
  }

  /**
   * @param arg The other wrapper of the same type, or a plain value.
   * @return int <0 result while receiver is below the parameter object;
   *         =0 result while receiver is equal to the parameter object;
   *         >0 result while receiver is above the parameter object.
   */
  public int compareTo(Object arg) {
    // Unwraps another wrapper, so a wrapper compares the same against wrappers and plain values.
    if (arg instanceof ComparableValue) {
        arg = ( (ComparableValue) arg).value;
    }

    try {
        return ArrayUtil.compare(value, arg, null);
    } catch (SQLException se) {
        // A comparison error is printed and reported as 1 (greater), so compareTo never throws.
        System.err.println(se);
      return 1;
    }
  }

  /** Records the key index of this value. */
  public abstract void setKeyIndex(int keyIndex);
}
