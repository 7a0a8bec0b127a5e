package com.dorlafen.global;

/**
 * Marker objects and shared constants of the engine. END is the one "no such item" marker: a
 * sequence read past its last item, a lookup that finds nothing, an array subscript out of range
 * (the files name it END, NOT_FOUND, NO_VALUE or MISSING).
 */
public final class Sentinels {
    private Sentinels() {
    }

    private static final class Marker {
        private final String name;

        Marker(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    public static final Object END = new Marker("END");
    public static final Object NOT_FOUND = END;
    public static final Object NO_VALUE = END;
    public static final Object MISSING = END;
    /** A pattern that has no constant prefix. */
    public static final Object NONE = new Marker("NONE");
    /** The result of a statement that returns no rows and no count. */
    public static final Object DONE = new Marker("DONE");
    /** The current row, as opposed to a row number. */
    public static final Object CURRENT = new Marker("CURRENT");
    /** A wait that ran out of time. */
    public static final Object TIMEOUT = new Marker("TIMEOUT");
    public static final Object TIMED_OUT = TIMEOUT;

    public static final Integer ONE = Integer.valueOf(1);
    public static final Integer ZERO = Integer.valueOf(0);
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final String EMPTY_TEXT = "";

    /** The SQL text of an operator code. */
    public static String operatorText(int op) {
        switch (op) {
        case 1021:
            return "&";
        case 1022:
            return "|";
        case 1023:
            return "^";
        case 1024:
            return "<<";
        case 1025:
            return ">>";
        case 1031:
            return ">";
        case 1032:
            return "<";
        case 1033:
            return ">=";
        case 1034:
            return "<=";
        case 1035:
            return "<>";
        case 1036:
        case 1037:
            return "=";
        case 1041:
            return "NOT ";
        case 1042:
            return "AND";
        case 1043:
            return "OR";
        case 1051:
            return "+";
        case 1052:
            return "-";
        case 1053:
            return "*";
        case 1054:
            return "/";
        case 1055:
            return "%";
        case 1061:
            return "||";
        case 1071:
            return " LIKE ";
        case 1072:
            return " NOT LIKE ";
        case 1076:
            return " IS NULL";
        case 1077:
            return " IS NOT NULL";
        case 1078:
            return " BETWEEN ";
        case 1081:
            return " IN ";
        case 1082:
            return "EXISTS";
        case 1083:
            return " ANY";
        case 1084:
            return " ALL";
        default:
            return " OP" + op + " ";
        }
    }

    /** The operator's text without surrounding blanks, for messages. */
    public static String nameOf(int op) {
        return operatorText(op).trim();
    }

    public static String operatorName(int op) {
        return nameOf(op);
    }
}
