/*
 * Holds constants used across the code: reserved column names and name prefixes, two identity
 * sentinels, byte flags, numeric token codes and operator codes, plus a mapping from an operator
 * code to its SQL text. Callers compare token values against these constants and call
 * operatorToString when an operator has to be written back out as text. Several token constants
 * share the same number, so a value on its own does not tell which constant it came from.
 */
package com.dorlafen.global;

/**
 * SQL 常量定义 - 包含 Token 编号、操作符和特殊值的全局定义。
 * 
 * <p>操作符 Token 可通过 {@link #operatorToString(int)} 转换为 SQL 字符串。
 */
public final class SqlTokenConstants {
	
	public static final String ROWID_COLUMN = "__rowid__";

	/** What a pool hands back where nothing came free in time. */
	public static final Object TIMEOUT = new Object();

	public static final int FLAG_NEG_16777217 = -16777217;

	public static final String LOCK_FLAG_COLUMN = "_LockFlag_";

	public static final int FLAG_NEG_16777218 = -16777218;

	public static final String LOB_NOSQL_PREFIX = "_LobNoSQL_";

	public static final String VALUES_COLUMN = "_values_";

	public static final int FLAG_NEG_16777219 = -16777219;
	
	public static final String DELETED_FLAG_COLUMN = "_DeletedFlag";
	
	public static final String MEMORY_PREFIX = "_memory_";
	
	public static final Object NO_VALUE = new Object();

	/**
	 * The three flags each set a different single bit (1, 2 and 4), so any combination of them
	 * produces a distinct byte.
	 */
	public static final byte FLAG_1 = 1;

	public static final byte FLAG_2 = 2;
	
	public static final byte FLAG_4 = 4;

	public static final int CODE_NEG_2147483548 = -2147483548;

	public static final int CODE_NEG_2147483546 = -2147483546;

	public static final int CODE_NEG_2147483545 = -2147483545;

	public static final int CODE_NEG_2147483544 = -2147483544;

	public static final int CODE_NEG_2147483543 = -2147483543;

	public static final int CODE_NEG_2147483542 = -2147483542;

	public static final int CODE_NEG_2147483541 = -2147483541;

	/**
	 * TOKEN_1A, TOKEN_PLUS_SIGN and TOKEN_1B all equal 1, and TOKEN_2A and TOKEN_2B both equal 2.
	 * A single switch therefore cannot use more than one of them as a case label, and code that
	 * reads a token must know which family it belongs to.
	 */
	public static final int TOKEN_1A = 1;

	public static final int TOKEN_11 = 11;

	public static final int TOKEN_21 = 21;

	public static final int TOKEN_22 = 22;

	public static final int TOKEN_31 = 31;

	public static final int TOKEN_32 = 32;

	public static final int TOKEN_41 = 41;

	public static final int TOKEN_51 = 51;

	public static final int TOKEN_52 = 52;

	public static final int TOKEN_61 = 61;

	public static final int TOKEN_62 = 62;

	public static final int TOKEN_63 = 63;

	public static final int TOKEN_71 = 71;

	public static final int TOKEN_81 = 81;

	public static final int TOKEN_ALL_CASES = 301;

	public static final int TOKEN_303 = 303;
	
	public static final int TOKEN_304 = 304;

	public static final int TOKEN_305 = 305;

	public static final int TOKEN_307 = 307;

	public static final int TOKEN_302 = 302;

	public static final int TOKEN_308 = 308;

	public static final int TOKEN_309 = 309;

	public static final int TOKEN_310 = 310;

	public static final int TOKEN_PLUS_SIGN = 1;

	public static final int TOKEN_2A = 2;

	public static final int TOKEN_4 = 4;

	public static final int TOKEN_8A = 8;

	public static final int TOKEN_0 = 0;
    
    public static final int TOKEN_1B = 1;

	public static final int TOKEN_2B = 2;

    public static final int TOKEN_96 = 96;

    public static final int TOKEN_7 = 7;

    public static final int TOKEN_224 = 224;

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
	 * Operator codes are grouped by tens: bitwise operators at 1021 to 1026, comparisons at 1031
	 * to 1037, logical operators at 1041 to 1043, arithmetic at 1051 to 1058 and JSONB operators
	 * from 1101. Every code in these groups is distinct, which operatorToString relies on because
	 * it uses them as case labels.
	 */
	public static final int BIT_AND = 1021;

	public static final int BIT_OR = 1022;

	public static final int BIT_NOT = 1023;

	public static final int SHIFT_LEFT = 1024;

	public static final int SHIFT_RIGHT = 1025;

	public static final int BIT_XOR = 1026;

	public static final int GREATER = 1031;

	public static final int LESS = 1032;

	public static final int GREATER_EQUAL = 1033;

	public static final int LESS_EQUAL = 1034;

	public static final int NOT_EQUAL = 1035;

    public static final int EQUAL_EQUAL = 1036;

	public static final int EQUAL = 1037;

	public static final int NOT = 1041;
	
	public static final int AND = 1042;
	
	public static final int OR = 1043;
	
	public static final int ADD = 1051;
	
	/**
	 * ADD_ALT and SUBTRACT_ALT sit outside the 1051 to 1055 run, but operatorToString renders them
	 * exactly like ADD and SUBTRACT.
	 */
	public static final int ADD_ALT = 1057;
	
	public static final int SUBTRACT = 1052;
	
	public static final int SUBTRACT_ALT = 1058;
	
	public static final int MULTIPLY = 1053;
	
	public static final int DIVIDE = 1054;
	
	public static final int MODULO = 1055;
	
	public static final int CONCAT = 1061;
	
    public static final int DOLLAR = 1062;

    public static final int TOKEN_1071 = 1071;

    public static final int TOKEN_1072 = 1072;
	
	public static final int IS_NOT_NULL = 1076;
	
	public static final int IS_NULL = 1077;

    public static final int TOKEN_1078 = 1078;

    public static final int TOKEN_1081 = 1081;

    public static final int TOKEN_1082 = 1082;

    public static final int ALL = 1083;

    public static final int ANY = 1084;

    public static final int TOKEN_1091 = 1091;

    public static final int TOKEN_1092 = 1092;

    public static final int TOKEN_1093 = 1093;
	
	/**
	 * JSONB 操作符 ->
	 */
	public static final int ARROW = 1101;

	/**
	 * JSONB 操作符 ->>
	 */
	public static final int ARROW_TEXT = 1103;	

	/**
	 * JSONB 操作符 #>
	 */
	public static final int HASH_ARROW = 1105;
	
	/**
	 * JSONB 操作符 #>>
	 */
	public static final int HASH_ARROW_TEXT = 1106;
	
	public static final int TOKEN_1201 = 1201;

	/**
     * 英文：将 Token 转换为操作符字符串
	 * 中文：操作编码转字符串
	 */
	public static final String operatorToString(int code) {
		// Stacked case labels map more than one code to the same text. For example, ADD_ALT (1057)
		// and ADD (1051) both return "+", so the rendered text alone cannot tell them apart.
		switch (code) {
            case MODULO:
                return "%";

            case ADD_ALT:
			case ADD:
				return "+";
			case SUBTRACT:
            case SUBTRACT_ALT:
				return "-";
			case MULTIPLY:
				return "*";
			case DIVIDE:
				return "/";

			case GREATER:
				return ">";
			case LESS:
				return "<";
			case GREATER_EQUAL:
				return ">=";
			case LESS_EQUAL:
				return "<=";
			// NOT_EQUAL, EQUAL_EQUAL and EQUAL each render differently ("!=", "==" and "="), so
			// the rendered text keeps which of the equality codes was used.
			case NOT_EQUAL:
				return "!=";
			case EQUAL_EQUAL:
                return "==";
			case EQUAL:
				return "=";
            case NOT:
                return "NOT";
            case AND:
                return "AND";
            case OR:
                return "OR";

            case CONCAT:
                return "||";
			// IS_NULL and IS_NOT_NULL return multi-word text with no leading or trailing spaces,
			// so a caller that joins operands around it must add the spacing itself.
			case IS_NULL:
				return "IS NULL";
			case IS_NOT_NULL:
				return "IS NOT NULL";
			case BIT_AND:
				return "&";
			case BIT_OR:
				return "|";
			case BIT_NOT:
                return "~";
            case BIT_XOR:
                return "^";
			case SHIFT_LEFT:
				return "<<";
			case SHIFT_RIGHT:
				return ">>";
            case ALL:
                return "ALL";
            case ANY:
                return "ANY";

            case DOLLAR:
                return "$";
            case ARROW:
                return "->";
            case ARROW_TEXT:
                return "->>";
            case HASH_ARROW:
                return "#>";
            case HASH_ARROW_TEXT:
                return "#>>";
		}
		// Any code with no matching case, such as a TOKEN_ value, reaches this line, and the
		// returned text includes the code itself, padded with spaces. For example, 1201 produces "
		// (Unkown operation token 1201) ".
		return " (Unkown operation token " + code + ") ";
	}

}
