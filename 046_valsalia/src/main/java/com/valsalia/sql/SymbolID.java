package com.valsalia.sql;

/**
 * Assigns distinct int codes, numbered consecutively from EOF at 0 to COMMENT4SQL at 189, to SQL
 * keywords, operators, punctuation and literal kinds. The class only defines constants.
 * SequenceOptions uses the same numbers as literals: 97 for the type and 154 to 160 for its
 * options.
 */
public class SymbolID {
	public static final int EOF = 0;

	public static final int error = 1;

	public static final int CREATE_CATALOG = 2;

	public static final int CREATE_INDEX = 3;

	public static final int DROP_INDEX = 4;

	public static final int CREATE_DATABASE = 5;

	public static final int ALTER_SEQUENCE = 6;

	public static final int CREATE_SEQUENCE = 7;

	public static final int DROP_SEQUENCE = 8;

	public static final int SEMICOLON = 9;

	public static final int COMMA = 10;

	public static final int LPAREN = 11;

	public static final int RPAREN = 12;

	public static final int LCURLY_BRACE = 13;

	public static final int RCURLY_BRACE = 14;

	public static final int ASTERISK = 15;

	public static final int PERIOD = 16;

	public static final int PLUS = 17;

	public static final int MINUS = 18;

	public static final int DIVIDE = 19;

	public static final int MOD = 20;

	public static final int STRINGCONCAT = 21;

	public static final int STRINGSERACH = 22;

	public static final int UPLUS = 23;

	public static final int UMINUS = 24;

	public static final int EQUAL = 25;

	public static final int COMPARISON_OPOERATOR = 26;

	public static final int GREATER_THAN = 27;

	public static final int LESS_THAN = 28;

	public static final int GREATER_THAN_OR_EQUAL = 29;

	public static final int LESS_THAN_OR_EQUAL = 30;

	public static final int NOT_EQUAL = 31;

	public static final int EXACT_EQUAL = 32;

	public static final int LIKE = 33;

	public static final int ILIKE = 34;

	public static final int IN = 35;

	public static final int BETWEEN = 36;

	public static final int IS = 37;

	public static final int EXISTS = 38;

	public static final int IF_EXISTS = 39;

	public static final int IF_NOT_EXISTS = 40;

	public static final int JOIN_Type = 41;

	public static final int JOIN = 42;

	public static final int INNER = 43;

	public static final int FULL = 44;

	public static final int NATURAL = 45;

	public static final int CROSS = 46;

	public static final int OUTER = 47;

	public static final int LEFT = 48;

	public static final int RIGHT = 49;

	public static final int USING = 50;

	public static final int UNION_Type = 51;

	public static final int UNION = 52;

	public static final int INTERSECT = 53;

	public static final int EXCEPT = 54;

	public static final int UNION_ALL = 55;

	public static final int INTERSECT_ALL = 56;

	public static final int EXCEPT_ALL = 57;

	public static final int AND = 58;

	public static final int OR = 59;

	public static final int NOT = 60;

	public static final int BITWISE_OPOERATOR = 61;

	public static final int BITWISE_AND = 62;

	public static final int BITWISE_OR = 63;

	public static final int BITWISE_XOR = 64;

	public static final int BITWISE_LEFT_SHIFT = 65;

	public static final int BITWISE_RIGHT_SHIFT = 66;

	public static final int BITWISE_NOT = 67;

	public static final int INSERT = 68;

	public static final int SELECT = 69;

	public static final int UPDATE = 70;

	public static final int DELETE = 71;

	public static final int CREATE = 72;

	public static final int DROP = 73;

	public static final int TRUNCATE = 74;

	public static final int PACK = 75;

	public static final int VALUES = 76;

	public static final int TABLE = 77;

	public static final int INTO = 78;

	public static final int FROM = 79;

	public static final int WHERE = 80;

	public static final int SET = 81;

	public static final int GROUP = 82;

	public static final int ORDER = 83;

	public static final int ROLLUP = 84;

	public static final int CUBE = 85;

	public static final int HAVING = 86;

	public static final int AS = 87;

	public static final int BY = 88;

	public static final int ASC = 89;

	public static final int DESC = 90;

	public static final int DISTINCT = 91;

	public static final int DISTINCTROW = 92;

	public static final int GROUP_BY = 93;

	public static final int ORDER_BY = 94;

	public static final int TOP = 95;

	public static final int PERCENT = 96;

	/**
	 * SequenceOptions reads the sequence's java.sql.Types code under this number, 97, and calls it
	 * AS sqltype in error messages.
	 */
	public static final int SQL_Type_1 = 97;

	public static final int SQL_Type_2 = 98;

	public static final int SQL_Type_3 = 99;

	public static final int SQL_Type_4 = 100;

	public static final int AND_4_BETWEEN = 101;

	public static final int CHAR = 102;

	public static final int CHARACTER = 103;

	public static final int INT = 104;

	public static final int DATE = 105;

	public static final int TIME = 106;

	public static final int TIMESTAMP = 107;

	public static final int OTHER = 108;

	public static final int NO = 109;

	public static final int UNIQUE = 110;

	public static final int CATALOG = 111;

	public static final int DATABASE = 112;

	public static final int TRIM = 113;

	public static final int CAST = 114;

	public static final int ALTER = 115;

	public static final int ADD = 116;

	public static final int COLUMN = 117;

	public static final int RENAME = 118;

	public static final int TO = 119;

	public static final int MODIFY = 120;

	public static final int IF = 121;

	public static final int CONSTANT = 122;

	public static final int NULL = 123;

	public static final int STRING = 124;

	public static final int INTEGER_VALUE = 125;

	public static final int FLOAT_VALUE = 126;

	public static final int NAME = 127;

	public static final int UNCPath = 128;

	public static final int QUESTION_MARK = 129;

	public static final int DEFAULT = 130;

	public static final int PRIMARY = 131;

	public static final int KEY = 132;

	public static final int REFERENCES = 133;

	public static final int CHECK = 134;

	public static final int ALL = 135;

	public static final int ANY = 136;

	public static final int PRIMARY_KEY = 137;

	public static final int INDEX = 138;

	public static final int OF = 139;

	public static final int ON = 140;

	public static final int FOR = 141;

	public static final int REINDEX = 142;

	public static final int BACKSLASH = 143;

	public static final int CASE = 144;

	public static final int WHEN = 145;

	public static final int THEN = 146;

	public static final int ELSE = 147;

	public static final int END = 148;

	public static final int IS_NULL = 149;

	public static final int IS_NOT_NULL = 150;

	public static final int INTERVAL = 151;

	public static final int COMMA_INTERVAL = 152;

	public static final int SEQUENCE = 153;

	/**
	 * In SequenceOptions, key 154 holds the step; zero is rejected, and the sign picks the default
	 * range.
	 */
	public static final int INCREMENT = 154;

	/**
	 * Key 155 overrides the lower bound, which must end below the upper bound and not above the
	 * start value.
	 */
	public static final int MINVALUE = 155;

	/**
	 * Key 156 overrides the upper bound, which must end above the lower bound and not below the
	 * start value.
	 */
	public static final int MAXVALUE = 156;

	/**
	 * Key 157 sets the start value in parse only.
	 */
	public static final int START = 157;

	/**
	 * Key 158 sets the cache size; a value of 0 or below becomes 1.
	 */
	public static final int CACHE = 158;

	/**
	 * Key 159 moves the start value in alter only.
	 */
	public static final int RESTART = 159;

	/**
	 * Key 160 turns cycling on when it is mapped to a non-null value.
	 */
	public static final int CYCLE = 160;

	public static final int CONNECT = 161;

	public static final int WITH = 162;

	public static final int PREVIOUS = 163;

	public static final int NEXT = 164;

	public static final int VALUE = 165;

	public static final int TRANSACTION = 166;

	public static final int ISOLATION = 167;

	public static final int LEVEL = 168;

	public static final int READ = 169;

	public static final int UNCOMMITTED = 170;

	public static final int COMMITTED = 171;

	public static final int REPEATABLE = 172;

	public static final int SERIALIZABLE = 173;

	public static final int WRITE = 174;

	public static final int ONLY = 175;

	public static final int COMMIT = 176;

	public static final int ROLLBACK = 177;

	public static final int WORK = 178;

	public static final int SAVEPOINT = 179;

	public static final int RELEASE = 180;

	public static final int LOCK = 181;

	public static final int UNLOCK = 182;

	public static final int CALL = 183;

	public static final int PIVOT = 184;

	public static final int UNPIVOT = 185;

	public static final int AUTO_INCREMENT = 186;

	public static final int DECLARE = 187;

	public static final int GROUP_CONCAT = 188;

	public static final int COMMENT4SQL = 189;

}
