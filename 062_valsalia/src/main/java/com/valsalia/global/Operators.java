package com.valsalia.global;

/**
 * The SQL text of the engine's arithmetic operator codes, for messages: 1051 adds (SUM), 1054
 * divides (AVG is the sum divided by the count). A code without a known text is shown by number.
 */
public final class Operators {
    private Operators() {
    }

    public static String toText(int operator) {
        switch (operator) {
        case 1051:
            return " + ";
        case 1054:
            return " / ";
        default:
            return " <operator " + operator + "> ";
        }
    }
}
