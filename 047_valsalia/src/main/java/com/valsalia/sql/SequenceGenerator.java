/*
 * Draws a batch of sequence values. generateValues steps the sequence's currentValue by its
 * increment cacheSize times, writing each step back into the sequence and appending each boxed
 * result to values.
 */
package com.valsalia.sql;

import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;
import java.sql.Types;

class SequenceGenerator {
    int cycle;
    Number current;
    ObjectArrayList values = new ObjectArrayList();
    /**
     * Advances the sequence cacheSize times and collects each value.
     */
    protected void generateValues( Sequence sequence) throws SQLException {
        if (sequence.increment > 0) {
            for (int i = 0; i < sequence.cacheSize; i++) {
                // Comparing with maxValue - increment instead of adding first avoids overflow;
                // with maxValue 10 and increment 3, current 7 steps to 10, while 8 wraps or fails.
                if (sequence.currentValue <= sequence.maxValue - sequence.increment) {
                    sequence.currentValue += sequence.increment;
                }
                else {
                    if (sequence.cycle == false) {
                        // Without cycle, the error leaves the values collected so far in values
                        // and currentValue at its last step.
                        throw ConversionErrors.create(
                            sequence.currentValue + "'s next value is bigger than " + sequence.maxValue + "(maxValue).",
                            139264
                            );
                    }
                    else {
                        // A cycling sequence restarts at minValue itself, and that value is the
                        // one collected.
                        sequence.currentValue = sequence.minValue;
                    }
                }
                values.add(createNumber(sequence));
            }
        }

        else {
            for (int i = 0; i < sequence.cacheSize; i++) {
                // Mirror test for a negative increment: with minValue 0 and increment -2, current
                // 2 steps to 0, while 1 wraps to maxValue or fails.
                if (sequence.currentValue >= sequence.minValue - sequence.increment) {
                    sequence.currentValue += sequence.increment;
                }
                else {
                    if (sequence.cycle == false) {
                        throw ConversionErrors.create(
                            sequence.currentValue + "'s next value is less than " + sequence.minValue + "(minValue).",
                            139264
                            );
                    }
                    else {
                        sequence.currentValue = sequence.maxValue;
                    }
                }
                values.add(createNumber(sequence));
            }
        }
    }
    protected static Number createNumber(  Sequence sequence)
    {
      // Narrower types take the value by a plain cast; any other type gets a Long.
      switch( sequence.sqlType)
      {
        case Types.TINYINT:
          return ( new Byte( (byte)sequence.currentValue ));
        case Types.SMALLINT:
          return ( new Short( (short)sequence.currentValue ));
        case Types.INTEGER:
          return ( new Integer( (int)sequence.currentValue ));
        default:
        return ( new Long( sequence.currentValue ));
      }
    }
};
