/*
 * Integer codes for SQL tokens, operators, keywords and statement kinds, numbered from 0 to 174
 * with no gaps or repeats. Other classes compare against these by value.
 * IntScopeRowidList.computeScope switches on the comparison codes, and SavepointCommand stores
 * SAVEPOINT as its type code. Renumbering any constant changes what every stored or compared code
 * means.
 */
package com.valsalia.sql;

public class SymbolID
{
    /**
     * EOF is 0, the lowest code.
     */
    public static final int EOF = 0;
    public static final int error = 1;
    /**
     * Codes 2 to 8 name schema, index, database and sequence definition statements.
     */
    public static final int CREATE_SCHEMA = 2;
    public static final int CREATE_INDEX = 3;
    public static final int DROP_INDEX = 4;
    public static final int CREATE_DATABASE = 5;
    public static final int ALTER_SEQUENCE = 6;
    public static final int CREATE_SEQUENCE = 7;
    public static final int DROP_SEQUENCE = 8;
    /**
     * Codes 9 to 16 are punctuation.
     */
    public static final int SEMICOLON = 9;
    public static final int COMMA = 10;
    public static final int LPAREN = 11;
    public static final int RPAREN = 12;
    public static final int LCURLY_BRACE = 13;
    public static final int RCURLY_BRACE = 14;
    public static final int ASTERISK = 15;
    public static final int PERIOD = 16;
    /**
     * Codes 17 to 24 are arithmetic and string operators. UPLUS and UMINUS have their own codes
     * apart from PLUS and MINUS, so a sign is distinct from the binary operator.
     */
    public static final int PLUS = 17;
    public static final int MINUS = 18;
    public static final int DIVIDE = 19;
    public static final int MOD = 20;
    public static final int STRINGCONCAT = 21;
    public static final int STRINGSERACH = 22;
    public static final int UPLUS = 23;
    public static final int UMINUS = 24;
    /**
     * Codes 25 to 36 are comparisons. computeScope accepts EQUAL, EXACT_EQUAL, the four ordering
     * codes, NOT_EQUAL, IN and BETWEEN, and raises an SQLException for LIKE, ILIKE and
     * COMPARISON_OPOERATOR.
     */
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
    /**
     * Codes 37 to 40 cover IS, EXISTS and the IF EXISTS and IF NOT EXISTS guards.
     */
    public static final int IS = 37;
    public static final int EXISTS = 38;
    public static final int IF_EXISTS = 39;
    public static final int IF_NOT_EXISTS = 40;
    /**
     * Codes 41 to 50 are join words, with JOIN_Type first.
     */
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
    /**
     * Codes 51 to 57 are set operators. Each _ALL form has its own code rather than a modifier.
     */
    public static final int UNION_Type = 51;
    public static final int UNION = 52;
    public static final int INTERSECT = 53;
    public static final int EXCEPT = 54;
    public static final int UNION_ALL = 55;
    public static final int INTERSECT_ALL = 56;
    public static final int EXCEPT_ALL = 57;
    /**
     * Codes 58 to 60 are the logical operators.
     */
    public static final int AND = 58;
    public static final int OR = 59;
    public static final int NOT = 60;
    /**
     * Codes 61 to 69 are statement verbs and VALUES.
     */
    public static final int INSERT = 61;
    public static final int SELECT = 62;
    public static final int UPDATE = 63;
    public static final int DELETE = 64;
    public static final int CREATE = 65;
    public static final int DROP = 66;
    public static final int TRUNCATE = 67;
    public static final int PACK = 68;
    public static final int VALUES = 69;
    /**
     * Codes 70 to 88 are clause words. GROUP_BY and ORDER_BY are combined codes separate from
     * GROUP, ORDER and BY.
     */
    public static final int TABLE = 70;
    public static final int INTO = 71;
    public static final int FROM = 72;
    public static final int WHERE = 73;
    public static final int SET = 74;
    public static final int GROUP = 75;
    public static final int ORDER = 76;
    public static final int HAVING = 77;
    public static final int AS = 78;
    public static final int BY = 79;
    public static final int ASC = 80;
    public static final int DESC = 81;
    public static final int DISTINCT = 82;
    public static final int DISTINCTROW = 83;
    public static final int CALCULATE = 84;
    public static final int GROUP_BY = 85;
    public static final int ORDER_BY = 86;
    public static final int TOP = 87;
    public static final int PERCENT = 88;
    public static final int SQL_Type_1 = 89;
    public static final int SQL_Type_2 = 90;
    public static final int SQL_Type_3 = 91;
    public static final int SQL_Type_4 = 92;
    public static final int AND_4_BETWEEN = 93;
    /**
     * Codes 94 to 100 are data type names.
     */
    public static final int CHAR = 94;
    public static final int CHARACTER = 95;
    public static final int INT = 96;
    public static final int DATE = 97;
    public static final int TIME = 98;
    public static final int TIMESTAMP = 99;
    public static final int OTHER = 100;
    /**
     * Codes 101 to 112 are schema, database, function and ALTER keywords.
     */
    public static final int NO = 101;
    public static final int SCHEMA = 102;
    public static final int DATABASE = 103;
    public static final int TRIM = 104;
    public static final int CAST = 105;
    public static final int ALTER = 106;
    public static final int ADD = 107;
    public static final int COLUMN = 108;
    public static final int RENAME = 109;
    public static final int TO = 110;
    public static final int MODIFY = 111;
    public static final int IF = 112;
    /**
     * Codes 113 to 121 are literal and operand kinds, including the QUESTION_MARK placeholder and
     * DEFAULT.
     */
    public static final int CONSTANT = 113;
    public static final int NULL = 114;
    public static final int STRING = 115;
    public static final int INTEGER_VALUE = 116;
    public static final int FLOAT_VALUE = 117;
    public static final int NAME = 118;
    public static final int UNCPath = 119;
    public static final int QUESTION_MARK = 120;
    public static final int DEFAULT = 121;
    /**
     * Codes 122 to 129 are constraint words. PRIMARY_KEY is a combined code apart from PRIMARY and
     * KEY.
     */
    public static final int UNIQUE = 122;
    public static final int PRIMARY = 123;
    public static final int KEY = 124;
    public static final int REFERENCES = 125;
    public static final int CHECK = 126;
    public static final int ALL = 127;
    public static final int ANY = 128;
    public static final int PRIMARY_KEY = 129;
    /**
     * Codes 130 to 136 cover index wording and two symbol tokens.
     */
    public static final int INDEX = 130;
    public static final int OF = 131;
    public static final int ON = 132;
    public static final int FOR = 133;
    public static final int REINDEX = 134;
    public static final int AT2 = 135;
    public static final int BACKSLASH = 136;
    /**
     * Codes 137 to 141 form CASE expressions.
     */
    public static final int CASE = 137;
    public static final int WHEN = 138;
    public static final int THEN = 139;
    public static final int ELSE = 140;
    public static final int END = 141;
    /**
     * IS_NULL and IS_NOT_NULL are combined codes distinct from IS, NOT and NULL.
     */
    public static final int IS_NULL = 142;
    public static final int IS_NOT_NULL = 143;
    public static final int INTERVAL = 144;
    public static final int COMMA_INTERVAL = 145;
    /**
     * Codes 146 to 158 are sequence options and the NEXT and PREVIOUS VALUE words.
     */
    public static final int SEQUENCE = 146;
    public static final int INCREMENT = 147;
    public static final int MINVALUE = 148;
    public static final int MAXVALUE = 149;
    public static final int START = 150;
    public static final int CACHE = 151;
    public static final int RESTART = 152;
    public static final int CYCLE = 153;
    public static final int CONNECT = 154;
    public static final int WITH = 155;
    public static final int PREVIOUS = 156;
    public static final int NEXT = 157;
    public static final int VALUE = 158;
    /**
     * Codes 159 to 173 are transaction words. SAVEPOINT, 172, is the code SavepointCommand
     * records.
     */
    public static final int TRANSACTION = 159;
    public static final int ISOLATION = 160;
    public static final int LEVEL = 161;
    public static final int READ = 162;
    public static final int UNCOMMITTED = 163;
    public static final int COMMITTED = 164;
    public static final int REPEATABLE = 165;
    public static final int SERIALIZABLE = 166;
    public static final int WRITE = 167;
    public static final int ONLY = 168;
    public static final int COMMIT = 169;
    public static final int ROLLBACK = 170;
    public static final int WORK = 171;
    public static final int SAVEPOINT = 172;
    public static final int RELEASE = 173;
    /**
     * This is the highest code, and the values run without gaps up to it.
     */
    public static final int COMMENT4SQL = 174;
}
