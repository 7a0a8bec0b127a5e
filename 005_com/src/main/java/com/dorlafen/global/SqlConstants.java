/*
 * Collects shared names, numeric codes, bit flags and operator tokens as static finals, plus
 * operatorSymbol, which maps an operator token back to its SQL text.
 */
package com.dorlafen.global;

public final class SqlConstants {
    public static final String ROWID_NAME = "__rowid__";
    /**
     * ROW_FLAG_A, B and C take consecutive values counting down from -16777217.
     */
    public static final int ROW_FLAG_A = -16777217;
    public static final String LOCK_FLAG_NAME = "_LockFlag_";
    public static final int ROW_FLAG_B = -16777218;
    public static final String LOB_NAME = "_LobNoSQL_";
    public static final String VALUES_NAME = "_values_";


    public static final int ROW_FLAG_C = -16777219;
    public static final String DELETED_FLAG_NAME = "_DeletedFlag";
    public static final String MEMORY_NAME = "_memory_";

    /**
     * One shared monitor object, so all code that synchronizes on it is serialized against each
     * other.
     */
    public static final Object SYNC_LOCK = new Object();

    /**
     * Powers of two, so the three values occupy separate bits and can be combined with |.
     */
    public static final byte TYPE_BIT_ONE  = 1;
    public static final byte TYPE_BIT_TWO  = 2;
    public static final byte TYPE_BIT_FOUR = 4;

    /**
     * These codes sit just above Integer.MIN_VALUE, at offsets 100 and 102 to 107.
     */
    public static final int ERROR_CODE_A = -2147483548;
    public static final int ERROR_CODE_B = -2147483546;
    public static final int ERROR_CODE_C = -2147483545;
    public static final int ERROR_CODE_D = -2147483544;
    public static final int ERROR_CODE_E = -2147483543;
    public static final int ERROR_CODE_F = -2147483542;
    public static final int ERROR_CODE_G = -2147483541;


    public static final int TOKEN_1     = 1;
    public static final int TOKEN_11    = 11;

    public static final int TOKEN_21   = 21;
    public static final int TOKEN_22   = 22;
    public static final int TOKEN_31   = 31;
    public static final int TOKEN_32   = 32;
    public static final int TOKEN_41    = 41;

    public static final int TOKEN_51    = 51;

    public static final int TOKEN_52   = 52;

    public static final int TOKEN_61     = 61;

    public static final int TOKEN_62    = 62;
    public static final int TOKEN_63    = 63;
    public static final int TOKEN_71    = 71;
    public static final int TOKEN_81    = 81;
    public static final int TOKEN_301    = 301;
    public static final int TOKEN_303    = 303;

    public static final int TOKEN_304    = 304;
    public static final int TOKEN_305    = 305;
    public static final int TOKEN_307    = 307;

    public static final int TOKEN_302   = 302;
    public static final int TOKEN_308   = 308;
    public static final int TOKEN_309   = 309;
    public static final int TOKEN_310   = 310;

    /**
     * FLAG_ONE to FLAG_EIGHT are single bits that can be OR-ed together. FLAG_NONE, FLAG_ONE_ALT
     * and FLAG_TWO_ALT reuse the values 0, 1 and 2, so the two groups cannot be told apart by
     * value.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE_ALT = 1;
    public static final int FLAG_TWO_ALT = 2;

// 0x60 = 96
    public static final int MASK_96 = 0x60;

    /**
     * MASK_7 selects the low three bits (0b00000111) and MASK_224 the high three (0b11100000).
     * MASK_96 covers the lower two of those high bits.
     */
    public static final int MASK_7 = 7;
    public static final int MASK_224 = 0xE0;
    public static final int TOKEN_1001 = 1001;
    public static final int TOKEN_1002 = 1002;
    public static final int TOKEN_1003 = 1003;
    public static final int TOKEN_1004 = 1004;
    public static final int TOKEN_1005 = 1005;
    public static final int TOKEN_1011 = 1011;
    public static final int TOKEN_1012 = 1012;
    public static final int TOKEN_1013 = 1013;
    public static final int TOKEN_1014 = 1014;
    public static final int TOKEN_1015 = 1015;
    public static final int TOKEN_1016 = 1016;
    /**
     * Operator tokens are grouped by tens: bit operators 1021 to 1026, comparisons and assignment
     * 1031 to 1037, logical 1041 to 1043, arithmetic 1051 to 1058, concatenation and dollar 1061
     * to 1062, and arrows 1101 to 1106.
     */
    public static final int BIT_AND = 1021; // &
    public static final int BIT_OR = 1022; // |

    public static final int BIT_NOT = 1023; // ~
    public static final int SHIFT_LEFT = 1024; // <<
    public static final int SHIFT_RIGHT = 1025; // >>
    public static final int BIT_XOR = 1026; // ^

    public static final int GREATER = 1031; // >
    public static final int LESS = 1032; // <
    public static final int GREATER_EQUAL = 1033; // >=
    public static final int LESS_EQUAL = 1034;  // <=
    public static final int NOT_EQUAL = 1035;  // !=

    public static final int EQUAL = 1036; // ==
    public static final int ASSIGN = 1037; // =

    public static final int OP_NOT = 1041;

    public static final int OP_AND = 1042;

    public static final int OP_OR = 1043;
    /**
     * ADD and SUBTRACT (1057, 1058) print the same symbols as ADD_ALT and SUBTRACT_ALT (1051,
     * 1052), so operatorSymbol output cannot distinguish them.
     */
    public static final int ADD = 1057; // +
    public static final int SUBTRACT = 1058; // -
    public static final int ADD_ALT = 1051; // +
    public static final int SUBTRACT_ALT = 1052; // -
    public static final int MULTIPLY = 1053; // *

    public static final int DIVIDE = 1054; // /
    public static final int MODULO = 1055; // %
    public static final int CONCAT = 1061; // ||
    public static final int DOLLAR = 1062; // $

    public static final int TOKEN_1071   = 1071;
    public static final int TOKEN_1072   = 1072;
    public static final int IS_NOT_NULL = 1076; // IS NOT NULL
    public static final int IS_NULL     = 1077; // IS NULL

    public static final int TOKEN_1078   = 1078;

    public static final int TOKEN_1081   = 1081;
    public static final int TOKEN_1082   = 1082;
    public static final int ALL          = 1083; // ALL
    public static final int ANY          = 1084; // ANY
    public static final int TOKEN_1091   = 1091;

    public static final int TOKEN_1092  = 1092;
    public static final int TOKEN_1093  = 1093;
    public static final int ARROW       = 1101;  // ->
    public static final int ARROW_TEXT  = 1103;  // ->>
    public static final int HASH_ARROW  = 1105;  // #>
    public static final int HASH_ARROW_TEXT  = 1106;  // #>>
    public static final int TOKEN_1201  = 1201;

    /**
     * Map a token to its SQL operator representation.
     */
    public static final String operatorSymbol(int tok) {
        // Each constant named after an operator has its own case. The numbered TOKEN_ codes have
        // none, and the method never returns null.
        switch (tok) {
            case GREATER: return ">";
            case LESS: return "<";
            case GREATER_EQUAL: return ">=";
            case LESS_EQUAL: return "<=";
            case NOT_EQUAL: return "!=";
            // EQUAL prints as == and ASSIGN as =, so the two stay distinct in output.
            case EQUAL: return "==";
            case ADD: case ADD_ALT: return "+";
            case SUBTRACT: case SUBTRACT_ALT: return "-";
            case MULTIPLY: return "*";
            case DIVIDE: return "/";
            case MODULO: return "%";
            case CONCAT: return "||";
            case ASSIGN: return "=";
            case BIT_AND: return "&";
            case BIT_OR: return "|";
            case BIT_NOT: return "~";
            case SHIFT_LEFT: return "<<";
            case SHIFT_RIGHT: return ">>";
            case BIT_XOR: return "^";
            case IS_NOT_NULL: return "IS NOT NULL";
            case IS_NULL: return "IS NULL";

            case ALL: return "ALL";
            case ANY: return "ANY";
            case OP_AND: return "AND";
            case OP_OR: return "OR";
            case OP_NOT: return "NOT";
            case ARROW:      return "->";
            case ARROW_TEXT: return "->>";
            case HASH_ARROW:      return "#>";
            case HASH_ARROW_TEXT: return "#>>";
            case DOLLAR: return "$";
            // An unknown token yields a space-padded message that holds its number, so 1071 gives
            // " (Unkown operation token 1071) ".
            default: return " (Unkown operation token "+tok+") ";
        }
    }


}
