package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.parser.ParseNode;

import java.sql.SQLException;

/**
 * The scanner of the SQL text, written from its callers: DBFConnection reads a name through it
 * (setInput, init, nextToken) and ExpressionEvaluator feeds the parser from it (setSource,
 * scanToken, getFieldIndex, scanMode). The token numbers of the grammar's terminals are in no file
 * of this release (its grammar tables are empty), but for those its callers read: 0 the end of the
 * text, 0x6d a plain name and 0x6b a quoted one ("name", [name] or `name`); any other token is
 * refused with that reason.
 */
public class SqlParser {

    static final int EOF = 0;

    static final int QUOTED_NAME = 0x6b;

    static final int NAME = 0x6d;

    /** 1 when the text is an expression behind a leading '?', as ExpressionEvaluator.evaluate sets. */
    int scanMode;

    private char[] text;

    private int pos;

    private int fieldIndex;

    public void setInput(char[] text) {
        setSource(text);
    }

    public void setSource(char[] text) {
        this.text = text;
        init();
    }

    public void init() {
        pos = 0;
        fieldIndex = 0;
    }

    /** The number of parameter markers scanned. */
    public int getFieldIndex() {
        return fieldIndex;
    }

    public ParseNode nextToken() throws SQLException {
        return scanToken();
    }

    public ParseNode scanToken() throws SQLException {
        while (pos < text.length && Character.isWhitespace(text[pos]))
            pos++;
        int start = pos;
        if (pos >= text.length)
            return new ParseNode(EOF, pos, start, null);
        char c = text[pos];
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length && (Character.isLetterOrDigit(text[pos]) || text[pos] == '_'))
                pos++;
            return new ParseNode(NAME, pos, start, new String(text, start, pos - start));
        }
        char close = c == '"' ? '"' : c == '[' ? ']' : c == '`' ? '`' : 0;
        if (close != 0) {
            int end = pos + 1;
            while (end < text.length && text[end] != close)
                end++;
            if (end < text.length) {
                pos = end + 1;
                return new ParseNode(QUOTED_NAME, pos, start, new String(text, start + 1, end - start - 1));
            }
        }
        if (c == '?')
            fieldIndex++;
        throw SQLState.SQLException("Can't scan '" + new String(text, start, text.length - start)
                + "': the token numbers of the SQL grammar are not in this driver release", 270336);
    }
}
