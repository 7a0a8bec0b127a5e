package com.dorlafen.parser;

/**
 * A symbol on the parser's stack: a token from a lexer or a nonterminal an action built. The
 * actions and lexers of the part read its parts under several names; each group of names below is
 * one value, set together by the constructors.
 */
public class ParseItem {
    /** The symbol number (sym, kind, type, token). */
    public int sym, kind, type, token;
    /** The parser state the symbol was shifted in. */
    public int parseState;
    /** The source position where the symbol starts (left, start, position). */
    public long left, start, position;
    /** The source position where it ends (right, end). */
    public long right, end;
    /** The symbol's value (value, result). */
    public Object value, result;
    /** The lexer's flags of a token (flags, typeCode, kindCode, subKind, option, nullFlag). */
    public int flags, typeCode, kindCode, subKind, option, nullFlag;
    /** The value as a key or a handle on the source it was read from. */
    public Object key, handle;

    public ParseItem(int sym) {
        this(sym, -1L, -1L, null, 0);
    }

    public ParseItem(int sym, Object value) {
        this(sym, -1L, -1L, value, 0);
    }

    public ParseItem(int sym, long left, long right, Object value) {
        this(sym, left, right, value, 0);
    }

    public ParseItem(int sym, long left, long right, Object value, int flags) {
        this.sym = this.kind = this.type = this.token = sym;
        this.left = this.start = this.position = left;
        this.right = this.end = right;
        this.value = this.result = value;
        this.key = this.handle = value;
        this.flags = this.typeCode = this.kindCode = this.subKind = this.option = this.nullFlag = flags;
    }

    /** A symbol holding another symbol as its value, at the same positions. */
    public ParseItem(ParseItem inner) {
        this(inner.sym, inner.left, inner.right, inner, inner.flags);
    }

    public ParseItem(int sym, ParseItem inner) {
        this(sym, inner.left, inner.right, inner, inner.flags);
    }

    public String toString() {
        return "#" + sym + (value == null ? "" : " " + value);
    }
}
