/*
 * Defines name strings, bit masks, error values and numeric codes as constants, with the operator
 * codes grouped by decimal value from 1021 up. toOperatorText turns an operator code into its
 * SQL-style symbol and is the only logic here.
 */
package com.dorlafen.global;

public final class OperatorTokens {
	
	public static final String ROWID_NAME = "__rowid__";
	
	/**
	 * All bits set except bit 24, i.e. -16777217.
	 */
	public static final int FLAG_MASK_A = ~(0x01 << 24);
	
	public static final String LOCK_FLAG_NAME = "_LockFlag_";
	
	/**
	 * -16777218 is ~0x1000001, clearing bit 24 and bit 0; FLAG_MASK_C, -16777219, is ~0x1000002,
	 * clearing bit 24 and bit 1.
	 */
	public static final int FLAG_MASK_B = -16777218;
	
	public static final String LOB_NOSQL_NAME = "_LobNoSQL_";
	public static final String VALUES_NAME = "_values_";
	public static final int FLAG_MASK_C = -16777219;
	
	public static final String DELETED_FLAG_NAME = "_DeletedFlag";
	public static final String MEMORY_NAME = "_memory_";
	
	public static final Object LOCK_OBJECT = new Object();
	public static final byte BYTE_FLAG_1 = 1;
	public static final byte BYTE_FLAG_2 = 2;
	public static final byte BYTE_FLAG_4 = 4;
	
	/**
	 * ERROR_CODE_A is Integer.MIN_VALUE + 100, and B through G are Integer.MIN_VALUE + 102 through
	 * + 107, so all sit at the bottom of the int range.
	 */
	public static final int ERROR_CODE_A = -2147483548;
	
	public static final int ERROR_CODE_B = -2147483546;
	public static final int ERROR_CODE_C = -2147483545;
	public static final int ERROR_CODE_D = -2147483544;
	public static final int ERROR_CODE_E = -2147483543;
	public static final int ERROR_CODE_F = -2147483542;
	public static final int ERROR_CODE_G = -2147483541;
	public static final int KIND_1 = 1;
	public static final int KIND_11 = 11;
	
	public static final int KIND_21 = 21;
	public static final int KIND_22 = 22;
	public static final int KIND_31 = 31;
	public static final int KIND_32 = 32;
	public static final int KIND_41 = 41;
	public static final int KIND_51 = 51;
	public static final int KIND_52 = 52;
	
	public static final int KIND_61 = 61;
	public static final int KIND_62 = 62;
	public static final int KIND_63 = 63;
	public static final int KIND_71 = 71;
	public static final int KIND_81 = 81;
	public static final int CODE_301 = 301;

	public static final int CODE_303 = 303;
	public static final int CODE_304 = 304;
	public static final int CODE_305 = 305;
	public static final int CODE_307 = 307;
	public static final int CODE_302 = 302;
	public static final int CODE_308 = 308;
	public static final int CODE_309 = 309;
	public static final int CODE_310 = 310;
	/**
	 * FLAG_1 to FLAG_8 are single bits that can be combined with OR; FLAG_1B and FLAG_2B repeat
	 * the values 1 and 2.
	 */
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_1B = 1;
	public static final int FLAG_2B = 2;
	/**
	 * MASK_224 covers bits 5 to 7, MASK_96 only bits 5 and 6, and MASK_7 the low three bits.
	 */
	public static final int MASK_96 = 0x60;
	public static final int MASK_7 = 0x07;
	public static final int MASK_224 = 0xe0;
	/**
	 * From here on each hex code equals the decimal number in its name, e.g. 0x3e9 is 1001 and
	 * 0x4b1 is 1201.
	 */
	public static final int CODE_1001 = 0x3e9;
	public static final int CODE_1002 = 0x3ea;
	public static final int CODE_1003 = 0x3eb;
	
	public static final int CODE_1004 = 0x3ec;
	
	public static final int CODE_1005 = 0x3ed;
	public static final int CODE_1011 = 0x3f3;
	public static final int CODE_1012 = 0x3f4;
	public static final int CODE_1013 = 0x3f5;
	public static final int CODE_1014 = 0x3f6;
	public static final int CODE_1015 = 0x3f7;
	public static final int CODE_1016 = 0x3f8;
	/**
	 * Bitwise operators are 1021 to 1026, comparisons and assignment 1031 to 1037, and NOT, AND,
	 * OR 1041 to 1043.
	 */
	public static final int BIT_AND_OP = 0x3fd;
	public static final int BIT_OR_OP = 0x3fe;
	public static final int BIT_NOT_OP = 0x3ff;
	public static final int SHIFT_LEFT_OP = 0x400;
	public static final int SHIFT_RIGHT_OP= 0x401;
	public static final int BIT_XOR_OP = 0x402;
	public static final int GT_OP = 0x407;
	public static final int LT_OP = 0x408;
	public static final int GE_OP = 0x409;
	public static final int LE_OP = 0x40a;
	public static final int NE_OP = 0x40b;
	public static final int EQ_OP = 0x40c;
	public static final int ASSIGN_OP = 0x40d;
	public static final int NOT_OP = 0x411;
	public static final int AND_OP = 0x412;
	public static final int OR_OP = 0x413;
	/**
	 * The _ALT add and subtract codes (1057, 1058) render the same as ADD_OP and SUB_OP (1051,
	 * 1052).
	 */
	public static final int ADD_OP_ALT = 0x421;
	public static final int SUB_OP_ALT = 0x422;
	public static final int ADD_OP = 0x41b;
	public static final int SUB_OP = 0x41c;
	public static final int MUL_OP = 0x41d;
	
	public static final int DIV_OP = 0x41e;
	public static final int MOD_OP = 0x41f;
	public static final int CONCAT_OP = 0x425;
	public static final int DOLLAR_OP = 0x426;
	public static final int CODE_1071 = 0x42f;
	public static final int CODE_1072 = 0x430;
	/**
	 * IS NOT NULL and IS NULL are 1076 and 1077; ALL and ANY are 1083 and 1084.
	 */
	public static final int IS_NOT_NULL_OP = 0x434;
	public static final int IS_NULL_OP = 0x435;
	public static final int CODE_1078 = 0x436;
	public static final int CODE_1081 = 0x439;
	public static final int CODE_1082 = 0x43a;
	public static final int ALL_OP = 0x43b;
	public static final int ANY_OP = 0x43c;
	public static final int CODE_1091 = 0x443;
	public static final int CODE_1092 = 0x444;
	public static final int CODE_1093 = 0x445;
	/**
	 * JSON operator codes are 1101, 1103, 1105 and 1106.
	 */
	public static final int JSON_ARROW_OP = 0x44d;
	public static final int JSON_TEXT_ARROW_OP = 0x44f;
	public static final int JSON_PATH_OP = 0x451;
	
	public static final int JSON_PATH_TEXT_OP = 0x452;
	public static final int CODE_1201 = 0x4b1;
	
	
	/**
	 * EQ_OP renders as == while ASSIGN_OP renders as =. A code without a case, e.g. CODE_1071,
	 * does not throw; it yields the padded text " (Unkown operation token 1071) ".
	 */
	public static final String toOperatorText(final int TOKEN)
	{
		switch(TOKEN)
		{
		case BIT_AND_OP:return "&";
		case BIT_OR_OP:return "|";
		case BIT_NOT_OP:return "~";
		case SHIFT_LEFT_OP:return "<<";
		case SHIFT_RIGHT_OP:return ">>";
		case BIT_XOR_OP:return "^";
		case GT_OP:return ">";
		case LT_OP:return "<";
		case GE_OP:return ">=";
		case LE_OP:return "<=";
		case NE_OP:return "!=";
		case EQ_OP:return "==";
		case ASSIGN_OP:return "=";
		case NOT_OP:return "NOT";
		
		case AND_OP:return "AND";
		case OR_OP:return "OR";
		case ADD_OP_ALT:
		case ADD_OP:return "+";
		case SUB_OP_ALT:
		case SUB_OP:return "-";
		case MUL_OP:return "*";
		case DIV_OP:return "/";
		case MOD_OP:return "%";
		case CONCAT_OP:return "||";
		case DOLLAR_OP:return "$";
		case IS_NOT_NULL_OP:return "IS NOT NULL";
		case IS_NULL_OP:return "IS NULL";
		case ALL_OP:return "ALL";
		case ANY_OP:return "ANY";
		case JSON_ARROW_OP:return "->";
		case JSON_TEXT_ARROW_OP:return "->>";
		case JSON_PATH_OP:return "#>";
		case JSON_PATH_TEXT_OP:return "#>>";
		}
		return " (Unkown operation token "+ TOKEN +") ";
	}
}
