/*
 * Turns sequence options, kept in an IntHashMap under option codes, into a type, increment,
 * bounds, start, cache size and cycle flag, and checks that they are consistent. setOption rejects
 * a code given twice. fromOptions builds the options for a new sequence, and applyOptions changes
 * existing ones in place. Both fill type-based bounds through setRangeDefaults before reading
 * explicit MINVALUE and MAXVALUE, so explicit bounds override the defaults.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceOptions {
  /**
   * The defaults describe an ascending INTEGER sequence that steps by 1, caches one value and does
   * not cycle; the bounds and start stay 0 until setRangeDefaults runs.
   */
  int sqlType = Types.INTEGER;
  long increment = 1;
  long start;
  long minValue;
  long maxValue;
  int cache = 1;
  boolean cycle = false;

  /**
   * An option code given twice raises a syntax error that names the option.
   */
  protected static void setOption(IntHashMap props, int id, Object obj) throws SQLException {
    if (props.containsKey(id)) {
      throw SQLState.SQLException(
          "Syntax Error: Set sequence " + optionName(id) + "properity more than one time.",
          270336);
    }
    props.put(id, obj);
  }

  /**
   * Maps the option codes used as map keys to their SQL keywords for error messages; an unknown
   * code is reported with its number.
   */
  private static String optionName(int id) {
    switch (id) {
      case 89:
        return "AS sqltype";
      case 146:
        return "INCREMENT";
      case 147:
        return "MINVALUE";
      case 148:
        return "MAXVALUE";
      case 149:
        return "START";
      case 150:
        return "CACHE";
      case 151:
        return "RESTART";
      case 152:
        return "CYCLE";
    }
    return "UNKNOWN OPTION " + id;
  }

  /**
   * Takes the bounds from the half of the type's range that matches the increment's sign and sets
   * start to the end the sequence counts from. For example, TINYINT with increment -2 gives
   * minValue -128, maxValue -1 and start -1.
   */
  private static final void setRangeDefaults(SequenceOptions sequenceOptions)
      throws SQLException {
    if (sequenceOptions.increment == 0) {
      throw SQLState.SQLException(
          "SEQUENCE's increment can't be zero.", 139264);
    }
    switch (sequenceOptions.sqlType) {
      case Types.TINYINT:
        if (sequenceOptions.increment > 0) {
          sequenceOptions.minValue = 1;
          sequenceOptions.maxValue = Byte.MAX_VALUE;
          sequenceOptions.start = sequenceOptions.minValue;
        } else {
          sequenceOptions.minValue = Byte.MIN_VALUE;
          sequenceOptions.maxValue = -1;
          sequenceOptions.start = sequenceOptions.maxValue;
        }
        break;
      case Types.SMALLINT:
        if (sequenceOptions.increment > 0) {
          sequenceOptions.minValue = 1;
          sequenceOptions.maxValue = Short.MAX_VALUE;
          sequenceOptions.start = sequenceOptions.minValue;
        } else {
          sequenceOptions.minValue = Short.MIN_VALUE;
          sequenceOptions.maxValue = -1;
          sequenceOptions.start = sequenceOptions.maxValue;
        }
        break;
      case Types.INTEGER:
        if (sequenceOptions.increment > 0) {
          sequenceOptions.minValue = 1;
          sequenceOptions.maxValue = Integer.MAX_VALUE;
          sequenceOptions.start = sequenceOptions.minValue;
        } else {
          sequenceOptions.minValue = Integer.MIN_VALUE;
          sequenceOptions.maxValue = -1;
          sequenceOptions.start = sequenceOptions.maxValue;
        }
        break;
      case Types.BIGINT:
        if (sequenceOptions.increment > 0) {
          sequenceOptions.minValue = 1;
          sequenceOptions.maxValue = Long.MAX_VALUE;
          sequenceOptions.start = sequenceOptions.minValue;
        } else {
          sequenceOptions.minValue = Long.MIN_VALUE;
          sequenceOptions.maxValue = -1;
          sequenceOptions.start = sequenceOptions.maxValue;
        }
        break;
      default:
        throw SQLState.SQLException(
            "SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
            139264);
    }
  }

  /**
   * A null map yields the default sequence: INTEGER from 1 to Integer.MAX_VALUE, stepping by 1.
   */
  protected static SequenceOptions fromOptions(IntHashMap props)
      throws SQLException {
    SequenceOptions sequenceOptions = new SequenceOptions();
    if (null == props) {
      props = new IntHashMap();
    }
    if (props.containsKey(89)) {
      sequenceOptions.sqlType = ((Number) props.get(89)).intValue();
    }
    if (props.containsKey(146)) {
      sequenceOptions.increment = ((Number) props.get(146)).longValue();
    }
    // Must run after the type and increment are read, since the defaults depend on both, and
    // before the explicit bounds are read, so that those bounds win.
    setRangeDefaults(sequenceOptions);
    if (props.containsKey(147)) {
      sequenceOptions.minValue = ((Number) props.get(147)).longValue();
    }
    if (props.containsKey(148)) {
      sequenceOptions.maxValue = ((Number) props.get(148)).longValue();
    }
    // Equal bounds are rejected as well, so a range must hold at least two values.
    if (sequenceOptions.minValue >= sequenceOptions.maxValue) {
      throw SQLState.SQLException(
          sequenceOptions.minValue + "(minValue)>=" +
          sequenceOptions.maxValue +
          "(maxValue).",
          139264);
    }
    if (props.containsKey(149)) {
      sequenceOptions.start = ( (Number) props.get(149)).longValue();
    } else {
      // Without START, an ascending sequence begins at minValue and a descending one at maxValue.
      // For example, MINVALUE 10 with increment 1 gives start 10.
      sequenceOptions.start = sequenceOptions.increment > 0 ? sequenceOptions.minValue : sequenceOptions.maxValue;
    }
    if (sequenceOptions.minValue > sequenceOptions.start) {
      throw SQLState.SQLException(
          sequenceOptions.minValue + "(minValue)>" + sequenceOptions.start
          + "(start).",
          139264);
    }
    if (sequenceOptions.maxValue < sequenceOptions.start) {
      throw SQLState.SQLException(
          sequenceOptions.maxValue + "(maxValue)<" + sequenceOptions.start
          + "(start).",
          139264);
    }
    if (props.containsKey(150)) {
      sequenceOptions.cache = ( (Number) props.get(150)).intValue();
    }
    // A cache size of zero or below falls back to 1.
    if (sequenceOptions.cache <= 0) {
      sequenceOptions.cache = 1;
    }
    if (props.containsKey(152)) {
      // CYCLE is on when its entry holds any non-null value; a key mapped to null turns it off.
      sequenceOptions.cycle = (null != props.get(152));
    }
    return sequenceOptions;
  }

  /**
   * Only RESTART moves start here; a START entry in the map is not read.
   */
  protected static void applyOptions(SequenceOptions sequenceOptions,
                                     IntHashMap props)
      throws SQLException {
    if (null == props) {
      props = new IntHashMap();
    }
    // Changing only the type does not recompute the bounds; they are reset only when the
    // increment's sign flips.
    if (props.containsKey(89)) {
      sequenceOptions.sqlType = ( (Number) props.get(89)).intValue();
    }
    if (props.containsKey(146)) {
      long newIncrement = ( (Number) props.get(146)).longValue();
      // A product of zero or below means the sign flipped. For example, going from 1 to -1 gives
      // -1, which resets the bounds and start to the descending defaults. A new increment of 0
      // gives 0 and is rejected by setRangeDefaults.
      boolean needResetBoundary = (newIncrement * sequenceOptions.increment <=
                                   0);
      sequenceOptions.increment = newIncrement;
      if (needResetBoundary) {
        setRangeDefaults(sequenceOptions);
      }
    }
    if (props.containsKey(147)) {
      sequenceOptions.minValue = ( (Number) props.get(147)).longValue();
    }
    if (props.containsKey(148)) {
      sequenceOptions.maxValue = ( (Number) props.get(148)).longValue();
    }
    // Reruns the checks from fromOptions, because the explicit bounds or the reset above may have
    // moved them.
    if (sequenceOptions.minValue >= sequenceOptions.maxValue) {
      throw SQLState.SQLException(
          sequenceOptions.minValue + "(minValue)>=" +
          sequenceOptions.maxValue +
          "(maxValue).",
          139264);
    }
    if (props.containsKey(151)) {
      // The new start is checked below against the possibly changed bounds.
      sequenceOptions.start = ( (Number) props.get(151)).longValue();
    }
    if (sequenceOptions.minValue > sequenceOptions.start) {
      throw SQLState.SQLException(
          sequenceOptions.minValue + "(minValue)>" + sequenceOptions.start
          + "(start).",
          139264);
    }
    if (sequenceOptions.maxValue < sequenceOptions.start) {
      throw SQLState.SQLException(
          sequenceOptions.maxValue + "(maxValue)<" + sequenceOptions.start
          + "(start).",
          139264);
    }
    if (props.containsKey(150)) {
      sequenceOptions.cache = ( (Number) props.get(150)).intValue();
    }
    if (sequenceOptions.cache <= 0) {
      sequenceOptions.cache = 1;
    }
    if (props.containsKey(152)) {
      sequenceOptions.cycle = (null != props.get(152));
    }
  }
}
