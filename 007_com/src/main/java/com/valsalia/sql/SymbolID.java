/*
 * Assigns an int id to each SQL grammar terminal, so symbols can be compared and switched on by
 * number. The class holds only public static final int constants and has no behaviour. The ids run
 * without gaps from 0 for EOF to 173 for EXPLAIN, and no value is used twice, so an array indexed
 * by symbol id needs 174 entries.
 */
package com.valsalia.sql;

/**
 * Symbol ids of the SQL grammar terminals.
 */
public class SymbolID {

	/** SYMBOL ids **/
	public static final int EOF = 0;
	/**
	 * Comes right after EOF; the ids from 2 onward belong to statement keywords.
	 */
	public static final int error = 1;
	/**
	 * Ids 2 to 27 start statements that create, clone, copy, alter, rename, lock, pack, truncate,
	 * flush or drop databases, tables, views, indexes, sequences and catalogs.
	 */
	public static final int CREATE_TABLE = 2;
	public static final int CREATE_VIEW = 3;
	public static final int CREATE_OR_REPLACE_VIEW = 4;
	public static final int CREATE_INDEX = 5;
	public static final int CREATE_SEQUENCE = 6;
	public static final int CREATE_CATALOG = 7;
	public static final int CREATE_DATABASE = 8;
	public static final int CLONE_DATABASE = 9;
	public static final int COPY_DATABASE = 10;
	public static final int CLONE_TABLE = 11;
	public static final int COPY_TABLE = 12;
	public static final int ALTER_SEQUENCE = 13;
	public static final int ALTER_TABLE = 14;
	public static final int RENAME_TABLE = 15;
	public static final int LOCK_TABLE = 16;
	public static final int UNLOCK_TABLE = 17;
	public static final int PACK_DATABASE = 18;
	public static final int PACK_TABLE = 19;
	public static final int TRUNCATE_DATABASE = 20;
	public static final int TRUNCATE_TABLE = 21;
	public static final int FLUSH_DATABASE = 22;
	public static final int DROP_DATABASE = 23;
	public static final int DROP_INDEX = 24;
	public static final int DROP_VIEW = 25;
	public static final int DROP_SEQUENCE = 26;
	public static final int DROP_TABLE = 27;

	/**
	 * Punctuation fills 28 to 39: separators first, then the three bracket pairs, then the star
	 * and period forms.
	 */
	public static final int SEMICOLON = 28;
	public static final int COLON = 29;
	public static final int COMMA = 30;

	public static final int LPAREN = 31;
	public static final int RPAREN = 32;
	public static final int LCURLY_BRACE = 33;
	public static final int RCURLY_BRACE = 34;
	public static final int LSQUARE_BRACE = 35;
	public static final int RSQUARE_BRACE = 36;

	public static final int ASTERISK = 37;
	public static final int PERIOD = 38;
	/**
	 * PERIOD_ASTERISK is one symbol with its own id, separate from PERIOD followed by ASTERISK.
	 */
	public static final int PERIOD_ASTERISK = 39;

	/**
	 * Arithmetic and string operators fill 40 to 48. The unary forms have ids of their own, apart
	 * from PLUS and MINUS.
	 */
	public static final int PLUS = 40;
	public static final int MINUS = 41;
	public static final int DIVIDE = 42;
	public static final int MOD = 43;
	public static final int STRINGCONCAT = 44;
	public static final int STRINGSERACH = 45;
	public static final int UPLUS = 46;
	public static final int UMINUS = 47;
	public static final int EXPONENT = 48;

	/**
	 * EQUAL has its own id, while every other comparison shares COMPARISON_OPOERATOR.
	 */
	public static final int EQUAL = 49;
	public static final int COMPARISON_OPOERATOR = 50;
	public static final int LIKE = 51;
	public static final int IN = 52;
	public static final int BETWEEN = 53;
	public static final int IS = 54;
	public static final int EXISTS = 55;
	public static final int IF_EXISTS = 56;
	public static final int IF_NOT_EXISTS = 57;

	public static final int JOIN_Type = 58; //用于JOIN
	public static final int NATURAL = 59;
	public static final int USING = 60;
	public static final int UNION_Type = 61; //Union

	/**
	 * The logical connectives take three consecutive ids, 62 to 64.
	 */
	public static final int AND = 62;
	public static final int OR = 63;
	public static final int NOT = 64;

	public static final int BITWISE_OPOERATOR = 65;
	/**
	 * BITWISE_NOT has an id of its own, apart from BITWISE_OPOERATOR.
	 */
	public static final int BITWISE_NOT = 66;
	public static final int JSON_OPOERATOR = 67;

	/**
	 * Data statement keywords take 68 to 73. From 74 on, several declarations put more than one
	 * constant on a line.
	 */
	public static final int INSERT = 68;
	public static final int SELECT = 69;
	public static final int SELECT_FOR_UPDATE = 70;
	public static final int UPDATE = 71;
	public static final int DELETE = 72;
	public static final int DROP = 73;

	public static final int VALUES = 74, INTO = 75, INTO_OUTFILE = 76, FROM = 77, WHERE = 78, SET = 79;

	public static final int ROLLUP = 80, CUBE = 81;

	public static final int HAVING = 82;
	public static final int AS = 83, ASC = 84, DESC = 85;
	public static final int DISTINCT = 86, DISTINCTROW = 87;
	public static final int GROUP_BY = 88, ORDER_BY = 89;

	public static final int TOP = 90, PERCENT = 91;

	/**
	 * AND_4_BETWEEN has its own id, apart from the logical AND at 62.
	 */
	public static final int AND_4_BETWEEN = 92;
	public static final int NO = 93;

	public static final int UNIQUE = 94;
	public static final int NoSQL = 95;

	public static final int TRIM = 96;
	public static final int CAST = 97;

	public static final int ALTER = 98;
	public static final int ADD = 99;
	public static final int RENAME = 100;
	public static final int TO = 101;
	public static final int MODIFY = 102;

	/**
	 * Expression element symbols
	 */

	public static final int CONSTANT = 103;
	public static final int NULL = 104;
	public static final int STRING = 105;
	public static final int INTEGER_VALUE = 106;
	public static final int FLOAT_VALUE = 107;
	public static final int NAME = 108;
	public static final int UNCPath = 109;
	public static final int QUESTION_MARK = 110;

	public static final int DEFAULT = 111;
	public static final int REFERENCES = 112;
	public static final int CHECK = 113;
	public static final int ALL = 114;
	public static final int ANY = 115;
	public static final int PRIMARY_KEY = 116;
	public static final int OF = 117;

	public static final int ON = 118;
	public static final int FOR = 119;
	public static final int REINDEX = 120;
	public static final int BACKSLASH = 121;

	/**
	 * The five CASE expression keywords share one declaration, 122 to 126.
	 */
	public static final int CASE = 122, WHEN = 123, THEN = 124, ELSE = 125, END = 126;

	public static final int INTERVAL = 127;
	
	/**
	 * From here, each constant has its own line and the ids rise by one up to 173.
	 */
	public static final int COMMA_INTERVAL = 128;
	public static final int SEPARATOR = 129;
	public static final int INCREMENT = 130;
	public static final int MINVALUE = 131;
	public static final int MAXVALUE = 132;
	public static final int START = 133;
	public static final int CACHE = 134;
	public static final int RESTART = 135;
	public static final int CYCLE  = 136;
	public static final int CONNECT_BY = 137;
	public static final int PRIOR = 138;
	public static final int WITH = 139;
	public static final int VALUE = 140;
	/**
	 * Transaction and savepoint control keywords take 141 to 155.
	 */
	public static final int SET_TRANSACTION = 141;
	public static final int START_TRANSACTION = 142;
	public static final int ISOLATION_LEVEL = 143;
	public static final int READ = 144;
	public static final int UNCOMMITTED = 145;
	public static final int COMMITTED = 146;
	public static final int REPEATABLE = 147;
	public static final int SERIALIZABLE = 148;
	public static final int WRITE = 149;
	public static final int ONLY = 150;
	public static final int COMMIT = 151;
	public static final int ROLLBACK = 152;
	public static final int ROLLBACK_TO = 153;
	public static final int SAVEPOINT = 154;
	public static final int RELEASE = 155;
	
	public static final int CALL = 156;
	
	public static final int PIVOT = 157;
	public static final int UNPIVOT = 158;

	public static final int AUTO_INCREMENT = 159;
	public static final int COMMENT = 160;
	
	public static final int DECLARE = 161;
	public static final int TABLE = 162;
	public static final int DECLARE_TABLE = 163;
	
	public static final int COMMENT4SQL = 164;
	
	public static final int CONSTRAINT = 165;
	public static final int FOREIGN_KEY = 166;
	public static final int Type_CASCADE = 167;
	
	public static final int LIMIT = 168;
	public static final int OFFSET = 169;
	public static final int ROW = 170;
	public static final int ROWS_ONLY = 171;
	public static final int FETCH = 172;
	
	/**
	 * EXPLAIN has the highest id, 173.
	 */
	public static final int EXPLAIN = 173;

}

// end of SymbolID class
