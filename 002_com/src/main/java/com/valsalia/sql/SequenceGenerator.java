/*
 * Advances a sequence's current value cache times and collects each value in results, converted to
 * the column's number type. When cycle is off, a positive increment fails past maxValue; otherwise
 * the value fails past minValue. When cycle is on, the value wraps to minValue or maxValue
 * instead. options.start is updated in place, so the caller's options end holding the last value.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator {
    protected void generate(SequenceOptions options) throws SQLException {
        if (options.increment > 0) { // increment
            for (int i = 0; i < options.cache; ++i) {
                // Compares against maxValue minus increment rather than computing start plus
                // increment. Start 95, increment 10 and max 100 give 95 > 90, so the value wraps
                // to minValue or the call fails.
                if (options.start > options.maxValue - options.increment) {
                    if (options.cycle) {
                        options.start = options.minValue;
                    }
                    else {
                        throw ErrorFactory.create(
                            options.start +
                            "'s next value is bigger than " +
                            options.maxValue + "(maxValue).",
                            139264);
                    }
                }
                else {
                    options.start += options.increment;
                }
                results.add(toNumber(options));
            }
        }
        else { // decrement
            // An increment of zero also takes this branch. With a negative increment, minValue
            // minus increment lies above minValue: min 0, increment -5 and start 3 give 3 < 5, so
            // the value wraps or the call fails.
            for (int i = 0; i < options.cache; ++i) {
                if (options.start < options.minValue - options.increment) {
                    if (options.cycle) {
                        options.start = options.maxValue;
                    }
                    else {
                        throw ErrorFactory.create(
                            options.start +
                            "'s next value is less than " +
                            options.minValue + "(minValue).",
                            139264);
                    }
                }
                else {
                    options.start += options.increment;
                }
                results.add(toNumber(options));
            }
        }
    }

    /**
     * Narrowing casts keep only the low bits, so a start of 300 stored as TINYINT gives 44.
     */
    protected static Number toNumber(SequenceOptions options) {
        switch (options.dataType) {
            case Types.INTEGER:
                return new Integer((int)options.start);
            case Types.SMALLINT:
                return new Short((short)options.start);
            case Types.TINYINT:
                return new Byte((byte)options.start);
            default:
                return new Long(options.start);
        }
    }

    int cycleCount;
    Number lastValue;
    ObjectList results = new ObjectList();
}
