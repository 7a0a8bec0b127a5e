/*
 * Holds a sequence's type, increment, bounds, start, cache size and cycle flag, and builds or
 * changes them from an OptionMap keyed by option codes. parse and alter both follow the same
 * order: type and increment first, then type defaults from applyDefaults, then explicit bounds,
 * then the start value, then cache and cycle. Each bound is checked against the others as soon as
 * it is known.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SequenceInfo {

  /**
   * Defaults before parsing: INTEGER type, step 1, cache 1, no cycling.
   */
  int sqlType = java.sql.Types.INTEGER;
  long increment = 1;
  long start;
  long minValue;
  long maxValue;
  int cache = 1;
  boolean cycle = false;

  /**
   * Rejects a second setting of the same option, so each key is stored at most once.
   */
  protected static void setOption(com.valsalia.global.OptionMap options, int optionKey, Object val)
    throws SQLException {
    if (options.contains(optionKey))
      throw SQLState.SQLException("Syntax Error: Set sequence "
        + optionName(optionKey) + "properity more than one time.", 270336);
    options.put(optionKey, val);
  }

  /**
   * Only used for error text; an unlisted code gives "UNKNOWN OPTION" followed by the code.
   */
  private static String optionName(int code) {
    switch (code) {
      case 97:
        return "AS sqltype";
      case 154:
        return "INCREMENT";
      case 155:
        return "MINVALUE";
      case 156:
        return "MAXVALUE";
      case 157:
        return "START";
      case 158:
        return "CACHE";
      case 159:
        return "RESTART";
      case 160:
        return "CYCLE";
    }
    return "UNKNOWN OPTION " + code;
  }

  /**
   * Sets bounds and start from the type and the sign of the increment. For example, INTEGER with
   * increment 5 gives min 1, max Integer.MAX_VALUE and start 1, while increment -2 gives min
   * Integer.MIN_VALUE, max -1 and start -1. A zero increment is rejected before the type is
   * checked, and any type other than these four is rejected.
   */
  private final static void applyDefaults(SequenceInfo s) throws SQLException {
    if (s.increment == 0) {
      throw SQLState.SQLException("SEQUENCE's increment can't be zero.",
        139264);
    }
    switch (s.sqlType) {
      case java.sql.Types.INTEGER: {
        if (s.increment > 0) {
          s.minValue = 1;
          s.maxValue = Integer.MAX_VALUE;
          s.start = s.minValue;
        } else {
          s.minValue = Integer.MIN_VALUE;
          s.maxValue = -1;
          s.start = s.maxValue;
        }
        return;
      }
      case java.sql.Types.BIGINT: {
        if (s.increment > 0) {
          s.minValue = 1;
          s.maxValue = Long.MAX_VALUE;
          s.start = s.minValue;
        } else {
          s.minValue = Long.MIN_VALUE;
          s.maxValue = -1;
          s.start = s.maxValue;
        }
        return;
      }
      case java.sql.Types.SMALLINT: {
        if (s.increment > 0) {
          s.minValue = 1;
          s.maxValue = Short.MAX_VALUE;
          s.start = s.minValue;
        } else {
          s.minValue = Short.MIN_VALUE;
          s.maxValue = -1;
          s.start = s.maxValue;
        }
        return;
      }
      case java.sql.Types.TINYINT: {
        if (s.increment > 0) {
          s.minValue = 1;
          s.maxValue = Byte.MAX_VALUE;
          s.start = s.minValue;
        } else {
          s.minValue = Byte.MIN_VALUE;
          s.maxValue = -1;
          s.start = s.maxValue;
        }
        return;
      }
    }
    throw SQLState.SQLException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
  }

  /**
   * A null map is treated as empty, giving an INTEGER sequence from 1 to Integer.MAX_VALUE with
   * step 1.
   */
  protected static SequenceInfo parse(com.valsalia.global.OptionMap options)
    throws SQLException {
    SequenceInfo i = new SequenceInfo();
    if (options == null)
      options = new com.valsalia.global.OptionMap(); // treat missing options as empty

    if (options.contains(97)) {
      i.sqlType = ((Number)options.get(97)).intValue();
    }
    if (options.contains(154)) {
      i.increment = ((Number)options.get(154)).longValue();
    }
    // Must run after the type and increment are read and before the explicit bounds, so that
    // MINVALUE and MAXVALUE override the defaults.
    applyDefaults(i);

    if (options.contains(155)) {
      i.minValue = ((Number)options.get(155)).longValue();
    }
    if (options.contains(156)) {
      i.maxValue = ((Number)options.get(156)).longValue();
    }
    // Equal bounds are rejected as well, so the range always holds at least two values.
    if (i.minValue >= i.maxValue) {
      throw SQLState.SQLException(i.minValue + "(minValue)>="
        + i.maxValue + "(maxValue).", 139264);
    }

    if (options.contains(157)) {
      i.start = ((Number)options.get(157)).longValue();
    } else {
      // The default start is recomputed from the final bounds. For example, increment 1 with
      // MINVALUE 10 starts at 10, not at the type default of 1.
      i.start = i.increment > 0 ? i.minValue : i.maxValue;
    }
    if (i.minValue > i.start) {
      throw SQLState.SQLException(i.minValue + "(minValue)>" + i.start + "(start).",
        139264);
    }
    if (i.maxValue < i.start) {
      throw SQLState.SQLException(i.maxValue + "(maxValue)<" + i.start + "(start).",
        139264);
    }
    if (options.contains(158)) {
      i.cache = ((Number)options.get(158)).intValue();
    }
    // A cache of zero or a negative cache is silently raised to 1.
    if (i.cache <= 0)
      i.cache = 1;

    if (options.contains(160)) {
      // The key being present with a null value turns cycling off; any non-null value turns it on.
      i.cycle = options.get(160) != null;
    }

    return i;
  }
  
  /**
   * Changes current in place, so if a later check throws, the changes already made stay applied. A
   * change of sqlType alone does not reset the bounds.
   */
  protected static void alter(SequenceInfo current, com.valsalia.global.OptionMap options)
  throws SQLException {
if (options == null)
  options = new com.valsalia.global.OptionMap(); // treat missing options as empty

if (options.contains(97)) {
  current.sqlType = ((Number)options.get(97)).intValue();
}
if (options.contains(154)) {
  long newIncre = ((Number)options.get(154)).longValue();
  // The product is positive only when the old and new increments have the same sign. For example,
  // old 1 and new 3 keep the bounds, while old 1 and new -1 reset min, max and start to the type
  // defaults. A new increment of 0 also resets them, and applyDefaults then rejects it.
  boolean applyDefault = newIncre * current.increment<=0;
  current.increment = newIncre;
  if(applyDefault){
    applyDefaults(current);//如果符合变化，缺省值也可以变化
  }
}

if (options.contains(155)) {
  current.minValue = ((Number)options.get(155)).longValue();
}
if (options.contains(156)) {
  current.maxValue = ((Number)options.get(156)).longValue();
}
if (current.minValue >= current.maxValue) {
  throw SQLState.SQLException(current.minValue + "(minValue)>="
    + current.maxValue + "(maxValue).", 139264);
}
// When altering, the start value comes from RESTART (159), not from START.
if (options.contains(159)) {
  current.start = ((Number)options.get(159)).longValue();
}
if (current.minValue > current.start) {
  throw SQLState.SQLException(current.minValue + "(minValue)>" + current.start + "(start).",
    139264);
}
if (current.maxValue < current.start) {
  throw SQLState.SQLException(current.maxValue + "(maxValue)<" + current.start + "(start).",
    139264);
}
if (options.contains(158)) {
  current.cache = ((Number)options.get(158)).intValue();
}
if (current.cache <= 0)
  current.cache = 1;

if (options.contains(160)) {
  current.cycle = options.get(160)!=null;
}

}
}
