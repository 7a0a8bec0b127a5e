/*
 * Fills generated with config.cache successive sequence values, advancing config.start by
 * increment in place. At a limit it wraps when cycle is set and otherwise throws; toNumber boxes
 * each value by config.sqlType.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SequenceGenerator {
int type;
Number value;
com.valsalia.global.ObjectArrayList generated = new com.valsalia.global.ObjectArrayList();

protected void generate(SequenceOptions config) throws SQLException {
  if (config.increment > 0) {

    for (int i = 0; i < config.cache; i++) {
      // The bound is checked before adding; with start 8, increment 3 and max 10, 8 <= 7 fails, so
      // the value either wraps to minValue or an exception is thrown.
      if (config.start <= config.maxValue - config.increment) {
        config.start += config.increment;
      } else {
        if (config.cycle) {
          config.start = config.minValue;
        } else {
          throw SQLState.SQLException(new StringBuffer().append(config.start).append(
              "'s next value is bigger than ").append(config.maxValue).append(
              "(maxValue).").toString(), 139264);

        }
      }
      generated.add(toNumber(config));
    }
  } else {
    for (int i = 0; i < config.cache; i++) {
      // With a negative increment, minValue - increment lies above minValue, so this tests room
      // for one more downward step; on wrap the value restarts at maxValue.
      if (config.start >= config.minValue - config.increment) {
        config.start += config.increment;
      } else {
        if (config.cycle) {
          config.start = config.maxValue;
        } else {
          throw SQLState.SQLException(new StringBuffer().append(config.start).append(
              "'s next value is less than ").append(config.minValue).append(
              "(minValue).").toString(), 139264);

        }
      }
      generated.add(toNumber(config));
    }

  }
}
protected static Number toNumber(SequenceOptions config) {
  // Cases 4, 5 and -6 are java.sql.Types INTEGER, SMALLINT and TINYINT, and the narrowing casts
  // truncate start to that width; any other type gives a Long.
  switch (config.sqlType) {
    case 4:
      return new Integer( (int) config.start);
    case 5:
      return new Short( (short) config.start);
    case -6:
      return new Byte( (byte) config.start);
    default:
      return new Long(config.start);
  }
}
}
