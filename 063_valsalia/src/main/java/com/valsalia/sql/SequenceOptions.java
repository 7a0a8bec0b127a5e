/*
 * Builds and checks sequence settings from an IntHashTable keyed by clause codes, the codes
 * optionName lists. applyOption stores each clause once while parsing; fromOptions turns the table
 * into a new object for CREATE, and applyAlter changes an existing one. Both fill range defaults
 * from the data type and the sign of the increment and let explicit MINVALUE and MAXVALUE override
 * them. Both also reject a range or a start that does not fit.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceOptions {
  int dataType;

  long increment;

  long start;

  long minValue;

  long maxValue;

  int cache;

  boolean cycle;

  /**
   * Defaults for CREATE are INTEGER, step 1, cache 1 and no cycle; the range and the start come
   * from fillRangeDefaults.
   */
  SequenceOptions() {
    dataType = Types.INTEGER;
    increment = 1;
    cache = 1;
    cycle = false;
  }

  protected static void applyOption(IntHashTable options, int option,
      Object value)
      throws SQLException {
    // A clause given twice fails at parse time rather than the later value winning.
    if (options.containsKey(option)) {
      throw SQLState.SQLException("Syntax Error: Set sequence " + optionName(option) +
          "properity more than one time.", 270336);
    }
    else {
      options.put(option, value);
    }
  }

  // option codes of the sequence clauses
  private static String optionName(int option) {
    switch (option) {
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
      case 89:
        return "AS sqltype";
      default:
        return "UNKNOWN OPTION " + option;
    }
  }

  private static final void fillRangeDefaults(SequenceOptions seq) throws SQLException {
    // Zero is checked first, so the sign tests below only see positive or negative steps.
    if (seq.increment == 0) {
      throw SQLState.SQLException(
          "SEQUENCE's increment can't be zero."
          , 139264);
    }
    // Ascending sequences get 1 up to the type's maximum and start at 1; descending ones get the
    // type's minimum up to -1 and start at -1. Example: SMALLINT with increment -2 gives -32768 to
    // -1, start -1. Any other type is rejected.
    switch (seq.dataType) {
      case Types.INTEGER:
        if (seq.increment > 0) {
          seq.minValue = 1;
          seq.maxValue = 2147483647L;
          seq.start = seq.minValue;
        }
        else {
          seq.minValue = -2147483648L;
          seq.maxValue = -1;
          seq.start = seq.maxValue;
        }
        break;
      case Types.BIGINT:
        if (seq.increment > 0) {
          seq.minValue = 1;
          seq.maxValue = Long.MAX_VALUE;
          seq.start = seq.minValue;
        }
        else {
          seq.minValue = Long.MIN_VALUE;
          seq.maxValue = -1;
          seq.start = seq.maxValue;
        }
        break;
      case Types.TINYINT:
        if (seq.increment > 0) {
          seq.minValue = 1;
          seq.maxValue = 127L;
          seq.start = seq.minValue;
        }
        else {
          seq.maxValue = -1;
          seq.minValue = -128L;
          seq.start = seq.maxValue;
        }
        break;
      case Types.SMALLINT:
        if (seq.increment > 0) {
          seq.minValue = 1;
          seq.maxValue = 32767L;
          seq.start = seq.minValue;
        }
        else {
          seq.minValue = -32768L;
          seq.maxValue = -1;
          seq.start = seq.maxValue;
        }
        break;
      default:{
        throw SQLState.SQLException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT"
                               , 139264);
        }
      }
  }

  protected static SequenceOptions fromOptions(IntHashTable options) throws SQLException {
    SequenceOptions seq = new SequenceOptions();
    if (options == null) {
      // A null table counts as no clauses.
      options = new IntHashTable();
    }
    // option codes as listed in optionName
    if (options.containsKey(89)) {
      seq.dataType = ( (Number) options.get(89)).intValue();
    }
    if (options.containsKey(146)) {
      seq.increment = ( (Number) options.get(146)).
          longValue();
    }
    // Type and increment are read first because the defaults depend on them; MINVALUE and MAXVALUE
    // are read after, so they override.
    fillRangeDefaults(seq);
    if (options.containsKey(147)) {
      seq.minValue = ( (Number) options.get(147)).
          longValue();
    }
    if (options.containsKey(148)) {
      seq.maxValue = ( (Number) options.get(148)).
          longValue();
    }
    // Equal bounds fail too, e.g. MINVALUE 10 with MAXVALUE 10.
    if (seq.minValue >= seq.maxValue) {
      throw SQLState.SQLException(
          seq.minValue + "(minValue)>=" + seq.maxValue + "(maxValue)."
          ,
          139264);
    }
    if (options.containsKey(149)) {
      seq.start = ( (Number) options.get(149)).
          longValue();
    }
    else {
      // Recomputed from the possibly overridden bounds: INCREMENT 1 with MINVALUE 10 starts at 10,
      // not the default 1.
      seq.start = seq.increment > 0 ? seq.minValue : seq.maxValue;
    }
    if (seq.minValue > seq.start) {
      throw SQLState.SQLException(
          seq.minValue + "(minValue)>" + seq.start + "(start)."
          , 139264);
    }
    if (seq.maxValue < seq.start) {
      throw SQLState.SQLException(
          seq.maxValue + "(maxValue)<" + seq.start + "(start)."
          , 139264);
    }
    if (options.containsKey(150)) {
      seq.cache = ( (Number) options.get(150)).intValue();
    }
    // Zero or negative cache sizes fall back to 1.
    if (seq.cache <= 0) {
      seq.cache = 1;
    }
    if (options.containsKey(152)) {
      // CYCLE is on when its clause holds a non-null value; a clause stored with null turns it
      // off.
      seq.cycle = options.get(152) != null;
    }
    return seq;
  }

  protected static void applyAlter(SequenceOptions seq, IntHashTable options) throws SQLException {
    if (options == null) {
      options = new IntHashTable();
    }
    // option codes as listed in optionName
    if (options.containsKey(89)) {
      seq.dataType = ( (Number) options.get(89)).intValue();
    }
    if (options.containsKey(146)) {
      final long incJoin = ( (Number) options.get(146)).
          longValue();
      // a change of sign resets the range defaults
      boolean resetRange = incJoin * seq.increment <= 0;
      seq.increment = incJoin;
      // Example: going from 1 to -1 gives a product of -1, so min, max and start become the
      // descending defaults; going from 1 to 3 keeps them. A new increment of 0 gives a product of
      // 0, and fillRangeDefaults rejects it.
      if (resetRange) {
        fillRangeDefaults(seq);
      }
    }
    if (options.containsKey(147)) {
      seq.minValue = ( (Number) options.get(147)).
          longValue();
    }
    if (options.containsKey(148)) {
      seq.maxValue = ( (Number) options.get(148)).
          longValue();
    }
    if (seq.minValue >= seq.maxValue) {
      throw SQLState.SQLException(
          seq.minValue + "(minValue)>=" + seq.maxValue + "(maxValue)."
          ,
          139264);
    }
    // ALTER sets the start only through RESTART; without it the current start stays and must still
    // fit, e.g. start 1 with a new MINVALUE 5 fails below.
    if (options.containsKey(151)) {
      seq.start = ( (Number) options.get(151)).
          longValue();
    }
    if (seq.minValue > seq.start) {
      throw SQLState.SQLException(
          seq.minValue + "(minValue)>" + seq.start + "(start)."
          , 139264);
    }
    if (seq.maxValue < seq.start) {
      throw SQLState.SQLException(
          seq.maxValue + "(maxValue)<" + seq.start + "(start)."
          , 139264);
    }
    if (options.containsKey(150)) {
      seq.cache = ( (Number) options.get(150)).intValue();
    }
    if (seq.cache <= 0) {
      seq.cache = 1;
    }
    if (options.containsKey(152)) {
      seq.cycle = options.get(152) != null;
    }
  }

}
