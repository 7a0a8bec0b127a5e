package com.valsalia.global;

/**
 * Marks and names of the SQL engine: the flag a wait that timed out returns, and the keyword of
 * an operator code.
 */
public final class SQLID {
    private SQLID() {
    }

    /** Returned by a wait that ran out of time, instead of the object waited for. */
    public static final Object TimeoutFlag = new Object() {
        @Override
        public String toString() {
            return "timeout";
        }
    };

    /** The SQL keyword of an operator code, or the code itself when it has none. */
    public static String getKeyword(int opcode) {
        switch (opcode) {
        case 1026:
            return "-";
        case 1041:
            return "NOT";
        case 1042:
            return "AND";
        case 1043:
            return "OR";
        case 1058:
            return "~";
        case 1076:
            return "IS NOT NULL";
        case 1077:
            return "IS NULL";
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
            return "=";
        case 1072:
            return "LIKE";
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
        case 1081:
            return "IN";
        default:
            return "#" + opcode;
        }
    }
}
