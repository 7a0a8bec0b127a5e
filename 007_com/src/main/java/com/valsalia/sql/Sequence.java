/*
 * Holds a sequence's settings (value type, step, bounds, start, cache size, cycle flag) and builds
 * or changes them from an option map keyed by integer codes. The keys are those named in
 * optionName, and setOption rejects any key given twice. fromOptions first reads the type and
 * step, then validate sets default bounds for them. Only after that are explicit MINVALUE,
 * MAXVALUE and START applied and checked, so the explicit values win. applyOptions does the same
 * on an existing sequence but resets the defaults only when the step's sign changes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntObjectMap;

import java.sql.SQLException;
import java.sql.Types;

class Sequence
{
    int  sqlType = Types.INTEGER;
    /**
     * A zero step is rejected by validate, and also by applyOptions when a new step is zero.
     */
    long increment = 1; //not zero
    long minValue;
    long maxValue;
    long start;
    int  cache = 1;
    boolean cycle = false;

    //~ Methods ...............................................................................................
    protected static void setOption(IntObjectMap options, int prop, Object value) throws SQLException
    {
        // A repeated key is a syntax error, and optionName gives the option word for the message.
        if (options.containsKey(prop))
        {
            throw ExceptionFactory.create("Syntax Error: Set sequence " +
                                        optionName(prop) + "properity more than one time.",
                                        270336);
        }
        options.put(prop, value);
    }
    //------------------------------------------------------------------
    private static String optionName(int prop)
    {
        switch (prop)
        {
            case 130 :
                return "INCREMENT";

            case 131 :
                return "MINVALUE";

            case 132 :
                return "MAXVALUE";

            case 133 :
                return "START";

            case 135 :
                return "RESTART";

            case 134 :
                return "CACHE";

            case 136 :
                return "CYCLE";

            case 83 :
                return "AS sqltype";

            default:
                return "UNKNOWN OPTION " + prop;
        }
    }
    //------------------------------------------------------------------
    private static final void validate(Sequence sequence) throws SQLException
    {
        // validaty check
        if (sequence.increment == 0)
        {
            throw ExceptionFactory.create("SEQUENCE's increment can't be zero.",
                                        139264);
        }

        // Sets the default range by type and direction. Ascending runs from 1 to the type's
        // maximum and starts at 1; for TINYINT, -128 + 129 = 1, so the range is 1 to 127.
        // Descending runs from the type's minimum to -1 and starts at -1. Any type other than the
        // four integer types is an error.
        switch (sequence.sqlType)
        {
            case Types.TINYINT :
                if (sequence.increment > 0)
                {
                    sequence.minValue = (Byte.MIN_VALUE + 129);
                    sequence.maxValue = Byte.MAX_VALUE;
                    sequence.start = sequence.minValue;
                }
                else
                {
                    sequence.minValue = Byte.MIN_VALUE;
                    sequence.maxValue = -1;
                    sequence.start = sequence.maxValue;
                }

                break;

            case Types.SMALLINT :
                if (sequence.increment > 0)
                {
                    sequence.minValue = (Short.MIN_VALUE + 32769);
                    sequence.maxValue = Short.MAX_VALUE;
                    sequence.start = sequence.minValue;
                }
                else
                {
                    sequence.minValue = Short.MIN_VALUE;
                    sequence.maxValue = -1;
                    sequence.start = sequence.maxValue;
                }

                break;

            case Types.INTEGER :
                if (sequence.increment > 0)
                {
                    sequence.minValue = (Integer.MIN_VALUE + 2147483649L);
                    sequence.maxValue = (long) Integer.MAX_VALUE;
                    sequence.start = sequence.minValue;
                }
                else
                {
                    sequence.minValue = (long) Integer.MIN_VALUE;
                    sequence.maxValue = -1;
                    sequence.start = sequence.maxValue;
                }

                break;

            case Types.BIGINT :
                if (sequence.increment > 0)
                {
                    sequence.minValue = 1;
                    sequence.maxValue = Long.MAX_VALUE;
                    sequence.start = sequence.minValue;
                }
                else
                {
                    sequence.minValue = Long.MIN_VALUE;
                    sequence.maxValue = -1;
                    sequence.start = sequence.maxValue;
                }

                break;

            default:
                throw ExceptionFactory.create(
                    "SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                    139264);
        }
    }
    //------------------------------------------------------------------
    static protected Sequence fromOptions(IntObjectMap options) throws SQLException
    {
        // With null options the result is INTEGER, step 1, range 1 to 2147483647, start 1, cache 1
        // and no cycle.
        Sequence sequence = new Sequence();

        if (options == null)
        {
            options = new IntObjectMap();
        }

        if (options.containsKey(83))
        {
            sequence.sqlType = ((Number) options.get(83)).intValue();
        }

        if (options.containsKey(130))
        {
            sequence.increment = ((Number) options.get(130)).longValue();
        }

        // Runs after type and step are read and before explicit bounds are applied, so defaults
        // are based on the final type and step and can then be overridden.
        validate(sequence);

        if (options.containsKey(131))
        {
            sequence.minValue = ((Number) options.get(131)).longValue();
        }

        if (options.containsKey(132))
        {
            sequence.maxValue = ((Number) options.get(132)).longValue();
        }

        // A range must hold at least two values. For example, MINVALUE 10 with MAXVALUE 10 fails.
        if (sequence.minValue >= sequence.maxValue)
        {
            throw ExceptionFactory.create(sequence.minValue + "(minValue)>=" +
                                        sequence.maxValue + "(maxValue).",
                                        139264);
        }

        if (options.containsKey(133))
        {
            sequence.start = ((Number) options.get(133)).longValue();
        }
        else
        {
            // With no START, an ascending sequence starts at its minimum and a descending one at
            // its maximum.
            sequence.start = sequence.increment > 0 ? sequence.minValue : sequence.maxValue;
        }

        if (sequence.minValue > sequence.start)
        {
            throw ExceptionFactory.create(sequence.minValue + "(minValue)>" +
                                        sequence.start + "(start).",
                                        139264);
        }

        if (sequence.maxValue < sequence.start)
        {
            throw ExceptionFactory.create(sequence.maxValue + "(maxValue)<" +
                                        sequence.start + "(start).",
                                        139264);
        }

        if (options.containsKey(134))
        {
            sequence.cache = ((Number) options.get(134)).intValue();
        }

        // Zero or negative cache sizes are raised to 1.
        if (sequence.cache <= 0)
        {
            sequence.cache = 1;
        }

        if (options.containsKey(136))
        {
            // CYCLE is on only when its key is present with a non-null value.
            sequence.cycle = options.get(136) != null;
        }

        return sequence;
    }
    //------------------------------------------------------------------
    static protected void applyOptions(Sequence sequence, IntObjectMap options)
                               throws SQLException
    {
        if (options == null)
        {
            options = new IntObjectMap();
        }

        if (options.containsKey(83))
        {
            sequence.sqlType = ((Number) options.get(83)).intValue();
        }

        if (options.containsKey(130))
        {
            long increment =
                ((Number) options.get(130)).longValue();
            // The product is at or below zero when the step changes sign or becomes zero. Changing
            // 1 to -1 gives -1, so validate resets the range to the type's minimum up to -1 and
            // the start to -1. Changing 1 to 5 gives 5, which keeps the current bounds. A new step
            // of 0 gives 0, and validate then throws.
            boolean method = increment * sequence.increment <= 0;

            sequence.increment = increment;

            if (method)
            {
                validate(sequence);
            }
        }

        if (options.containsKey(131))
        {
            sequence.minValue = ((Number) options.get(131)).longValue();
        }

        if (options.containsKey(132))
        {
            sequence.maxValue = ((Number) options.get(132)).longValue();
        }

        if (sequence.minValue >= sequence.maxValue)
        {
            throw ExceptionFactory.create(sequence.minValue + "(minValue)>=" +
                                        sequence.maxValue + "(maxValue).",
                                        139264);
        }

        // Here the start is changed by the RESTART key (135); fromOptions reads START (133)
        // instead. Either way the start must then lie within the bounds.
        if (options.containsKey(135))
        {
            sequence.start = ((Number) options.get(135)).longValue();
        }

        if (sequence.minValue > sequence.start)
        {
            throw ExceptionFactory.create(sequence.minValue + "(minValue)>" +
                                        sequence.start + "(start).",
                                        139264);
        }

        if (sequence.maxValue < sequence.start)
        {
            throw ExceptionFactory.create(sequence.maxValue + "(maxValue)<" +
                                        sequence.start + "(start).",
                                        139264);
        }

        if (options.containsKey(134))
        {
            sequence.cache = ((Number) options.get(134)).intValue();
        }

        if (sequence.cache <= 0)
        {
            sequence.cache = 1;
        }

        if (options.containsKey(136))
        {
            sequence.cycle = options.get(136) != null;
        }
    }
}
