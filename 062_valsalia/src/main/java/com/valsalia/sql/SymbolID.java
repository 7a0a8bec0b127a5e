/*
 * Fixed integer codes for SQL token kinds, numbered one after another from 0 to 159 with no gaps
 * and no value used twice. They cover end of input and an error marker, whole statement kinds,
 * punctuation and operator symbols, keywords that open clauses, literal and name token kinds, and
 * transaction, sequence and constraint words. As static final int constants they are inlined into
 * every class that uses them. Renumbering one therefore takes effect only after those classes are
 * recompiled, and the values must stay distinct to serve as switch labels.
 */
package com.valsalia.sql;

public class SymbolID {
	public static final int EOF = 0;
	public static final int error = 1;
	/**
	 * Codes 2 to 22 each name a whole definition or maintenance statement, not a single keyword.
	 */
	public static final int CREATE_TABLE = 2;
	public static final int CREATE_VIEW = 3;
	public static final int CREATE_OR_REPLACE_VIEW = 4;
	public static final int CREATE_INDEX = 5;
	public static final int CREATE_SEQUENCE = 6;
	public static final int CREATE_CATALOG = 7;
	public static final int CREATE_DATABASE = 8;
	public static final int ALTER_SEQUENCE = 9;
	public static final int ALTER_TABLE = 10;
	public static final int RENAME_TABLE = 11;
	public static final int LOCK_TABLE = 12;
	public static final int UNLOCK_TABLE = 13;
	public static final int PACK_DATABASE = 14;
	public static final int PACK_TABLE = 15;
	public static final int TRUNCATE_DATABASE = 16;
	public static final int TRUNCATE_TABLE = 17;
	public static final int DROP_DATABASE = 18;
	public static final int DROP_INDEX = 19;
	public static final int DROP_VIEW = 20;
	public static final int DROP_SEQUENCE = 21;
	public static final int DROP_TABLE = 22;
	/**
	 * Codes 23 to 33 are single punctuation marks; PERIOD_ASTERISK is one code for the
	 * two-character form.
	 */
	public static final int SEMICOLON = 23;// ;
	public static final int COMMA = 24;// ,
	public static final int LPAREN = 25;// (
	public static final int RPAREN = 26;// )
	public static final int LCURLY_BRACE = 27;// {
	public static final int RCURLY_BRACE = 28;// }
	public static final int LSQUARE_BRACE = 29;// [
	public static final int RSQUARE_BRACE = 30;// ]
	public static final int ASTERISK = 31;// *
	public static final int PERIOD = 32;// .
	public static final int PERIOD_ASTERISK = 33;// .*
	public static final int PLUS = 34;// +
	public static final int MINUS = 35;// -
	public static final int DIVIDE = 36;// /
	public static final int MOD = 37;// %
	public static final int STRINGCONCAT = 38;// ||
	public static final int STRINGSERACH = 39;// ~
	/**
	 * Unary plus and minus have their own codes, separate from PLUS and MINUS at 34 and 35.
	 */
	public static final int UPLUS = 40;// +1
	public static final int UMINUS = 41;// -2
	public static final int EQUAL = 42;// =
	/**
	 * One code covers every operator listed in the trailing comment, so telling them apart needs
	 * more than this value.
	 */
	public static final int COMPARISON_OPOERATOR = 43;//$Type = < > <> != <=> >= <= +: -: *: /: %: **
	public static final int LIKE = 44; // LIKE [NOT] [ANY | SOME | ALL]
	public static final int IN = 45; // IN [NOT]
	public static final int BETWEEN = 46; // BETWEEN AND
	public static final int IS = 47; // IS NULL, IS FALSE
	public static final int EXISTS = 48; // Type [NOT] Exists
	public static final int IF_EXISTS = 49; // IF [NOT] EXISTS
	public static final int IF_NOT_EXISTS = 50; // IF [NOT] EXISTS
	public static final int JOIN_Type = 51; // INNER JOIN RIGHT JOIN SEMI JOIN ANTI JOIN FULL JOIN
	public static final int NATURAL = 52; // NATURAL
	public static final int USING = 53; // USING( ... )
	public static final int UNION_Type = 54; // UNION ALL DISTINCT INTERSECT MINUS
	public static final int AND = 55; // AND
	public static final int OR = 56; // OR
	public static final int NOT = 57; // NOT
	public static final int BITWISE_OPOERATOR = 58; // & | ^
	public static final int BITWISE_NOT = 59; // ~
	public static final int JSON_OPOERATOR = 60; // -> ->> #> #>> ==
	/**
	 * Codes 61 to 84 are statement verbs and clause keywords.
	 */
	public static final int INSERT = 61;
	public static final int SELECT = 62;
	public static final int SELECT_FOR_UPDATE = 63;
	public static final int UPDATE = 64;
	public static final int DELETE = 65;
	public static final int DROP = 66;
	public static final int VALUES = 67;
	public static final int INTO = 68;
	public static final int INTO_OUTFILE = 69;
	public static final int FROM = 70;
	public static final int WHERE = 71;
	public static final int SET = 72;
	public static final int ROLLUP = 73;
	public static final int CUBE = 74;
	public static final int HAVING = 75;
	public static final int AS = 76;
	public static final int ASC = 77;
	public static final int DESC = 78;
	public static final int DISTINCT = 79; // INTERSECT_ALL MINUS_ALL DISTINCT
	public static final int DISTINCTROW = 80; // INTERSECT_DISTINCT UNION_DISTINCT
	public static final int GROUP_BY = 81;
	public static final int ORDER_BY = 82;
	public static final int TOP = 83;
	public static final int PERCENT = 84;
	public static final int AND_4_BETWEEN = 85;
	public static final int NO = 86;
	public static final int UNIQUE = 87;
	public static final int TRIM = 88;
	public static final int CAST = 89;
	public static final int ALTER = 90;
	public static final int ADD = 91;
	public static final int RENAME = 92;
	public static final int TO = 93;
	public static final int MODIFY = 94;
	/**
	 * Codes 95 to 103 are literal, name and placeholder token kinds rather than keywords.
	 */
	public static final int CONSTANT = 95;
	public static final int NULL = 96;
	public static final int STRING = 97;
	public static final int INTEGER_VALUE = 98;
	public static final int FLOAT_VALUE = 99;
	public static final int NAME = 100;
	public static final int QUOTE_NAME = 101;
	public static final int UNCPath = 102;
	public static final int QUESTION_MARK = 103;
	public static final int DEFAULT = 104;
	public static final int REFERENCES = 105;
	public static final int CHECK = 106;
	public static final int ALL = 107;
	public static final int ANY = 108;
	public static final int PRIMARY_KEY = 109;
	public static final int OF = 110;
	public static final int ON = 111;
	public static final int FOR = 112;
	public static final int REINDEX = 113;
	public static final int BACKSLASH = 114;
	public static final int CASE = 115;
	public static final int WHEN = 116;
	public static final int THEN = 117;
	public static final int ELSE = 118;
	public static final int END = 119;
	public static final int INTERVAL = 120;
	public static final int COMMA_INTERVAL = 121;
	public static final int SEPARATOR = 122;
	/**
	 * Codes 123 to 129 are sequence options.
	 */
	public static final int INCREMENT = 123;
	public static final int MINVALUE = 124;
	public static final int MAXVALUE = 125;
	public static final int START = 126;
	public static final int CACHE = 127;
	public static final int RESTART = 128;
	public static final int CYCLE = 129;
	public static final int CONNECT_BY = 130;
	public static final int PRIOR = 131;
	public static final int WITH = 132;
	public static final int VALUE = 133;
	/**
	 * Codes 134 to 148 are transaction control words.
	 */
	public static final int SET_TRANSACTION = 134;
	public static final int START_TRANSACTION = 135;
	public static final int ISOLATION_LEVEL = 136;
	public static final int READ = 137;
	public static final int UNCOMMITTED = 138;
	public static final int COMMITTED = 139;
	public static final int REPEATABLE = 140;
	public static final int SERIALIZABLE = 141;
	public static final int WRITE = 142;
	public static final int ONLY = 143;
	public static final int COMMIT = 144;
	public static final int ROLLBACK = 145;
	public static final int ROLLBACK_TO = 146;
	public static final int SAVEPOINT = 147;
	public static final int RELEASE = 148;
	public static final int CALL = 149;
	public static final int PIVOT = 150;
	public static final int UNPIVOT = 151;
	public static final int AUTO_INCREMENT = 152;
	public static final int COMMENT = 153;
	public static final int DECLARE = 154;
	public static final int COMMENT4SQL = 155;
	public static final int CONSTRAINT = 156;
	public static final int FOREIGN_KEY = 157;
	public static final int Type_CASCADE = 158;
	/**
	 * LIMIT is the highest code, 159.
	 */
	public static final int LIMIT = 159;
}
