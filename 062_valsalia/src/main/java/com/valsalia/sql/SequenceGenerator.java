/*
 * Fills values with cacheSize successive sequence numbers and boxes each to the sequence's SQL
 * type. info.start is advanced in place, so the next call continues from where this one stopped.
 */
package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Generating sequence values based on the information of a sequence.
 */
class SequenceGenerator {
    int type;
    Number step;
    ObjectArrayList values = new ObjectArrayList();

    protected void generateValues(SequenceOptions info) throws SQLException {
        if (info.increment > 0) for (int i = 0; i < info.cacheSize; i++) {
            // Comparing against maxValue minus the increment avoids computing start plus increment
            // past the limit. With start 8, max 10 and step 2 the value becomes 10, and the next
            // step wraps to minValue or throws.
            if (info.start <= info.maxValue- info.increment) {
                info.start += info.increment;
            } else if (info.cycle) {
                info.start = info.minValue;
            } else {
                throw (ErrorFactory.throwSQLException(info.start + "'s next value is bigger than " + info.maxValue+ "(maxValue)." , 139264));
            }
            values.add(toNumber(info));
        } else {
            for (int i = 0; i < info.cacheSize; i++) {
                // Zero and negative steps take this branch. With start 3, min 1 and step -2 the
                // value becomes 1, and the next step wraps to maxValue or throws.
                if (info.start >= info.minValue - info.increment) {
                    info.start += info.increment;
                } else if (info.cycle) {
                    info.start = info.maxValue;
                } else {
                    throw (ErrorFactory.throwSQLException(info.start + "'s next value is less than " + info.minValue + "(minValue).", 139264));
                }
                values.add(toNumber(info));
            }
        }
    }
    /**
     * The narrowing casts keep only the low bits, so a value outside the type's range wraps. Any
     * other dataType gives a Long.
     */
    protected static Number toNumber(SequenceOptions info) {
        switch (info.dataType) {
            case Types.TINYINT:
                return new Byte( (byte) info.start);
            case Types.SMALLINT:
                return new Short( (short) info.start);
            case Types.INTEGER:
                return new Integer( (int) info.start);
        }
        return new Long(info.start);
    }
}
