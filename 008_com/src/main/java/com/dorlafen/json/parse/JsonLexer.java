/*
 * Splits a character stream into JSON tokens with a table-driven automaton that keeps the longest
 * match. setReader resets the stream and must precede nextToken, which wraps scanToken and turns
 * lexical Errors and IOExceptions into SQLExceptions. scanToken walks transitionTable one
 * character at a time through readChar, remembers the last accepting state, rewinds to it and
 * dispatches by state number to emitSimpleToken, scanStringToken, scanCommentToken or scanUnused.
 * Those actions either return a ParseNode or switch lexState and fill stringBuffer or
 * commentBuffer, after which scanning continues from the start state of the new lexState.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

public class JsonLexer {
    private final int NO_STATE = -1;
    private final int NO_TRANSITION = -1;
    private final int NO_FLAG = 0;
    private final int FLAG_SKIP = 1;
    private final int FLAG_TRIM_NEWLINE = 2;
    private final int FLAG_START = 4;
    /**
     * Both values lie above the char range 0 to 65535, so they never collide with a real
     * character; charClassMap is indexed with them as well.
     */
    private final int SPECIAL_LINE = 65536;
    private final int EOF_TOKEN = 65537;

    /**
     * These buffers collect the pieces of a multi-part string or comment across several accepting
     * states until the closing state emits them.
     */
    private StringBuffer commentBuffer = new StringBuffer();
    private StringBuffer stringBuffer = new StringBuffer();

    private Reader reader;
    /**
     * cursor is the next unread index, limit the end of valid data, and tokenStart to tokenEnd the
     * current match inside buffer.
     */
    private int cursor;
    private int limit;
    private int tokenStart;
    private int tokenEnd;
    private char[] buffer;
    /**
     * True when the previous token ended with a line break; scanToken then feeds SPECIAL_LINE
     * instead of a real character at the next token start.
     */
    private boolean atLineEnd;
    private int lexState;
    private boolean pendingFlag = false;
    static final int STATE_STRING = 1;
    static final int STATE_INITIAL = 0;
    static final int STATE_LINE_COMMENT = 2;
    static final int STATE_BLOCK_COMMENT = 3;
    private static final int BUFFER_SIZE = 4096;

    /**
     * Start state for each lexState: STATE_INITIAL starts at 0, STATE_STRING at 20,
     * STATE_LINE_COMMENT at 31 and STATE_BLOCK_COMMENT at 33.
     */
    private final int[] stateStarts = {
        0, 20, 31, 33,
    };

    /**
     * Counts characters shifted out of the front of buffer, so offset plus a buffer index is the
     * absolute stream position.
     */
    private long offset;

    private final int MODE_NORMAL = 0;
    private final int MODE_TOKEN = 1;

    private String[] errorMessages = {
            "Error: Internal error.\n",
            "Error: Unmatched input.\n",
    };

    private int[] acceptFlags = {
    };

    private static final short charClassMap[] = LexerTables.charClassMap;
    private static final short[] charClassIndex = ByteCodec.unpack("")[0];
    private static final short[][] transitionTable = LexerTables.transitionTable;

    private static final Number parseNumber(String text) {
        Number number;
        // Texts under 18 characters become a Double; longer ones become a BigDecimal, keeping
        // digits a double would round away, such as those of a 20-digit integer.
        if (text.length() < 18)
            number = new Double(text);
        else
            number = new BigDecimal(text);
        return number;
    }

    private static final Number parseBigDecimal(String text) {
        return new BigDecimal(text);
    }

    private void appendText(StringBuffer out) {
        out.append(buffer, tokenStart, tokenEnd - tokenStart);
    }

    private ParseNode makeToken(int type) {
        // Positions are absolute because offset adds the characters already shifted out of the
        // buffer.
        return new ParseNode(type, offset + tokenStart, offset + tokenEnd, currentText());
    }

    private ParseNode makeTokenWithValue(int type, Object value) {
        return new ParseNode(type, offset + tokenStart, offset + tokenEnd, value);
    }

    private static void appendDigits(StringBuffer out, char[] buf, int pos, int length, int radix) {
        int code = 0;
        for (int c = 0; c < length; ++c) {
            // For example, hex digits 0041 give ((0*16+0)*16+4)*16+1 = 65, appended as 'A'.
            code = code * radix + Character.digit(buf[pos + c], radix);
        }
        out.append((char) code);
    }

    public ParseNode nextToken() throws SQLException {
        try {
            return scanToken();
        }
        catch (Error err) {
            // The message shows the buffered text after the last completed match, from tokenEnd up
            // to limit.
            throw SqlErrors.create("Lexical error: " + new String(buffer, tokenEnd, limit - tokenEnd), 270336);
        }
        catch (IOException ioe) {
            throw SqlErrors.create("Lexical error: " + ioe, 270336);
        }
    }

    protected String readUtf8Char() throws IOException {
        String ret;
        int code;
        int rl;
        // Reads one character only to make sure the buffer is filled, then steps back so that
        // character is not consumed.
        readChar();
        --cursor;
        if (limit >= 2) // at least 2 characters buffered
        {
            new BinaryBuffer();

            // Examines at most the first four buffered characters, re-encoded as UTF-8 bytes.
            rl = limit >= 4 ? 4 : limit;
            ret = new String(buffer, 0, rl);

            byte[] bytes;
            try {
                bytes = ret.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                bytes = ret.getBytes();
            }
            // A non-negative code makes the cursor skip as many characters as the bytes from
            // ByteFormatter.bomBytes decode to, and the method returns the string
            // ByteFormatter.charsetFor gives; otherwise it returns null and consumes nothing.
            code = ByteFormatter.findBom(bytes);
            if (code >= 0) {
                bytes = ByteFormatter.bomBytes(code);
                if (bytes != null) {
                    try {
                       ret = new String(bytes, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                       ret = new String(bytes);
                    }
                    cursor += ret.length();
                }

                return ByteFormatter.charsetFor(code);
            }
        }

        return null;
    }

    protected JsonLexer() {
        super();
        buffer = new char[BUFFER_SIZE];
    }

    public void setReader(Reader reader) {
        this.reader = reader;
        offset = 0;

        limit = 0;
        cursor = 0;
        tokenStart = 0;
        tokenEnd = 0;
        // Starting at a line end lets the first token match rules that begin with SPECIAL_LINE.
        atLineEnd = true;
        lexState = STATE_INITIAL;
    }

    private void setLexState(int lexState) {
        this.lexState = lexState;
    }

    private int readChar() throws IOException {
        int charCode;

        if (cursor < limit) {
            charCode = buffer[cursor++];
            return charCode;
        }
        // When the buffer is exhausted and a token is in progress, the token's characters move to
        // the front and offset grows by the dropped count; for example, tokenStart 4000 and limit
        // 4096 move 96 characters to indices 0 to 95, add 4000 to offset and set limit and cursor
        // to 96.
        if (0 != tokenStart) {
            offset += tokenStart;

            int src = tokenStart;
            int tgt = 0;

            for (; src < limit; ++src, ++tgt) {
                buffer[tgt] = buffer[src];
            }

            tokenEnd -= tokenStart;
            tokenStart = 0;
            limit = cursor = tgt;

            int length = reader.read(buffer, limit, buffer.length - limit);
            if (-1 == length) {
                // Returns EOF_TOKEN rather than -1 so the value can index charClassMap like any
                // character.
                return EOF_TOKEN;
            }
            limit += length;
        }

        // When no token start can be dropped and the buffer is full, the buffer doubles instead;
        // the loop runs until at least one new character is buffered or the reader ends.
        while (cursor >= limit) {
            if (cursor >= buffer.length) {
                buffer = growBuffer(buffer);
            }

            int length = reader.read(buffer, limit, buffer.length - limit);
            if (-1 == length) {
                return EOF_TOKEN;
            }
            limit += length;
        }

        charCode = buffer[cursor++];
        return charCode;
    }

    private void trimTrailingNewline() {
        // Drops one trailing LF and then one CR, so a token ending in CR LF loses both; abc
        // followed by CR LF becomes abc.
        if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1]) {
            --tokenEnd;
        }
        if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1]) {
            --tokenEnd;
        }
    }

    private void markTokenStart() {
        tokenStart = cursor;
    }

    private void markTokenEnd() {
        tokenEnd = cursor;
    }

    private void rewindToTokenEnd() {
        // Puts back every character read past the longest match, so the next scan starts right
        // after it.
        cursor = tokenEnd;
        atLineEnd = (tokenEnd > tokenStart) &&
            (('\r' == buffer[tokenEnd - 1]) ||
            ('\n' == buffer[tokenEnd - 1]) ||
            ('\u07ec' == buffer[tokenEnd - 1]) ||
            ('\u07ed' == buffer[tokenEnd - 1]));
    }

    private String currentText() {
        int length = tokenLength();
        return new String(buffer, tokenStart, length);
    }

    private String substringAt(int offset, int length) {
        return new String(buffer, tokenStart + offset, length);
    }

    private int tokenLength() {
        return tokenEnd - tokenStart;
    }

    private char[] growBuffer(char[] src) {
        // Doubles capacity, for example from 4096 to 8192, copying every element.
        char[] tgt = new char[2 * src.length];
        for (int i = 0; i < src.length; ++i) {
            tgt[i] = src[i];
        }

        return tgt;
    }

    private void raiseError(int e, boolean fatal) {
        // Always throws; nextToken converts the Error into an SQLException.
        throw new Error(errorMessages[e]);
    }

    /**
     * Working state of scanToken, kept in fields so the action methods can read lastAcceptState
     * and the current match.
     */
    int charCode;
    int tokenFlags;
    int currentState;
    int nextState;
    int lastAcceptState;
    boolean atTokenStart;
    int stateFlag;
    ParseNode token;

    public ParseNode scanToken() throws IOException {
        tokenFlags = FLAG_START;
        // Each token starts from the start state of the current lexState, so after a state change
        // to STATE_STRING the scan resumes at state 20.
        currentState = stateStarts[lexState];
        lastAcceptState = NO_STATE;
        atTokenStart = true;
        markTokenStart();

        stateFlag = acceptFlags[currentState];
        if (NO_FLAG != stateFlag) {
            lastAcceptState = currentState;
            markTokenEnd();
        }

        do {
            // SPECIAL_LINE is fed only as the first input of a token that follows a line break,
            // and no character is read for it.
            if (!atTokenStart ||
                    !atLineEnd) {
                charCode = readChar();
            }
            else {
                charCode = SPECIAL_LINE;
            }

            // charClassIndex picks the row for the current state and charClassMap the column for
            // the character's class.
            nextState = transitionTable[charClassIndex[currentState]][charClassMap[charCode]];

            // End of input before any character of a token yields a token of type 0, the same
            // number JsonParser returns from getEofToken.
            if ((EOF_TOKEN == charCode) && (atTokenStart == true)) {
                return makeToken(0);
            }

            // Every possible transition is taken, even past an accepting state, so the match
            // extends as far as the tables allow.
            if (NO_TRANSITION != nextState) {
                currentState = nextState;
                atTokenStart = false;
                stateFlag = acceptFlags[currentState];
                if (NO_FLAG != stateFlag) {
                    lastAcceptState = currentState;
                    markTokenEnd();
                }
            }
            else {
                // With no transition and nothing accepted so far, the input cannot start any
                // token.
                if (NO_STATE == lastAcceptState) {
                    throw new Error("Lexical Error: Unmatched Input.");
                }

                tokenFlags = acceptFlags[lastAcceptState];

                if (NO_FLAG != (FLAG_TRIM_NEWLINE & tokenFlags)) {
                    trimTrailingNewline();
                }

                rewindToTokenEnd();

                // For example, accept state 25 gives 25 / 20 = 1 and goes to scanStringToken,
                // which appends a double quote; states 0 to 19 go to emitSimpleToken and 60 to 66
                // to scanUnused.
                if (lastAcceptState < 67) {
                    // accept states are handled in groups of 20
                    switch (lastAcceptState / 20) {
                    case 1:
                        token = scanStringToken();
                        break;
                    case 2:
                        token = scanCommentToken();
                        break;
                    case 3:
                        token = scanUnused();
                        break;
                    default:
                        token = emitSimpleToken();
                        break;
                    }

                    // A null result means the match was consumed without producing a token, such
                    // as a lexState change or a buffered string piece, and the loop starts a new
                    // match.
                    if (null != token) {
                        return token;
                    }
                }
                else {
                    raiseError(0, false);
                }

                atTokenStart = true;

                currentState = stateStarts[lexState];
                nextState = NO_TRANSITION;
                lastAcceptState = NO_STATE;

                markTokenStart();
                stateFlag = acceptFlags[currentState];
                if (NO_FLAG != stateFlag) {
                    lastAcceptState = currentState;
                    markTokenEnd();
                }
            }
        } while ( true );
    }

    private ParseNode emitSimpleToken() throws IOException {
        switch (lastAcceptState) {
        case 10:
            // Numeric matches carry a converted value: state 10 an integral number as type 11,
            // states 14 and 19 a BigDecimal and state 15 the Double or BigDecimal from
            // parseNumber, both as type 12.
            return makeTokenWithValue(11, ValueConverter.parseIntegralNumber(currentText()));
        case 19:
        case 14:
            return makeTokenWithValue(12, parseBigDecimal(currentText()));
        case 15:
            return makeTokenWithValue(12, parseNumber(currentText()));
        case 2:
            return makeToken(2);
        case 3:
            return makeToken(3);
        case 4:
            return makeToken(4);
        case 5:
            return makeToken(5);
        case 6:
            return makeToken(6);
        case 7:
            return makeToken(7);
        case 8:
            throw new Error();
        case 16:
            return makeToken(8);
        case 17:
            return makeToken(10);
        case 18:
            return makeToken(9);
        case 11:
            // States 11 to 13 only switch lexState and clear the matching buffer; returning null
            // makes scanToken continue in the new state.
            setLexState(STATE_STRING);
            stringBuffer.setLength(0);
            break;
        case 12:
            setLexState(STATE_LINE_COMMENT);
            commentBuffer.setLength(0);
            break;
        case 13:
            setLexState(STATE_BLOCK_COMMENT);
            commentBuffer.setLength(0);
            break;
        }

        return null;
    }

    private ParseNode scanStringToken() throws IOException {
        ParseNode ret = null;

        switch (lastAcceptState) {
        case 20:
            // Plain runs of string text are appended as they are, while states 22 to 29 each
            // append one fixed character.
            appendText(stringBuffer);
            break;
        case 21:
            setLexState(STATE_INITIAL);
            // The start is placed stringBuffer.length() + 1 characters before the end of the
            // closing match; a buffered abc closing at absolute end 10 gives start 6.
            return new ParseNode(13,
                     offset + tokenEnd - stringBuffer.length() - 1, offset + tokenEnd,
                     stringBuffer.toString());
        case 22:
            stringBuffer.append('\t');
            break;
        case 23:
            stringBuffer.append('\r');
            break;
        case 24:
            stringBuffer.append('\n');
            break;
        case 25:
            stringBuffer.append('"');
            break;
        case 26:
            stringBuffer.append('/');
            break;
        case 27:
            stringBuffer.append('\f');
            break;
        case 28:
            stringBuffer.append('\\');
            break;
        case 29:
            stringBuffer.append('\b');
            break;
        case 30:
            // Skips the first two characters of the match and decodes the rest as hexadecimal into
            // one char.
            appendDigits(stringBuffer, buffer, (tokenStart + 2), (tokenLength() - 2), 16);
            break;
        case 31:
            appendText(commentBuffer);
            break;
        case 32:
            setLexState(STATE_INITIAL);
            commentBuffer.insert(0, "//");
            return makeTokenWithValue(14, commentBuffer.toString());
        case 33:
            appendText(commentBuffer);
            break;
        case 34:
            setLexState(STATE_INITIAL);
            commentBuffer.insert(0, "/*");
            commentBuffer.append("*/");
            return makeTokenWithValue(14, commentBuffer.toString());
        case 36:
            throw new Error();
        case 37:
            return makeTokenWithValue(11, ValueConverter.parseIntegralNumber(currentText()));
        case 38:
            appendText(stringBuffer);
            break;
        case 39:
            appendText(commentBuffer);
            break;
        }

        return ret;
    }

    private ParseNode scanCommentToken() throws IOException {
        ParseNode ret = null;

        switch (lastAcceptState) {
        // Handles accept states 40 to 59; state 40 closes a comment prefixed with // like state
        // 32, while 41 and 44 keep collecting text.
        case 40:
            setLexState(STATE_INITIAL);
            commentBuffer.insert(0, "//");
            return makeTokenWithValue(14, commentBuffer.toString());
        case 41:
            appendText(commentBuffer);
            break;
        case 43:
            throw new Error();
        case 44:
            appendText(commentBuffer);
            break;
        case 46:
            throw new Error();
        case 48:
            throw new Error();
        case 50:
            throw new Error();
        case 52:
            throw new Error();
        case 54:
            throw new Error();
        case 56:
            throw new Error();
        }

        return ret;
    }

    private ParseNode scanUnused() throws IOException {
        // No accept state from 60 to 66 has an action, so every such match is dropped and scanning
        // restarts.
        switch (lastAcceptState) {
        }

        return null;
    }
}
