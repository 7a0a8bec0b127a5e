/*
 * Fixed integer codes for token kinds, numbered 0 through 18 with no gaps or repeats. The
 * end-of-input code 0 is the same value SchemaPathQuery returns from eofSymbol, so the two must
 * change together.
 */
package com.valsalia.xml.xquery;

public class TokenKinds {
    public static final int TOKEN_EOF = 0;
    public static final int TOKEN_INTEGER = 1;
    public static final int TOKEN_SLASH = 2;
    public static final int TOKEN_LPAREN = 3;
    public static final int TOKEN_STRING = 4;
    public static final int TOKEN_RPAREN = 5;
    public static final int TOKEN_LBRACKET = 6;
    public static final int TOKEN_RBRACKET = 7;
    public static final int TOKEN_AT = 8;
    public static final int TOKEN_STAR = 9;
    public static final int TOKEN_DOLLAR = 10;
    public static final int TOKEN_PLUS = 11;
    public static final int TOKEN_MINUS = 12;
    public static final int TOKEN_COMMA = 13;
    public static final int TOKEN_EQUALS = 14;
    public static final int TOKEN_PIPE = 15;
    public static final int TOKEN_NAME = 16;
    public static final int TOKEN_DOT = 17;
    public static final int TOKEN_COLON = 18;
}
