/*
 * Steps a SequenceOptions in place cacheSize times per advance call, wrapping to the opposite
 * bound when cycling is allowed and throwing otherwise, and appends each value, typed by its SQL
 * type, to values.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * 序列发生器.
 */
class SequenceGenerator {
  int cycle;
  Number  valueType;
  com.dorlafen.global.ObjectList values = new com.dorlafen.global.ObjectList();

  protected void advance(SequenceOptions seq) throws SQLException {
    if (seq.increment > 0) {
      for (int i = 0; i < seq.cacheSize; i++) {
        // Comparing against maxValue - increment avoids overflowing start. With start 8, increment
        // 3 and max 10, 8 exceeds 7, so the sequence wraps to minValue or throws.
        if (seq.start <= (seq.maxValue - seq.increment))
          seq.start += seq.increment;
        else {
          if (!seq.cycle)
            throw com.dorlafen.global.SqlErrors.createSqlException(seq.start + "'s next value is bigger than " + seq.maxValue + "(maxValue).", 139264);
          seq.start = seq.minValue;
        }
        values.add(toNumber(seq));
      }
    } else {
      for (int i = 0; i < seq.cacheSize; i++) {
        // This branch also takes an increment of 0, which leaves start unchanged on every step.
        if (seq.start >= seq.minValue - seq.increment)
          seq.start += seq.increment;
        else {
          if (!seq.cycle) throw com.dorlafen.global.SqlErrors.createSqlException(seq.start + "'s next value is less than " + seq.minValue + "(minValue).", 139264);
          seq.start = seq.maxValue;
        }
        values.add(toNumber(seq));
      }
    }
  }

  protected static Number toNumber(SequenceOptions seq) {
    // -6, 5 and 4 are java.sql.Types TINYINT, SMALLINT and INTEGER. Narrowing casts truncate, and
    // every other type gives a Long.
    switch (seq.sqlType) {
      case -6:
        return new Byte((byte) seq.start);
      case 5:
        return new Short((short) seq.start);
      case 4:
        return new Integer((int) seq.start);
    }
    return new Long(seq.start);
  }
}
