/*
 * Splits a character stream into ParseNode tokens with a table-driven automaton that keeps the
 * longest match. scanToken feeds characters from readChar through charClassMap and the transition
 * tables, and it remembers the last accepting state and where that match ended. On the first dead
 * transition it backs the cursor up to that end and acts on the state: it returns a token, skips
 * the text, or changes the lexical state. String literals are built across several matches in
 * lexical state 1, with escapes decoded into tokenText, until the closing match returns them as
 * one token. Positions are absolute in the stream because streamOffset tracks how much text was
 * shifted out of the buffer, and nextToken turns scanner errors into SQLExceptions.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class TokenSource {

    private static final int BUFFER_SIZE = 2048;
    private final int NO_ACTION = -1;
    private final int NO_TRANSITION = -1;
    private final int START_STATE = 0;
    private final int STATE_ONE = 1;
    private final int FLAG_TRIM_TAIL = 2;
    private final int FLAG_DEFAULT = 4;
    private final int SYNTHETIC_CHAR = 65536;
    private final int EOF_CHAR = 65537;
    /**
     * Decoded text of the string literal being scanned; cleared at its opening match and read at
     * its closing match.
     */
    private StringBuffer tokenText = new StringBuffer();

    protected TokenSource() {
        this.buffer = new char[2048];
    }

    private void appendToken(StringBuffer sb) {
        // Appends the raw chars of the current match, from tokenStart up to tokenEnd.
        sb.append(this.buffer, this.tokenStart, this.tokenEnd - this.tokenStart);
    }

    private ParseNode makeToken(int tokenId) {
        // Start and end are buffer indexes plus streamOffset, so they stay correct after readChar
        // shifts the buffer.
        return new ParseNode(tokenId, (long) this.tokenStart + this.streamOffset, (long) this.tokenEnd + this.streamOffset, this.tokenString());
    }

    private ParseNode makeValueToken(int tokenId, Object value) {
        return new ParseNode(tokenId, (long) this.tokenStart + this.streamOffset, (long) this.tokenEnd + this.streamOffset, value);
    }

    // Parses len digits in the given base and appends the resulting char.
    private static void appendDigitsAsChar(StringBuffer sb, char[] digits, int offset, int len, int base) {
        int charValue = 0;
        for (int i = 0; i < len; i++) {
            char digit = digits[offset + i];
            // Horner's rule: for "0041" in base 16 the value goes 0, 0, 4, 65, which appends 'A'.
            // The cast keeps only the low 16 bits.
            charValue = Character.digit(digit, base) + (charValue * base);
        }
        sb.append((char) charValue);
    }

    public ParseNode nextToken() throws SQLException {
        try {
            return this.scanToken();
        } catch (Error error) {
            // The message shows the buffered text not yet scanned, from the end of the last match,
            // and the line count plus one, so lines number from 1.
            throw SqlErrors.createSqlException("Lexical error: " + new String(this.buffer, this.tokenEnd, this.limit - this.tokenEnd) + " at line " + (this.lineNumber + 1), 270336);
        } catch (IOException ioException) {
            throw SqlErrors.createSqlException("Lexical error: " + ioException + " at line " + (this.lineNumber + 1), 270336);
        }
    }

    final static int STATE_TWO = 1;

    private Reader input;

    /**
     * cursor is the next char to read, limit is the end of valid data, and tokenStart to tokenEnd
     * is the current match; all are buffer indexes.
     */
    private int cursor, limit, tokenStart, tokenEnd;

    private char[] buffer;

    private int lineNumber;

    /**
     * True when the last match ended in \r, \n or one of the two other chars listed in
     * resetToTokenEnd. It makes the next token begin with SYNTHETIC_CHAR.
     */
    private boolean atLineStart;

    /**
     * Index into startStates: 0 for ordinary tokens and 1 while a string literal is being built.
     */
    private int lexState;

    private boolean closed = false;

    static final int STATE_ZERO = 0;

    // start state of the scanner for each lexical state
    private final int startStates[] = {

            0, 10
    };

    /**
     * Count of chars already shifted out of the buffer; a buffer index plus this gives the stream
     * position.
     */
    private long streamOffset;

    /**
     * Carries across matches, so a \r\n pair split over two matches still counts as one line.
     */
    private boolean lastWasCarriageReturn = false;

    public void setInput(Reader input_source) {

        input = input_source;
        streamOffset = 0;

        // Every index and the line count restart at 0, lexical state 0 applies, and the first
        // token counts as starting a line.
        cursor = limit = tokenStart = tokenEnd = 0;
        lineNumber = 0;
        atLineStart = true;

        lexState = INITIAL_ZERO;
    }

    private final int INITIAL_ZERO = 0;
    private final int INITIAL_ONE = 1;

    /**
     * Indexed by char value and also by SYNTHETIC_CHAR and EOF_CHAR, so it must cover indexes up
     * to 65537.
     */
    private static final short[] charClassMap = ParseTable.charClassTable;

    private void setState(int state) {
        this.lexState = state;
    }

    // Returns the next char; compacts the buffer and reads more input when it is used up.
    private int readChar() throws java.io.IOException {

        if (cursor < limit)
            return buffer[cursor++];

        // The buffer is used up. If the current match does not start at 0, it is shifted to the
        // front. For example, tokenStart 2000 and limit 2048 moves 48 chars, adds 2000 to
        // streamOffset and leaves room to read up to 2000 more.
        if (0 != tokenStart) {
            streamOffset += tokenStart;

            int dest = 0;
            for (int i = tokenStart; i < limit; i++) {
                buffer[dest++] = buffer[i];
            }

            tokenEnd -= tokenStart;
            tokenStart = 0;
            cursor = limit = dest;

            int readlen = input.read(buffer, limit, buffer.length - limit);

            // EOF does not advance cursor, so later calls keep returning EOF_CHAR.
            if (-1 == readlen) {
                return EOF_CHAR;
            }

            limit += readlen;

        }

        // Reached when the match already starts at 0. The buffer doubles only when full, so one
        // match can grow past 2048 chars.
        while (cursor >= limit) {

            if (cursor >= buffer.length) {
                buffer = growBuffer(buffer);
            }

            int readlen = input.read(buffer, limit, buffer.length - limit);

            if (-1 == readlen) {
                return EOF_CHAR;
            }

            limit += readlen;
        }
        return buffer[cursor++];
    }

    private void trimTrailingNewline() {
        // Strips one \n and then one \r from the end of the match, so "ab\r\n" becomes "ab". The
        // checks stop the match from shrinking below empty.
        if (tokenEnd > tokenStart && ('\n' == buffer[tokenEnd - 1])) {
            --tokenEnd;
        }
        if (tokenEnd > tokenStart && ('\r' == buffer[tokenEnd - 1])) {
            --tokenEnd;
        }
    }

    // Counts the line breaks of the last token (\r\n counts once) and starts the next token.
    private void updateLineCount() {
        int i;

        // Scans every char consumed since tokenStart, including skipped text: "a\r\nb" counts one
        // line and "\n\n" counts two.
        for (i = tokenStart; i < cursor; i++) {
            if ('\n' == buffer[i] && !lastWasCarriageReturn) {
                ++lineNumber;
            }
            if ('\r' == buffer[i]) {
                ++lineNumber;
                lastWasCarriageReturn = true;
            } else {
                lastWasCarriageReturn = false;
            }
        }

        // The next match starts where reading stopped; after resetToTokenEnd, that is the end of
        // the previous match.
        tokenStart = cursor;
    }

    private void markTokenEnd() {
        tokenEnd = cursor;
    }

    private void resetToTokenEnd() {
        // Longest match: chars read past the last accepting state are read again for the next
        // token.
        cursor = tokenEnd;
        atLineStart = tokenEnd > tokenStart &&
                ('\r' == buffer[tokenEnd - 1] ||
                        '\n' == buffer[tokenEnd - 1] ||
                        '\u07ec' == buffer[tokenEnd - 1] ||
                        '\u07ed' == buffer[tokenEnd - 1]);
    }

    ParseNode pendingToken;

    private String tokenString() {
        return new String(buffer, tokenStart, tokenLength());
    }

    private String tokenSubstring(int offset, int len) {
        return new String(buffer, tokenStart + offset, len);
    }

    private int tokenLength() {
        return tokenEnd - tokenStart;
    }

    private char[] growBuffer(char[] srcBuf) {
        char[] bigger = new char[2 * srcBuf.length];
        for (int i = 0; i < srcBuf.length; i++) {
            bigger[i] = srcBuf[i];
        }
        return bigger;
    }

    private String[] errorMessages = {
            "Error: Internal error.\n",
            "Error: Unmatched input.\n"
    };

    private void reportError(int errCode, boolean fatal) {

        throw new Error(errorMessages[errCode]);

    }

    private int[] acceptFlags = {
    };

    /**
     * transitionRow maps a state to a row of transitionTable, and that row is indexed by char
     * class.
     */
    private static final short[] transitionRow = ByteCodec.shortMatrixFromString("")[0];

    private static final short[][] transitionTable = ByteCodec.shortMatrixFromString("");

    int currentChar, tokenFlags, currentState, nextState, lastAcceptState;

    boolean atTokenStart;
    int acceptFlag;


    /**
     * Loops over skipped matches and string pieces until a case returns a token. An Error thrown
     * here is turned into an SQLException by nextToken.
     */
    public ParseNode scanToken() throws java.io.IOException {

        tokenFlags = FLAG_DEFAULT;

        currentState = startStates[lexState];
        lastAcceptState = NO_ACTION;
        atTokenStart = true;

        updateLineCount();
        // A start state that already accepts lets an empty match count, with tokenEnd equal to
        // tokenStart.
        acceptFlag = acceptFlags[currentState];

        if (0 != acceptFlag) {
            lastAcceptState = currentState;
            markTokenEnd();
        }

        while (true) {
            // a token starting at the beginning of a line first sees the synthetic char
            if (atTokenStart && atLineStart) {
                currentChar = SYNTHETIC_CHAR;
            } else {
                currentChar = readChar();
            }

            nextState = transitionTable[transitionRow[currentState]][charClassMap[currentChar]];

            // EOF before any char of the token gives token 0. Inside a match, EOF goes through the
            // table like any other char.
            if (EOF_CHAR == currentChar) {

                if (true == atTokenStart) {
                    return makeToken(0);
                }
            }

            if (NO_TRANSITION != nextState) {

                currentState = nextState;
                atTokenStart = false;
                acceptFlag = acceptFlags[currentState];

                if (0 != acceptFlag) {
                    lastAcceptState = currentState;
                    markTokenEnd();
                }

            } else {

                // No accepting state has been reached since the token began, so the text matches
                // no token.
                if (NO_ACTION == lastAcceptState) {

                    throw new Error("Lexical Error: Unmatched Input.");
                }

                tokenFlags = acceptFlags[lastAcceptState];

                // Accepting states that carry this flag lose a trailing line break from the match.
                if (0 != (FLAG_TRIM_TAIL & tokenFlags)) {
                    trimTrailingNewline();
                }

                resetToTokenEnd();


                // Cases that only break produce no token. The loop restarts, and updateLineCount
                // moves tokenStart past the matched text.
                switch (lastAcceptState) {
                    case -25:
                    case -24:
                    case -23:
                    case -22:
                    case -21:
                    case -20:
                    case -19:
                    case -18:
                    case -17:
                    case -16:
                    case -15:
                    case -14:
                    case -13:
                    case -12:
                    case -11:
                    case -10:
                    case -9:
                    case -8:
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 1:
                    case 5:
                        break;

                    case 2:

                        return makeToken(2);

                    case 3:

                        return makeToken(3);

                    case 4:

                        return makeToken(4);

                    case 6:
                        // States 6, 22 and 26 throw a bare Error, which nextToken reports as a
                        // lexical error showing the remaining text.
                        throw new Error();

                    case 7:

                        // Returns token 5 whose value is the number parsed from the matched text,
                        // not the text itself.
                        return makeValueToken(5, ValueConverter.parseIntegralNumber(tokenString()));

                    case 8:
                        // start of a string literal
                        setState(1);
                        // Clears any text left from the previous literal.
                        tokenText.setLength(0);
                        break;

                    case 9:

                        return makeToken(6);

                    case 10:
                        // Raw text inside the literal is kept as written; cases 12 to 20 add
                        // decoded escapes.
                        appendToken(tokenText);
                        break;

                    case 12:
                        tokenText.append('"');
                        break;

                    case 13:
                        tokenText.append('\\');
                        break;

                    case 14:
                        tokenText.append('/');
                        break;

                    case 15:
                        tokenText.append('\b');
                        break;

                    case 16:
                        tokenText.append('\n');
                        break;

                    case 17:
                        tokenText.append('\r');
                        break;

                    case 18:
                        tokenText.append('\t');
                        break;

                    case 19:
                        // hex escape: skip the two leading chars, then four hex digits
                        appendDigitsAsChar(tokenText, buffer, tokenStart + 2, tokenLength() - 2, 16);
                        break;

                    case 20:
                        tokenText.append('\f');
                        break;

                    case 23:

                        return makeValueToken(5, ValueConverter.parseIntegralNumber(tokenString()));

                    case 24:
                        appendToken(tokenText);
                        break;

                    case 11:
                        // end of a string literal
                        setState(0);

                        // The start is tokenEnd minus the decoded length minus 1. For "ab" at
                        // stream offset 0, the closing quote ends at 4, so the token spans 1 to 4.
                        return new ParseNode(6, (long) tokenEnd - tokenText.length() - 1 + this.streamOffset, (long) tokenEnd + this.streamOffset, tokenText.toString());

                    case 22:

                        throw new Error();

                    case 26:

                        throw new Error();

                    default:
                        // Any other accepting state is reported as an internal error.
                        this.reportError(0, false);
                }

                // Starts the next match from the current lexical state, which case 8 may just have
                // changed.
                atTokenStart = true;


                currentState = startStates[lexState];
                nextState = NO_TRANSITION;
                lastAcceptState = NO_ACTION;

                updateLineCount();
                acceptFlag = acceptFlags[currentState];


                if (0 != acceptFlag) {
                    lastAcceptState = currentState;
                    markTokenEnd();
                }
            }
        }
    }

}
