/*
 * Splits an XQuery version declaration into tokens with a table-driven finite automaton, and fills
 * an XQueryVersion with the version and encoding it finds. Characters come from a CharInput
 * through readChar, which keeps the current token in a growable buffer. nextToken starts the
 * automaton at the entry for the current lexical state and follows transitions while remembering
 * the last accepting state. It then rewinds to that longest match and runs the action tied to it.
 * Actions move the lexical state forward, store substrings into token, or throw on a malformed
 * declaration. setInput must run before nextToken, and the action that creates token must fire
 * before the ones that fill it.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

public class AsciiDeclarationScanner {
    /**
     * Initial capacity only; growBuffer doubles the array when a single token fills it.
     */
    private static final int BUFFER_SIZE = 2048;
    private final int NO_TOKEN = -1;
    private final int NO_STATE = -1;
    private final int START_STATE = 0;
    private final int STATE_1 = 1;
    private final int STATE_2 = 2;
    private final int STATE_4 = 4;
    /**
     * BOL_CODE and EOF_CODE lie above the char range, so they index their own entries in
     * charClassMap, apart from any real character.
     */
    private final int BOL_CODE = 0x10000;
    private final int EOF_CODE = 0x10001;
    public static final int TOKEN_NONE = -1;
    public static final int TOKEN_DEFAULT = 1;
    public static final int NO_ERROR = -1;

    /**
     * Created by accept action 3 and filled by actions 6 and 9, which dereference it, so action 3
     * must be matched first.
     */
    protected com.valsalia.xml.XQueryVersion token;

    private CharInput input;
    /**
     * readPos is the next char to read and limit is the end of valid data; tokenStart <= markPos
     * <= readPos <= limit holds while a token is being matched.
     */
    private int readPos;
    private int limit;
    private int tokenStart;
    private int markPos;
    private char[] buffer;
    /**
     * Grows by the width of each consumed token in advanceTokenStart; getColumn adds the length of
     * the current match to it.
     */
    private int lineOffset;
    /**
     * When true at the start of a token, nextToken feeds BOL_CODE before reading any real
     * character.
     */
    private boolean atLineStart;
    /**
     * Lexical state, used as an index into STATE_OFFSETS; changed only by the accept actions
     * through setState.
     */
    private int state;
    private boolean finished = false;

    static final int STATE_5 = 5;
    static final int STATE_4B = 4;
    static final int STATE_0 = 0;
    static final int STATE_3 = 3;
    static final int STATE_2B = 2;
    static final int STATE_ACCEPT = 1;

    /**
     * Maps a lexical state to its automaton start state, e.g. lexical state 1 starts matching at
     * automaton state 19.
     */
    private final int[] STATE_OFFSETS = {
         0,  19,  26,  30,  40,  44
    };


    private long totalConsumed;

    private final int KIND_DEFAULT = 0;
    private final int KIND_OTHER = 1;



    private String[] errorMessages = {
        "Error: Internal error.\n",
        "Error: Unmatched input.\n"
    };

    /**
     * Indexed by automaton state: a nonzero value marks an accepting state, and bit 2 asks for
     * trailing line breaks to be trimmed from the match.
     */
    private int[] acceptFlags = {
        0,   4,   4,   4,   4,
        4,   4,   4,   4,   4,
        0,   4,   4,   0,   4,
        0,   4,   0,   0,   0,
        0,   0,   0,   0,   0,
        0,   0,   0,   0,   0,
        0,   0,   0,   0,   0,
        0,   0,   0,   0,   0,
        0,   0,   0,   0,   0,
        0,   0,   0
    };
    private static final short[] charClassMap = DeclarationTables.CHAR_CLASSES;

    private static final short[] stateMap = com.valsalia.global.ByteCodec.decodeShortTables("")[0];


    /**
     * Row chosen through stateMap for the current automaton state, column by character class; an
     * entry of -1 (NO_STATE) means there is no transition.
     */
    private static final short[][] transitionTable = DeclarationTables.TRANSITIONS;

    /**
     * Wraps value[start..limit) in a CharArrayInput and resets all positions through setInput, so
     * nextToken can be called right away.
     */
    protected AsciiDeclarationScanner(char[] value, int start, int limit) throws SchemaException {
        this();
        setInput(new CharArrayInput(value, start, limit));
    }

    /**
     * Example: lineOffset 10 and a 3-char match starting at tokenStart give column 13.
     */
    public int getColumn() {
        return lineOffset + getTokenLength();
    }

    protected AsciiDeclarationScanner() {
        this.buffer = new char[BUFFER_SIZE];
    }

    /**
     * Resets every position and the lexical state, so one scanner can be reused for a new input;
     * the buffer array is kept.
     */
    public void setInput(CharInput r) {
        this.input = r;
        this.totalConsumed = 0;
        this.limit = 0;
        this.readPos = 0;

        this.markPos = this.tokenStart = 0;
        this.lineOffset = 0;
        this.atLineStart = true;

        this.state = this.START_STATE;
    }

    private void setState(int newState) {
        this.state = newState;
    }

    /**
     * Serves buffered chars first; when it runs out, it shifts the current token down to index 0
     * to free room, then refills from input. Example: tokenStart 100 and limit 150 move 50 chars
     * to the front, add 100 to totalConsumed and lower markPos by 100.
     */
    private int readChar() throws SchemaException {
        if (readPos < limit) {
            return buffer[readPos++];
        }
        if (0 != tokenStart) {
            totalConsumed += tokenStart;
            for (int p=0, q=tokenStart; q < limit; p++, q++) {
                buffer[p] = buffer[q];
            }
            markPos -= tokenStart;
            limit -= tokenStart;
            tokenStart = 0;
            // After the shift, reading resumes at the first slot past the kept chars.
            readPos = limit;
            int read = input.read(buffer, limit, buffer.length - limit);
            if (-1 == read) {
                return EOF_CODE;
            }
            limit += read;
        }
        // A read may deliver zero chars, so this keeps reading until at least one char is
        // available or input reports -1.
        while (readPos >= limit) {
            // With the buffer full the read length would be zero, so the buffer is doubled first.
            if (readPos >= buffer.length) {
                buffer = growBuffer(buffer);
            }
            int read = input.read(buffer, limit, buffer.length - limit);
            if (-1 == read) {
                return EOF_CODE;
            }
            limit += read;
        }
        return buffer[readPos++];
    }

    /**
     * Drops at most one '\n' and then one '\r' from the end of the match, so "ab\r\n" becomes
     * "ab"; it never trims past tokenStart.
     */
    private void trimTrailingNewlines() {
        if (markPos > tokenStart && '\n' == buffer[markPos-1]) {
            markPos--;
        }
        if (markPos > tokenStart && '\r' == buffer[markPos-1]) {
            markPos--;
        }
    }

    /**
     * Called before each match, after any rewind, so the chars between the old and new tokenStart
     * count toward the column.
     */
    private void advanceTokenStart() {
        lineOffset = (lineOffset + readPos) - tokenStart;
        tokenStart = readPos;
    }

    private void markAcceptPos() {
        markPos = readPos;
    }

    /**
     * Rewinds to the end of the longest accepted match, and marks the next token as starting a
     * line when that match ended in one of the listed line-break characters.
     */
    private void restoreAcceptPos() {
        readPos = markPos;
        this.atLineStart = (markPos > tokenStart) && ('\r' == buffer[markPos-1]
                || '\n' == buffer[markPos-1] || '\u07ec' == buffer[markPos-1]
                || '\u07ed' == buffer[markPos-1]);
    }

    private String getTokenText() {
        return new String(buffer, tokenStart, getTokenLength());
    }


    /**
     * start is relative to tokenStart; actions 6 and 9 pass 1 and length-2 to drop the delimiters,
     * e.g. a 5-char token "1.0" with its quotes yields 1.0.
     */
    private String getSubstring(int start, int length) {
        return new String(buffer, tokenStart + start, length);
    }

    private int getTokenLength() {
        return markPos - tokenStart;
    }

    private char[] growBuffer(char[] buffer) {
        char[] newBuffer = new char[2*buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            newBuffer[i] = buffer[i];
        }
        return newBuffer;
    }

    /**
     * Always throws; code indexes errorMessages, where 0 is the internal-error text.
     */
    private void reportError(int code, boolean matched) {
        throw new Error(errorMessages[code]);
    }

    // Table-driven scan of the XQuery version declaration; returns 1 when it ends, -1 otherwise.
    public int nextToken() throws SchemaException {
        int currentState;
        int lastAcceptState;
        boolean atStartColumn;
        int normalLexicalState, initialMark;
        normalLexicalState = 4 ;
        initialMark=-1;
        // The automaton starts at the entry for the current lexical state, not always at state 0.
        currentState = STATE_OFFSETS[state];
        lastAcceptState = NO_STATE;
        atStartColumn = true;

        advanceTokenStart();

        // An accepting start state records an empty match, so a failing first step still has a
        // fallback.
        if (0 != acceptFlags[currentState]) {
            lastAcceptState = currentState;
            markAcceptPos();
        }
        while (true) {
            int code;
            // BOL_CODE is fed only as the first code of a token at a line start, and it consumes
            // no character.
            if (atStartColumn && atLineStart) {
                code = BOL_CODE;
            } else {
                code = readChar();
            }
            int classIndex = charClassMap[code];
            int mapIndex = stateMap[currentState];
            short next = transitionTable[mapIndex][classIndex];
            
            // Input ending before any transition means no more tokens; this is checked only after
            // the table lookup.
            if (EOF_CODE == code && atStartColumn) {
                return -1 ;
            }

            // Keeps extending the match and notes each accepting state, so the longest match wins.
            if (NO_STATE != next) {
                currentState = next;
                atStartColumn = false;
                if (0 != acceptFlags[currentState]) {
                    lastAcceptState = currentState;
                    markAcceptPos();
                }
            } else if (NO_STATE == lastAcceptState) {
                throw new Error("Lexical Error: Unmatched Input.");
            } else {
                if (0 != (2 & acceptFlags[lastAcceptState])) {
                    trimTrailingNewlines();
                }
                restoreAcceptPos();
                // Dispatches on the accepting automaton state reached; only the positive cases
                // have actions.
                switch(lastAcceptState) {
                case -1:
                    break;
                case -2:
                    break;
                case -3:
                    break;
                case -4:
                    break;
                case -5:
                    break;
                case -6:
                    break;
                case 2:
                    return -1 ;
                case -7:
                    break;
                case -8:
                    break;
                case -9:
                    break;
                case -10:
                    break;
                case -11:
                    break;
                case -12:
                    break;
                case -13:
                    break;
                case -14:
                    break;
                case 1:
                    break;
                case 3:
                    // Starts a new declaration result and switches to lexical state 1, which
                    // starts at automaton state 19.
                    token = new com.valsalia.xml.XQueryVersion();
                    setState(STATE_1);
                    break;
                case 4:
                    throw com.valsalia.xml.XmlErrors.create("", "XQuery Declaration is not well-formed");
                case 5:
                    setState(STATE_2);
                    break;
                case 6:
                    // Only "1.0" and "1.1" pass; any other version raises a SchemaException.
                    token.version = getSubstring(1, getTokenLength() -2);
                    if (!"1.0".equals(token.version) && !"1.1".equals(token.version))
                        throw new SchemaException(2, "",
                                "XQuery version " + token.version + "doesn't be supported");
                    setState(STATE_3);
                    break;
                case 7:
                        // Returning 1 tells the caller the declaration has been fully read.
                        return 1;
                case 8:
                        // STATE_4B has the value 4, so the next match starts at STATE_OFFSETS[4],
                        // automaton state 40.
                        setState(STATE_4B);
                    break;
                case 9:
                    // An encoding shorter than 2 chars is rejected, e.g. a 3-char token "a" with
                    // its quotes yields "a".
                    token.encoding = getSubstring(1, getTokenLength() -2);
                    if (token.encoding.length() < 2) {
                        throw com.valsalia.xml.XmlErrors.create("", "incorrect encoding" + token.encoding + " specified ");
                    }
                    setState(STATE_5);
                    break;
                case 11:
                    return -1;
                case 12:
                    throw com.valsalia.xml.XmlErrors.create("", "XQuery Declaration is not well-formed");
                case 14:
                    throw com.valsalia.xml.XmlErrors.create("", "XQuery Declaration is not well-formed");
                case 16:
                    throw com.valsalia.xml.XmlErrors.create("", "XQuery Declaration is not well-formed");
                default:
                    // Reached only for an accepting state without a case above; it throws an
                    // Error.
                    reportError(0, false);

                    break;
                }
                // After a non-returning action, matching restarts from the possibly new lexical
                // state at the rewound position.
                atStartColumn = true;
                currentState = STATE_OFFSETS[state];
                lastAcceptState = NO_STATE;
                advanceTokenStart();
                if (0 != acceptFlags[currentState]) {
                    lastAcceptState = currentState;
                    markAcceptPos();
                }
            }
        }
    }
}
