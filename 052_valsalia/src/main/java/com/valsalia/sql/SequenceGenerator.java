/*
 * Precomputes cacheSize next values of a sequence into values, advancing entry.lastValue by its
 * increment and wrapping or failing at the bounds.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator {
    ObjectList values = new ObjectList();

    Number current;

    int count;

    protected void advance(SequenceSpec entry) throws SQLException {
        if(entry.increment > 0) {
            for(int i = 0; i < entry.cacheSize; ++i) {
                // Testing against maxValue - increment avoids adding first. Example: last 8,
                // increment 2, max 10 gives 10, then the next step wraps to minValue or throws.
                if(entry.lastValue <= entry.maxValue - entry.increment) {
                    entry.lastValue += entry.increment;
                } else {
                    if(entry.cycle) {
                        entry.lastValue = entry.minValue;
                    } else {
                        // Values already added, and the advanced lastValue, stay as they are when
                        // this throws.
                        throw SQLState.SQLException(
                            entry.lastValue +
                            "'s next value is bigger than " + entry.maxValue +
                            "(maxValue).", 139264);
                    }
                }
                values.add( (Object)toNumber(entry));
            }
        } else {
            // Increments of 0 or less take this branch; with -2 and min 1, last 3 steps to 1, then
            // the next step wraps to maxValue.
            for(int i = 0; i < entry.cacheSize; ++i) {
                if(entry.lastValue >= entry.minValue - entry.increment) {
                    entry.lastValue += entry.increment;
                } else {
                    if(entry.cycle) {
                        entry.lastValue = entry.maxValue;
                    } else {
                        throw SQLState.SQLException(
                            entry.lastValue +
                            "'s next value is less than " + entry.minValue +
                            "(minValue).", 139264);
                    }
                }
                values.add( (Object)toNumber(entry));
            }
        }
    }

    /**
     * entry.count is read as a java.sql.Types code; SMALLINT, TINYINT and INTEGER narrow by cast,
     * so out-of-range values wrap, and any other code gives a Long.
     */
    protected static Number toNumber(SequenceSpec entry) {
        switch(entry.count) {
        case Types.SMALLINT:
            return new Short( (short) entry.lastValue);
        case Types.TINYINT:
            return new Byte( (byte) entry.lastValue);
        case Types.INTEGER:
            return new Integer( (int) entry.lastValue);
        default:
            return new Long(entry.lastValue);
        }
    }
}
