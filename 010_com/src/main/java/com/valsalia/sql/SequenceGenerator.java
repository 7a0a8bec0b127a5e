/*
 * Advances a sequence described by SequenceOptions and appends the next cacheSize values to
 * results, each boxed to the options' data type. generateValues updates options.startValue in
 * place, so after a call the options hold the last value handed out.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator {
    int sequenceType;
    Number currentValue;
    ObjectArrayList results = new ObjectArrayList();

    protected void generateValues(SequenceOptions options) throws
        SQLException {
        // For a positive increment, a step is taken only while startValue + increment stays within
        // maxValue, tested as startValue <= maxValue - increment so the sum is never formed. With
        // start 8, increment 2 and max 10, the next value is 10; after that the sequence wraps to
        // minValue when cycle is set and otherwise throws code 139264, keeping the values already
        // added.
        if (options.increment > 0) { //increatement
            for (int i = 0; i < options.cacheSize; ++i) {
              if (options.startValue <= options.maxValue -
                    options.increment) {
                options.startValue += options.increment;
              }
              else {
                if (!options.cycle) {
                  throw ErrorFactory.create(options.startValue +
                      "'s next value is bigger than " + options.maxValue +
                      "(maxValue).", 139264);
                }
                options.startValue = options.minValue;
              }
              results.add(toNumber(options));
            }
        } else { //decreament
            // For a zero or negative increment, a step is taken while startValue + increment stays
            // at or above minValue; otherwise the value wraps to maxValue or throws as above.
            for (int i = 0; i < options.cacheSize; ++i) {
              if (options.startValue >= options.minValue - options.increment) {
                options.startValue += options.increment;
              }
              else {
                if (!options.cycle) {
                  throw ErrorFactory.create(options.startValue +
                      "'s next value is less than " + options.minValue +
                      "(minValue).", 139264);
                }
                options.startValue = options.maxValue;
              }
              results.add(toNumber(options));
            }
        }
    }

    /**
     * TINYINT, INTEGER and SMALLINT values are narrowed by a cast, which keeps only the low bits
     * of a value too large for the type; any other type is boxed as Long.
     */
    protected static Number toNumber(SequenceOptions options) {
      switch (options.dataType) {
        case Types.TINYINT:
          return new Byte( (byte) options.startValue);
        case Types.INTEGER:
          return new Integer( (int) options.startValue);
        case Types.SMALLINT:
          return new Short( (short) options.startValue);
        default:
          return new Long(options.startValue);
      }
    }
}
