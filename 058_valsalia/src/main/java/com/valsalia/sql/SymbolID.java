/*
 * Assigns each SQL token kind a fixed int code, running from EOF = 0 and error = 1 up to BACKSLASH
 * = 94. In between come punctuation, arithmetic and comparison operators, join and logical words,
 * statement and clause keywords, type words, schema-change words, literal kinds and constraint and
 * index words. The codes are consecutive with no gaps, so there are 95 in all and a table indexed
 * by code needs 95 slots.
 */
package com.valsalia.sql;

public class SymbolID
{
    public static final int EOF = 0;
    public static final int error = 1;
    /**
     * Codes 2 to 8 are single punctuation characters: comma, parentheses, braces, asterisk and
     * period.
     */
    public static final int COMMA = 2;
    public static final int LPAREN = 3;
    public static final int RPAREN = 4;
    public static final int LCURLY_BRACE = 5;
    public static final int RCURLY_BRACE = 6;
    public static final int ASTERISK = 7;
    public static final int PERIOD = 8;
    /**
     * Codes 9 to 15 cover arithmetic: PLUS, MINUS, DIVIDE, MOD, then SIGN_OPOERATOR and the unary
     * UPLUS and UMINUS.
     */
    public static final int PLUS = 9;
    public static final int MINUS = 10;
    public static final int DIVIDE = 11;
    public static final int MOD = 12;
    public static final int SIGN_OPOERATOR = 13;
    public static final int UPLUS = 14;
    public static final int UMINUS = 15;
    /**
     * Codes 16 to 26 are comparison and predicate operators, ending with IN, BETWEEN and LIKE.
     */
    public static final int EQUAL = 16;
    public static final int COMPARISON_OPOERATOR = 17;
    public static final int GREATER_THAN = 18;
    public static final int LESS_THAN = 19;
    public static final int GREATER_THAN_OR_EQUAL = 20;
    public static final int LESS_THAN_OR_EQUAL = 21;
    public static final int NOT_EQUAL = 22;
    public static final int EXACT_EQUAL = 23;
    public static final int IN = 24;
    public static final int BETWEEN = 25;
    public static final int LIKE = 26;
    /**
     * Codes 27 to 32 are the join words.
     */
    public static final int JOIN = 27;
    public static final int INNER = 28;
    public static final int LEFT = 29;
    public static final int RIGHT = 30;
    public static final int FULL = 31;
    public static final int OUTER = 32;
    /**
     * Codes 33 to 36 are AND, OR, NOT and IS.
     */
    public static final int AND = 33;
    public static final int OR = 34;
    public static final int NOT = 35;
    public static final int IS = 36;
    /**
     * Codes 37 to 55 are statement and clause keywords, from INSERT through DISTINCT.
     */
    public static final int INSERT = 37;
    public static final int SELECT = 38;
    public static final int UPDATE = 39;
    public static final int DELETE = 40;
    public static final int CREATE = 41;
    public static final int DROP = 42;
    public static final int VALUES = 43;
    public static final int TABLE = 44;
    public static final int INTO = 45;
    public static final int FROM = 46;
    public static final int WHERE = 47;
    public static final int SET = 48;
    public static final int ORDER = 49;
    public static final int GROUP = 50;
    public static final int AS = 51;
    public static final int BY = 52;
    public static final int ASC = 53;
    public static final int DESC = 54;
    public static final int DISTINCT = 55;
    public static final int SQL_Type_1 = 56;
    public static final int SQL_Type_2 = 57;
    public static final int SQL_Type_3 = 58;
    /**
     * Codes 59 to 65 are column type words.
     */
    public static final int CHAR = 59;
    public static final int DECIMAL = 60;
    public static final int NUMERIC = 61;
    public static final int DATE = 62;
    public static final int TIME = 63;
    public static final int OTHER = 64;
    public static final int JAVA_OBJECT = 65;
    public static final int SCHEMA = 66;
    public static final int TRIM = 67;
    /**
     * ALTER, ADD, COLUMN, RENAME, TO and MODIFY take codes 68 to 73.
     */
    public static final int ALTER = 68;
    public static final int ADD = 69;
    public static final int COLUMN = 70;
    public static final int RENAME = 71;
    public static final int TO = 72;
    public static final int MODIFY = 73;
    /**
     * Codes 74 to 80 are literal and operand kinds: boolean, NULL, string, integer, name, constant
     * and the ? placeholder.
     */
    public static final int BOOLEAN_CONSTANT = 74;
    public static final int NULL = 75;
    public static final int STRING = 76;
    public static final int INTEGER_NUMBER = 77;
    public static final int NAME = 78;
    public static final int CONSTANT = 79;
    public static final int QUESTION_MARK = 80;
    /**
     * Codes 81 to 92 are column constraint, index and related words.
     */
    public static final int DEFAULT = 81;
    public static final int UNIQUE = 82;
    public static final int PRIMARY = 83;
    public static final int KEY = 84;
    public static final int REFERENCES = 85;
    public static final int CHECK = 86;
    public static final int INDEX = 87;
    public static final int ALL = 88;
    public static final int OF = 89;
    public static final int ON = 90;
    public static final int FOR = 91;
    public static final int REINDEX = 92;
    /**
     * AT2 and BACKSLASH close the range, so the next free code is 95.
     */
    public static final int AT2 = 93;
    public static final int BACKSLASH = 94;

    public SymbolID(){

    }
}
