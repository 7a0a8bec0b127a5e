/*
 * Precomputes cacheSize next values of a sequence into values, advancing base.startValue in place.
 * It wraps to the opposite bound when cycle is set and otherwise throws.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SequenceGenerator {
  int count;
  Number value;
  ObjectList values= new ObjectList();

  protected void generate(SequenceSpec base) throws SQLException {
    // With start 8, increment 2 and max 10, the first pass gives 10; the next sees 10 > 8 and
    // wraps to minValue or throws. Values added before a throw stay in the list.
    if (base.increment > 0) {
      for (int i = 0; i < base.cacheSize; i++) {
        if (base.startValue <=
            base.maxValue - base.increment) {
          base.startValue += base.increment;
        }
        else if (base.cycle) {
          base.startValue = base.minValue;
        }
        else {
          throw SQLState.SQLException(base.startValue + "'s next value is bigger than "
                                  + base.maxValue + "(maxValue).",
                                  139264);
        }
        this.values.add(toNumber(base));
      }
    }
    else {
      // A zero increment also takes this branch and repeats startValue as long as it is not below
      // minValue.
      for (int i = 0; i < base.cacheSize; i++) {
        if (base.startValue >=
            base.minValue - base.increment) {
          base.startValue += base.increment;
        }
        else if (base.cycle) {
          base.startValue = base.maxValue;
        }
        else {
          throw SQLState.SQLException(base.startValue + "'s next value is less than "
                                  + base.minValue + "(minValue).",
                                  139264);
        }
        this.values.add(toNumber(base));
      }
    }

  }

  /**
   * Narrowing casts truncate, so a start of 300 with type -6 becomes the Byte 44.
   */
  protected static Number toNumber(SequenceSpec base) {
      switch (base.sqlType) {
          case -6 : return new Byte( (byte)base.startValue);
          case 4 : return new Integer( (int)base.startValue);
          case 5 : return new Short( (short)base.startValue);
          default: return new Long(base.startValue);
      }
  }
}
