package com.valsalia.sql;

/**
 * Defines int codes for SQL grammar symbols: end of input, an error marker, statement kinds,
 * punctuation, operators, keywords, data types and literal kinds. The values run from 0 to 200 in
 * steps of one, grouped in blocks of ten by blank lines. Statement classes store one of these
 * codes in their type field. ParamBinder writes 119, the value of ALTER, and ParamStatement writes
 * 76, the value of UPDATE. They use the literal numbers rather than these names, so renumbering a
 * constant here silently changes what those stored codes mean.
 */
public class SymbolID {
	/**
	 * EOF and error take the two lowest codes, 0 and 1, ahead of every keyword and operator.
	 */
	public static final int EOF = 0;
	public static final int error = 1;
	/**
	 * Codes 2 to 13 name whole DDL statements as single symbols, combining a verb with its object
	 * such as CREATE_INDEX or DROP_VIEW.
	 */
	public static final int CREATE_CATALOG = 2;
	public static final int CREATE_INDEX = 3;
	public static final int DROP_INDEX = 4;
	public static final int CREATE_DATABASE = 5;
	public static final int DROP_DATABASE = 6;
	public static final int PACK_DATABASE = 7;
	public static final int TRUNCATE_DATABASE = 8;
	public static final int ALTER_SEQUENCE = 9;

	public static final int CREATE_SEQUENCE = 10;
	public static final int DROP_SEQUENCE = 11;
	public static final int CREATE_VIEW = 12;
	public static final int DROP_VIEW = 13;
	/**
	 * Punctuation symbols, including both round and curly brackets, occupy 14 to 19.
	 */
	public static final int SEMICOLON = 14;
	public static final int COMMA = 15;
	public static final int LPAREN = 16;
	public static final int RPAREN = 17;
	public static final int LCURLY_BRACE = 18;
	public static final int RCURLY_BRACE = 19;

	/**
	 * Arithmetic and string operators; UPLUS and UMINUS have their own codes separate from PLUS
	 * and MINUS, so the sign form and the binary form of the same character can be told apart.
	 */
	public static final int ASTERISK = 20;
	public static final int PERIOD = 21;
	public static final int PLUS = 22;
	public static final int MINUS = 23;
	public static final int DIVIDE = 24;
	public static final int MOD = 25;
	public static final int STRINGCONCAT = 26;
	public static final int STRINGSERACH = 27;
	public static final int UPLUS = 28;
	public static final int UMINUS = 29;

	/**
	 * Comparison symbols run from 30 to 39, with a general COMPARISON_OPOERATOR code at 31
	 * followed by the specific operators.
	 */
	public static final int EQUAL = 30;
	public static final int COMPARISON_OPOERATOR = 31;
	public static final int GREATER_THAN = 32;
	public static final int LESS_THAN = 33;
	public static final int GREATER_THAN_OR_EQUAL = 34;
	public static final int LESS_THAN_OR_EQUAL = 35;
	public static final int NOT_EQUAL = 36;
	public static final int EXACT_EQUAL = 37;
	public static final int LIKE = 38;
	public static final int ILIKE = 39;

	/**
	 * Predicate keywords, including the combined IF_EXISTS and IF_NOT_EXISTS forms as single
	 * codes.
	 */
	public static final int IN = 40;
	public static final int BETWEEN = 41;
	public static final int IS = 42;
	public static final int EXISTS = 43;
	public static final int IF_EXISTS = 44;
	public static final int IF_NOT_EXISTS = 45;
	/**
	 * Join symbols: JOIN_Type at 46 precedes the JOIN keyword and the join kinds that follow at 48
	 * to 55.
	 */
	public static final int JOIN_Type = 46;
	public static final int JOIN = 47;
	public static final int INNER = 48;
	public static final int FULL = 49;

	public static final int NATURAL = 50;
	public static final int CROSS = 51;
	public static final int OUTER = 52;
	public static final int LEFT = 53;
	public static final int RIGHT = 54;
	public static final int USING = 55;
	/**
	 * Set operations: UNION_Type at 56, then the plain forms at 57 to 59 and their ALL variants at
	 * 60 to 62.
	 */
	public static final int UNION_Type = 56;
	public static final int UNION = 57;
	public static final int INTERSECT = 58;
	public static final int EXCEPT = 59;

	public static final int UNION_ALL = 60;
	public static final int INTERSECT_ALL = 61;
	public static final int EXCEPT_ALL = 62;
	/**
	 * Logical operators at 63 to 65, followed by the bitwise group, where BITWISE_OPOERATOR at 66
	 * precedes the specific operators at 67 to 72.
	 */
	public static final int AND = 63;
	public static final int OR = 64;
	public static final int NOT = 65;
	public static final int BITWISE_OPOERATOR = 66;
	public static final int BITWISE_AND = 67;
	public static final int BITWISE_OR = 68;
	public static final int BITWISE_XOR = 69;

	public static final int BITWISE_LEFT_SHIFT = 70;
	public static final int BITWISE_RIGHT_SHIFT = 71;
	public static final int BITWISE_NOT = 72;
	/**
	 * Statement verbs from INSERT to PACK; SELECT_FOR_UPDATE is a separate code from SELECT.
	 */
	public static final int INSERT = 73;
	public static final int SELECT = 74;
	public static final int SELECT_FOR_UPDATE = 75;
	public static final int UPDATE = 76;
	public static final int DELETE = 77;
	public static final int DROP = 78;
	public static final int CREATE = 79;

	public static final int TRUNCATE = 80;
	public static final int PACK = 81;
	public static final int VALUES = 82;
	public static final int TABLE = 83;
	/**
	 * Clause keywords; GROUP_BY and ORDER_BY are single codes for the two-word forms.
	 */
	public static final int INTO = 84;
	public static final int FROM = 85;
	public static final int WHERE = 86;
	public static final int SET = 87;
	public static final int ROLLUP = 88;
	public static final int CUBE = 89;

	public static final int HAVING = 90;
	public static final int AS = 91;
	public static final int BY = 92;
	public static final int ASC = 93;
	public static final int DESC = 94;
	public static final int DISTINCT = 95;
	public static final int DISTINCTROW = 96;
	public static final int GROUP_BY = 97;
	public static final int ORDER_BY = 98;
	public static final int TOP = 99;

	public static final int PERCENT = 100;
	/**
	 * Four numbered type symbols precede AND_4_BETWEEN and the named data type keywords starting
	 * at 106.
	 */
	public static final int SQL_Type_1 = 101;
	public static final int SQL_Type_2 = 102;
	public static final int SQL_Type_3 = 103;
	public static final int SQL_Type_4 = 104;
	public static final int AND_4_BETWEEN = 105;
	public static final int CHAR = 106;
	public static final int CHARACTER = 107;
	public static final int INT = 108;
	public static final int DATE = 109;

	public static final int TIME = 110;
	public static final int TIMESTAMP = 111;
	public static final int OTHER = 112;
	/**
	 * Constraint and object keywords, followed at 117 to 119 by the TRIM and CAST function names
	 * and ALTER.
	 */
	public static final int NO = 113;
	public static final int UNIQUE = 114;
	public static final int CATALOG = 115;
	public static final int DATABASE = 116;
	public static final int TRIM = 117;
	public static final int CAST = 118;
	public static final int ALTER = 119;

	/**
	 * Keywords used inside ALTER forms, from ADD to MODIFY.
	 */
	public static final int ADD = 120;
	public static final int COLUMN = 121;
	public static final int RENAME = 122;
	public static final int TO = 123;
	public static final int MODIFY = 124;
	public static final int IF = 125;
	public static final int CONSTANT = 126;
	/**
	 * Literal and identifier kinds: NULL, quoted strings, integer and float values, names, UNC
	 * paths and the question-mark parameter each have their own code.
	 */
	public static final int NULL = 127;
	public static final int STRING = 128;
	public static final int INTEGER_VALUE = 129;

	public static final int FLOAT_VALUE = 130;
	public static final int NAME = 131;
	public static final int UNCPath = 132;
	public static final int QUESTION_MARK = 133;
	/**
	 * Column and constraint clause keywords, including PRIMARY_KEY as one combined code.
	 */
	public static final int DEFAULT = 134;
	public static final int REFERENCES = 135;
	public static final int CHECK = 136;
	public static final int ALL = 137;
	public static final int ANY = 138;
	public static final int PRIMARY_KEY = 139;

	public static final int INDEX = 140;
	public static final int OF = 141;
	public static final int ON = 142;
	public static final int FOR = 143;
	public static final int REINDEX = 144;
	public static final int BACKSLASH = 145;
	/**
	 * CASE expression keywords, from CASE to END at 146 to 150.
	 */
	public static final int CASE = 146;
	public static final int WHEN = 147;
	public static final int THEN = 148;
	public static final int ELSE = 149;

	public static final int END = 150;
	/**
	 * IS_NULL and IS_NOT_NULL are combined codes distinct from the separate IS and NULL symbols.
	 */
	public static final int IS_NULL = 151;
	public static final int IS_NOT_NULL = 152;
	public static final int INTERVAL = 153;
	public static final int COMMA_INTERVAL = 154;
	/**
	 * Sequence options used with the sequence statements at 9 to 11, from SEQUENCE to CYCLE.
	 */
	public static final int SEQUENCE = 155;
	public static final int INCREMENT = 156;
	public static final int MINVALUE = 157;
	public static final int MAXVALUE = 158;
	public static final int START = 159;

	public static final int CACHE = 160;
	public static final int RESTART = 161;
	public static final int CYCLE = 162;
	/**
	 * Hierarchical query and sequence value keywords, from CONNECT_BY to VALUE.
	 */
	public static final int CONNECT_BY = 163;
	public static final int PRIOR = 164;
	public static final int WITH = 165;
	public static final int PREVIOUS = 166;
	public static final int NEXT = 167;
	public static final int VALUE = 168;
	/**
	 * Transaction control keywords for isolation levels, access modes, commit, rollback and
	 * savepoints, running from 169 to 183.
	 */
	public static final int TRANSACTION = 169;

	public static final int ISOLATION = 170;
	public static final int LEVEL = 171;
	public static final int READ = 172;
	public static final int UNCOMMITTED = 173;
	public static final int COMMITTED = 174;
	public static final int REPEATABLE = 175;
	public static final int SERIALIZABLE = 176;
	public static final int WRITE = 177;
	public static final int ONLY = 178;
	public static final int COMMIT = 179;

	public static final int ROLLBACK = 180;
	public static final int WORK = 181;
	public static final int SAVEPOINT = 182;
	public static final int RELEASE = 183;
	/**
	 * Locking, procedure call, pivot and column attribute keywords from 184 to 190.
	 */
	public static final int LOCK = 184;
	public static final int UNLOCK = 185;
	public static final int CALL = 186;
	public static final int PIVOT = 187;
	public static final int UNPIVOT = 188;
	public static final int AUTO_INCREMENT = 189;
	public static final int COMMENT = 190;
	public static final int DECLARE = 191;
	public static final int GROUP_CONCAT = 192;
	/**
	 * COMMENT4SQL at 193 has a code separate from COMMENT at 190.
	 */
	public static final int COMMENT4SQL = 193;
	public static final int CONSTRAINT = 194;

	/**
	 * Foreign key, cascade, replace, temporary and view keywords from 195 to 199.
	 */
	public static final int FOREIGN_KEY = 195;
	public static final int Type_CASCADE = 196;
	public static final int CREATE_OR_REPLACE = 197;
	public static final int TEMPORARY = 198;
	public static final int VIEW = 199;
	/**
	 * LIMIT holds 200, the highest code defined here.
	 */
	public static final int LIMIT = 200;
}
