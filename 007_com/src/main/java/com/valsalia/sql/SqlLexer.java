/*
 * Turns characters from a DataHandle into ParseItem tokens by running a table-driven state machine
 * that keeps the longest match. scan steps through states using charClassMap, stateRowMap and
 * transitionTable, pulling characters through readChar, which refills and compacts the shared
 * buffer. When no transition exists, scan rewinds to the last accepting state and runs the action
 * method picked by that state's group of twenty. An action either returns a token, or returns null
 * after switching lexState or appending to the string or comment accumulator, and scanning then
 * continues. reset, setInput or setParserInput must run before nextToken.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Table-driven character scanner.
 */

public class SqlLexer {

    /**
     * Only its connection is read, and only in setParserInput.
     */
    NodeTreeBuilder owner;
    private final int stateNone = -1;
    private final int noMatch = -1;
    private final int stateStart = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateFour = 4;
    /**
     * Lies above every char value, so it cannot collide with real input; scan feeds it as a
     * pseudo-character at the start of a line.
     */
    private final int eofChar = 65536;
    /**
     * Returned by readChar once the handle reports end of input.
     */
    private final int eofToken = 65537;
    private com.dorlafen.global.TextBuffer stringAccumulator;
    private com.dorlafen.global.TextBuffer commentAccumulator;
    private char[] buffer;
    private final static int bufferSize = 4096;
    private com.dorlafen.global.DataHandle input;
    /**
     * Absolute stream position of buffer[0]; adding it to a buffer index gives the position stored
     * in tokens.
     */
    private long streamOffset;
    /**
     * Number of valid characters in buffer.
     */
    private int limit;
    /**
     * Index of the next character readChar hands out.
     */
    private int cursor;
    /**
     * buffer[tokenStart, tokenEnd) is the last accepted match of the token in progress.
     */
    private int tokenStart;
    private int tokenEnd;
    /**
     * Indexes startStates to choose the state each scan begins in.
     */
    private int lexState;
    /**
     * Start states for the four lex states: 0 for initial, 20 for string, 31 for comment, 33 for
     * block.
     */
    private final int[] startStates = new int[] { 0, 20, 31, 33 };
    int currentChar;
    int acceptMask;
    int state;
    int nextState;
    int lastAcceptState;
    boolean atTokenStart;
    int stateFlags;
    private boolean pending = false;
    /**
     * True after a token ending in a line break; scan then feeds eofChar before reading real
     * input.
     */
    private boolean atLineStart;
    static final int STATE_STRING = 1;
    static final int STATE_INITIAL = 0;
    static final int STATE_COMMENT = 2;
    static final int STATE_BLOCK = 3;
    private final static short[] charClassMap = ShortTables.firstTable;
    private final static short[] stateRowMap = com.dorlafen.global.TableCodec.decode("")[0];
    private final static short[][] transitionTable = ShortTables.tableGroups;
    private final int RESULT_OK = 0;
    private final int RESULT_ERROR = 1;
    private String[] errorMessages = {"Error: Internal error.\n","Error: Unmatched input.\n"};
    private int[] acceptFlags = new int[] { };

    private static final Number parseNumber(String str) {
        Number value = null;
        // Strings under 18 characters become Double and longer ones become BigDecimal, so a
        // 20-digit literal keeps digits a double would drop.
        if (str.length() < 18) {
            value = new Double(str);
        } else {
            value = new java.math.BigDecimal(str);
        }
        return value;
    }

    private static final Number parseBigDecimal(String str) {
        Number value = null;
        value = new java.math.BigDecimal(str);
        return value;
    }

    private void appendToken(com.dorlafen.global.TextBuffer ac) {
        ac.appendChars(buffer, tokenStart, tokenEnd - tokenStart);
    }
    private com.dorlafen.parser.ParseItem makeToken(int tc) {
        return new com.dorlafen.parser.ParseItem(tc);
    }
    private com.dorlafen.parser.ParseItem makeTextToken(int tc, int flags) {
        // Token bounds are absolute, so they stay correct after readChar shifts the buffer.
        return new com.dorlafen.parser.ParseItem(tc, streamOffset + tokenStart, streamOffset + tokenEnd, tokenText(), flags);
    }
    private com.dorlafen.parser.ParseItem makeValueToken(int tc, Object value) {
        return new com.dorlafen.parser.ParseItem(tc, streamOffset + tokenStart, streamOffset + tokenEnd, value);
    }
    private com.dorlafen.parser.ParseItem makeValueTokenWithFlags(int tc, Object value, int flags) {
        return new com.dorlafen.parser.ParseItem(tc, streamOffset + tokenStart, streamOffset + tokenEnd, value, flags);
    }
    /**
     * Skipping the first two token characters, digits "0041" in base 16 build 0*16+0, then 4, then
     * 65, and char 65 is appended; only the low 16 bits survive the cast.
     */
    private static void appendDigits(com.dorlafen.global.TextBuffer ac, char[] chars, int startIndex, int count, int base) {
        int value = 0;
        for (int i = 0; i < count; ++i) {
            value = value * base + Character.digit(chars[startIndex + i], base);
        }

        ac.appendChar((char) value);
    }

    /**
     * Errors thrown by scan or raiseError become SQLExceptions that quote the unread buffer text
     * from tokenEnd to limit.
     */
    public com.dorlafen.parser.ParseItem nextToken() throws SQLException {
        try {
            return scan();
        } catch (Error e) {
            throw com.dorlafen.global.ExceptionFactory.create("Lexical error: " + new String(buffer, tokenEnd, limit - tokenEnd), 270336);
        }
    }

    /**
     * The string accumulator is cleared so text from an earlier unfinished string does not leak
     * into the new input.
     */
    public void setParserInput(com.valsalia.xml.parse.ResultHolder stream) throws SQLException {
        if (!stream.isClosed()) {
            stream.open(false, owner.connection);
        }
        stringAccumulator.clear();
        input = null;
        reset(stream.getHandle());
    }

    public void setInput(com.dorlafen.global.DataHandle stream) throws SQLException {
        stringAccumulator.clear();
        input = null;
        reset(stream);
    }

    public SqlLexer(NodeTreeBuilder owner){
        this();
        this.owner = owner;
    }
    protected SqlLexer() {
        stringAccumulator = new com.dorlafen.global.TextBuffer();
        commentAccumulator = new com.dorlafen.global.TextBuffer();
        buffer = new char[bufferSize];
    }

    /**
     * atLineStart starts true, so the first scan sees the line-start pseudo-character.
     */
    public void reset(com.dorlafen.global.DataHandle stream) {
        input = stream;
        streamOffset = 0L;
        limit = cursor = tokenStart = tokenEnd = 0;
        atLineStart = true;
        lexState = STATE_INITIAL;
    }

    private void setLexState(int state) {
        lexState = state;
    }

    /**
     * Serves from the buffer when possible; otherwise it compacts and refills, keeping the current
     * token's characters in place so backtracking can still reach them.
     */
    private int readChar() throws SQLException {
        if (cursor < limit) {
            return buffer[cursor++];
        }

        int nread = 0;
        // Drops everything before the token, e.g. tokenStart 100, tokenEnd 130, limit 4096 gives
        // streamOffset +100, tokenEnd 30, limit 3996, and room to read 100 more characters.
        if (0 != tokenStart) {
            streamOffset += tokenStart;
            tokenEnd = (tokenEnd > tokenStart) ? (tokenEnd - tokenStart) : 0;
            limit -= tokenStart;
            com.dorlafen.global.CharArrays.move(buffer, tokenStart, 0, limit);
            tokenStart = 0;
            cursor = limit;
            if (-1 == (nread = input.read(buffer, limit, buffer.length - limit))) {
                // End of file:
                return eofToken;
            } else {
                limit += nread;
            }
        }

        // A read may return zero characters, so the loop repeats until at least one is available
        // or the end of input is reached.
        while (cursor >= limit) {
            // Only a token that fills the whole buffer gets here, since compaction has already
            // freed the space before it; doubling gives 4096, then 8192.
            if (cursor >= buffer.length) {
                buffer = growBuffer(buffer);
            }

            if (-1 != (nread = input.read(buffer, limit, buffer.length - limit))) {
                limit += nread;
            } else {
                // End of file:
                return eofToken;
            }
        }

        return buffer[cursor++];
    }

    /**
     * Strips a trailing "\n" and then a "\r", so "\r\n" is removed fully while the characters stay
     * in the buffer.
     */
    private void trimLineEnd() {
        if ((tokenEnd > tokenStart) && ('\n' == buffer[tokenEnd - 1])) {
            --tokenEnd;
        }
        if ((tokenEnd > tokenStart) && ('\r' == buffer[tokenEnd - 1])) {
            --tokenEnd;
        }
    }

    private void markTokenStart() {
        tokenStart = cursor;
    }

    private void markTokenEnd() {
        tokenEnd = cursor;
    }

    /**
     * Moves back to the end of the longest match, so characters read past it are scanned again as
     * the next token.
     */
    private void rewindToTokenEnd() {
        cursor = tokenEnd;
        atLineStart = (tokenEnd > tokenStart)
                && (('\r' == buffer[tokenEnd - 1]) || ('\n' == buffer[tokenEnd - 1])
                        || ('\u07ec' == buffer[tokenEnd - 1]) || ('\u07ed' == buffer[tokenEnd - 1]));
    }

    private String tokenText() {
        return new String(buffer, tokenStart, tokenLength());
    }
    private String tokenSubstring(int start, int len) {
        return new String(buffer, tokenStart + start, len);
    }
    private int tokenLength() {
        return tokenEnd - tokenStart;
    }

    private char[] growBuffer(char[] buffer) {
        char[] newBuffer = new char[2 * buffer.length];
        for (int i = 0; i < buffer.length; ++i) {
            newBuffer[i] = buffer[i];
        }
        return newBuffer;
    }
    /**
     * fatal is ignored; every call throws Error, which nextToken converts.
     */
    private void raiseError(int errorCode, boolean fatal) {
        throw new Error(errorMessages[errorCode]);
    }

    com.dorlafen.parser.ParseItem token;

    /**
     * Longest-match loop: it keeps stepping while transitions exist, records each accepting state
     * it passes, and acts on the last one at a dead end.
     */
    public com.dorlafen.parser.ParseItem scan() throws SQLException {
        acceptMask = 4;
        state = startStates[lexState];
        lastAcceptState = noMatch;
        atTokenStart = true;
        markTokenStart();
        // A start state that already accepts records an empty match, so a dead end on the first
        // character can still fire an action.
        stateFlags = acceptFlags[state];
        if (0 != stateFlags) {
            lastAcceptState = state;
            markTokenEnd();
        }

        for (;;) {
            // The pseudo-character is fed instead of reading, so the tables can match rules that
            // apply only at the beginning of a line.
            if (atTokenStart && atLineStart) {
                currentChar = eofChar;
            } else {
                currentChar = readChar();
            }
            nextState = transitionTable[stateRowMap[state]]
                    [charClassMap[currentChar]];

            // End of input yields token code 0 only between tokens; inside a token it goes through
            // the tables like any other character.
            if ((eofToken == currentChar) && (true == atTokenStart)) {
                return makeToken(0);
            } else if (noMatch != nextState) {
                /* still in middle of token */
                state = nextState;
                atTokenStart = false;
                stateFlags = acceptFlags[state];
                if (0 != stateFlags) {
                    /* matched a regexp */
                    lastAcceptState = state;
                    markTokenEnd();
                }
            } else {
                /* encountered unmatched character */
                if (noMatch != lastAcceptState) {
                    // The flags of the accepted state decide whether a trailing line break is
                    // trimmed from the token.
                    acceptMask = acceptFlags[lastAcceptState];
                    if (0 != (acceptMask & STATE_COMMENT)) {
                        trimLineEnd();
                    }
                    rewindToTokenEnd();
                    // States 0-19 go to performActions, 20-39 to symbols, 40-59 to error actions,
                    // and 60-66 to the placeholder; e.g. state 45 gives 45/20 = 2.
                    if (lastAcceptState < 67) {
                        // accept states are grouped by twenty per action method
                        switch (lastAcceptState / 20) {
                        case 1:
                            token = performSymbolActions();
                            break;
                        case 2:
                            token = performErrorActions();
                            break;
                        case 3:
                            token = performPlaceholderAction();
                            break;
                        default:
                            token = performActions();
                            break;
                        }
                        // A null result means the match is skipped, such as whitespace or a change
                        // of lex state, and scanning restarts.
                        if (null != token) {
                            return token;
                        }
                    } else raiseError(0, false);

                    // The restart uses the possibly new lexState, so after state 11 the next match
                    // begins in string start state 20.
                    atTokenStart = true;
                    state = startStates[lexState];
                    nextState = noMatch;
                    lastAcceptState = noMatch;
                    markTokenStart();
                    stateFlags = acceptFlags[state];
                    if (0 != stateFlags) {
                        lastAcceptState = state;
                        markTokenEnd();
                    }
                } else {
                    // No accepting state has been seen since the token began, so nothing can be
                    // rewound to.
                    throw new Error("Lexical Error: Unmatched Input.");
                }
            }
        }
    }
    private com.dorlafen.parser.ParseItem performActions() throws SQLException {
        com.dorlafen.parser.ParseItem retval = null;
        switch (lastAcceptState) {
        case 2:
            // The input handle itself becomes the token value; code 2 is used with flags 33 here
            // and 31 in state 4.
            retval = makeValueTokenWithFlags(2, input, 33);
            break;
        case 3:
            retval = makeTextToken(3, 33);
            break;
        case 4:
            retval = makeValueTokenWithFlags(2, input, 31);
            break;
        case 5:
            retval = makeTextToken(3, 31);
            break;
        case 8:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 6:
            retval = makeToken(4);
            break;
        case 7:
            retval = makeToken(5);
            break;
        case 10:
            retval = makeValueToken(6, com.dorlafen.global.ValueUtil.parseValue(tokenText()));
            break;
        case 11:
            // Opening a string clears the accumulator; later string states append to it until
            // state 21 closes it.
            setLexState(STATE_STRING);
            stringAccumulator.setLength(0);
            break;
        case 12:
            setLexState(STATE_COMMENT);
            commentAccumulator.setLength(0);
            break;
        case 13:
            setLexState(STATE_BLOCK);
            commentAccumulator.setLength(0);
            break;
        case 14:
            retval = makeValueToken(6, parseBigDecimal(tokenText()));
            break;
        case 15:
            retval = makeValueToken(6, parseNumber(tokenText()));
            break;
        case 16:
            retval = makeValueToken(6, Boolean.TRUE);
            break;
        case 18:
            retval = makeValueToken(6, Boolean.FALSE);
            break;
        case 19:
            retval = makeValueToken(6, parseBigDecimal(tokenText()));
            break;
        // States 1 and 9 consume their text and produce no token.
        case 1:
            break;
        case 9:
            break;
        case 17:
            retval = makeToken(6);
            break;
        }
        return retval;
    }
    /**
     * Handles string and comment bodies: most states append to an accumulator and return null, and
     * the closing states return the built token and restore STATE_INITIAL.
     */
    private com.dorlafen.parser.ParseItem performSymbolActions() throws SQLException {
        com.dorlafen.parser.ParseItem retval = null;
        switch (lastAcceptState) {
        case 24:
            stringAccumulator.appendChar('\n');
            break;
        case 30:
            // The first two characters of the token are skipped, and the remaining hex digits
            // become one character.
            appendDigits(stringAccumulator, buffer, tokenStart + 2, tokenLength() - 2, 16);
            break;
        case 21:
            setLexState(STATE_INITIAL);
            // The start is backed off by the accumulated length plus one, e.g. "abc" ending at
            // buffer index 10 with offset 0 spans 6 to 10.
            return new com.dorlafen.parser.ParseItem(6, streamOffset + tokenEnd
                    - stringAccumulator.length() - 1, streamOffset + tokenEnd, stringAccumulator.toString(),
                    14);
        case 32:
            setLexState(STATE_INITIAL);
            // The body was gathered without its opening marker, so "//" is put back in front
            // before the comment token is built.
            commentAccumulator.insert(0, "//");
            return makeValueToken(7, commentAccumulator.toString());
        case 34:
            setLexState(STATE_INITIAL);
            commentAccumulator.insert(0, "/*");
            commentAccumulator.appendText("*/");
            return makeValueToken(7, commentAccumulator.toString());
        case 20:
            appendToken(stringAccumulator);
            break;
        case 22:
            stringAccumulator.appendChar('\t');
            break;
        case 23:
            stringAccumulator.appendChar('\r');
            break;
        case 25:
            stringAccumulator.appendChar('\"');
            break;
        case 26:
            stringAccumulator.appendChar('/');
            break;
        case 27:
            stringAccumulator.appendChar('\f');
            break;
        case 28:
            stringAccumulator.appendChar('\\');
            break;
        case 29:
            stringAccumulator.appendChar('\b');
            break;
        case 31:
        case 33:
            appendToken(commentAccumulator);
            break;
        case 35:
            break;
        case 38:
            appendToken(stringAccumulator);
            break;
        case 39:
            appendToken(commentAccumulator);
            break;
        case 36:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 37:
            retval = makeValueToken(6, com.dorlafen.global.ValueUtil.parseValue(tokenText()));
            break;
        }
        return retval;
    }
    /**
     * Most states here reject the text with an SQLException; state 40 ends a line comment the same
     * way state 32 does, and states 41 and 44 add text to the comment.
     */
    private com.dorlafen.parser.ParseItem performErrorActions() throws SQLException {
        com.dorlafen.parser.ParseItem retval = null;
        switch (lastAcceptState) {
        case 56:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 50:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 46:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 43:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 54:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 52:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 48:
            throw com.dorlafen.global.ExceptionFactory.create("Unexpected character encountered " + "(lex state "
                    + lexState + "): '" + tokenText() + "'",
                    270336);
        case 40:
            setLexState(STATE_INITIAL);
            commentAccumulator.insert(0, "//");
            return makeValueToken(7, commentAccumulator.toString());
        case 44:
        case 41:
            appendToken(commentAccumulator);
            break;
        }
        return retval;
    }
    /**
     * Every path returns null, so a match in this group is dropped and scanning goes on.
     */
    private com.dorlafen.parser.ParseItem performPlaceholderAction() throws SQLException {
        com.dorlafen.parser.ParseItem retval = null;
        switch (lastAcceptState) {
        case 67:
            break;
        }
        return retval;
    }
}
