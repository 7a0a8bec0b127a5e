package com.valsalia.sql;

/**
 * Turns a map of sequence option codes into type, step, bounds, start, cache size and cycle
 * settings. setOption collects codes and rejects repeats. parse builds a new sequence from
 * type-based defaults, and applyOptions changes an existing one. Both check that minValue <
 * maxValue and that minValue ≤ start ≤ maxValue, and both raise a cache size of zero or less to 1.
 */
class SequenceOptions {
    /**
     * The default type code 4 is one of the four codes that applyTypeRange accepts.
     */
    int dataType = 4;
    long increment = 1;
    long start;
    long minValue;
    long maxValue;
    int cacheSize = 1;
    boolean cycle = false;

    /**
     * Throws if the code was already set, naming the option through optionName. For example,
     * giving START twice fails on the second call.
     */
    protected static void setOption(com.valsalia.global.IntObjectMap options, int option, Object value) throws java.sql.SQLException {
        if (options.containsKey(option)) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append("Syntax Error: Set sequence ").append(SequenceOptions.optionName(option)).append("properity more than one time.").toString(), 270336);
        }
        options.put(option, value);
    }

    /**
     * Codes without a case are reported as "UNKNOWN OPTION" followed by the code.
     */
    private static String optionName(int option) {
        switch (option) {
            case 89: {
                return "AS sqltype";
            }
            case 147: {
                return "INCREMENT";
            }
            case 148: {
                return "MINVALUE";
            }
            case 149: {
                return "MAXVALUE";
            }
            case 150: {
                return "START";
            }
            case 151: {
                return "CACHE";
            }
            case 152: {
                return "RESTART";
            }
            case 153: {
                return "CYCLE";
            }
        }
        return new StringBuffer().append("UNKNOWN OPTION ").append(option).toString();
    }

    /**
     * Rejects a zero increment and any type code outside the four handled here. For each type, a
     * positive increment gives 1 up to that type's maximum and a negative one gives the type's
     * minimum up to -1. start is set to the end it moves away from, so code 5 with increment -3
     * gives -32768..-1 starting at -1.
     */
    private static final void applyTypeRange(SequenceOptions sequence) throws java.sql.SQLException {
        if (sequence.increment == 0) {
            throw com.valsalia.global.SQLState.SQLException("SEQUENCE's increment can't be zero.", 139264);
        }
        switch (sequence.dataType) {
            case -6: {
                if (sequence.increment > 0) {
                    sequence.minValue = 1;
                    sequence.maxValue = 127;
                    sequence.start = sequence.minValue;
                    break;
                }
                sequence.minValue = -128;
                sequence.maxValue = -1;
                sequence.start = sequence.maxValue;
                break;
            }
            case -5: {
                if (sequence.increment > 0) {
                    sequence.minValue = 1;
                    sequence.maxValue = Long.MAX_VALUE;
                    sequence.start = sequence.minValue;
                    break;
                }
                sequence.minValue = Long.MIN_VALUE;
                sequence.maxValue = -1;
                sequence.start = sequence.maxValue;
                break;
            }
            case 4: {
                if (sequence.increment > 0) {
                    sequence.minValue = 1;
                    sequence.maxValue = 0x7FFFFFFF;
                    sequence.start = sequence.minValue;
                    break;
                }
                sequence.minValue = -2147483648;
                sequence.maxValue = -1;
                sequence.start = sequence.maxValue;
                break;
            }
            case 5: {
                if (sequence.increment > 0) {
                    sequence.minValue = 1;
                    sequence.maxValue = 32767;
                    sequence.start = sequence.minValue;
                    break;
                }
                sequence.minValue = -32768;
                sequence.maxValue = -1;
                sequence.start = sequence.maxValue;
                break;
            }
            default: {
                throw com.valsalia.global.SQLState.SQLException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
            }
        }
    }

    /**
     * Type and increment are applied first because applyTypeRange overwrites minValue, maxValue
     * and start. Explicit MINVALUE and MAXVALUE then override those bounds. start is recomputed
     * afterwards, so MINVALUE 10 with a positive increment starts at 10.
     */
    protected static SequenceOptions parse(com.valsalia.global.IntObjectMap options) throws java.sql.SQLException {
        SequenceOptions sequence = new SequenceOptions();
        if (options.containsKey(89)) {
            sequence.dataType = ((Number)options.get(89)).intValue();
        }
        if (options.containsKey(147)) {
            sequence.increment = ((Number)options.get(147)).longValue();
        }
        SequenceOptions.applyTypeRange(sequence);
        if (options.containsKey(148)) {
            sequence.minValue = ((Number)options.get(148)).longValue();
        }
        if (options.containsKey(149)) {
            sequence.maxValue = ((Number)options.get(149)).longValue();
        }
        // For example, MINVALUE 10 with MAXVALUE 5 fails with "10(minValue)>=5(maxValue).".
        if (sequence.minValue >= sequence.maxValue) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(sequence.minValue).append("(minValue)>=").append(sequence.maxValue).append("(maxValue).").toString(), 139264);
        }
        if (options.containsKey(150)) {
            sequence.start = ((Number)options.get(150)).longValue();
        } else {
            sequence.start = sequence.increment > 0 ? sequence.minValue : sequence.maxValue;
        }
        // With minValue 1, a START of 0 fails here.
        if (sequence.minValue > sequence.start) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(sequence.minValue).append("(minValue)>").append(sequence.start).append("(start).").toString(), 139264);
        }
        if (sequence.maxValue < sequence.start) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(sequence.maxValue).append("(maxValue)<").append(sequence.start).append("(start).").toString(), 139264);
        }
        if (options.containsKey(151)) {
            sequence.cacheSize = ((Number)options.get(151)).intValue();
        }
        if (sequence.cacheSize <= 0) {
            sequence.cacheSize = 1;
        }
        // A key that is present turns cycle on only if its value is non-null.
        if (options.containsKey(153)) {
            sequence.cycle = options.get(153) != null;
        }
        return sequence;
    }

    /**
     * Changes an existing sequence. RESTART (152) sets start here, not START. A new type alone
     * does not reset the bounds. With bounds 1..100 and start 1, giving MINVALUE 5 without RESTART
     * fails with "5(minValue)>1(start).".
     */
    protected static void applyOptions(SequenceOptions sequence, com.valsalia.global.IntObjectMap options) throws java.sql.SQLException {
        if (options.containsKey(89)) {
            sequence.dataType = ((Number)options.get(89)).intValue();
        }
        if (options.containsKey(147)) {
            long newIncrement = ((Number)options.get(147)).longValue();
            // A product of zero or less means the sign flipped or the new value is zero. Going
            // from 1 to -1 gives -1 and resets the bounds and start. Going from 2 to 5 gives 10
            // and keeps them. A new increment of 0 gives 0, and applyTypeRange then rejects it.
            boolean signChanged = newIncrement * sequence.increment <= 0;
            sequence.increment = newIncrement;
            if (signChanged) {
                SequenceOptions.applyTypeRange(sequence);
            }
        }
        if (options.containsKey(148)) {
            sequence.minValue = ((Number)options.get(148)).longValue();
        }
        if (options.containsKey(149)) {
            sequence.maxValue = ((Number)options.get(149)).longValue();
        }
        if (sequence.minValue >= sequence.maxValue) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(sequence.minValue).append("(minValue)>=").append(sequence.maxValue).append("(maxValue).").toString(), 139264);
        }
        if (options.containsKey(152)) {
            sequence.start = ((Number)options.get(152)).longValue();
        }
        if (sequence.minValue > sequence.start) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(sequence.minValue).append("(minValue)>").append(sequence.start).append("(start).").toString(), 139264);
        }
        if (sequence.maxValue < sequence.start) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(sequence.maxValue).append("(maxValue)<").append(sequence.start).append("(start).").toString(), 139264);
        }
        if (options.containsKey(151)) {
            sequence.cacheSize = ((Number)options.get(151)).intValue();
        }
        if (sequence.cacheSize <= 0) {
            sequence.cacheSize = 1;
        }
        if (options.containsKey(153)) {
            sequence.cycle = options.get(153) != null;
        }
    }
}
