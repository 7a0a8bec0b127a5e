/*
 * Splits JSON text from a Reader into ParseNode tokens with a table-driven, longest-match scanner.
 * scanToken advances a state machine one character at a time, remembers the last accepting state,
 * rewinds to that point and runs its action. Actions either return a token or extend the string
 * being collected and continue scanning. A separate in-string start state is active between the
 * opening action and the closing action of a string literal, and the characters in between are
 * gathered in one shared buffer. setInput must be called before scanning, and nextToken turns
 * scanner errors into SQLExceptions.
 */
package com.dorlafen.resultset;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

public class JsonScanner {

    
     private static final int BUFFER_SIZE = 2048;                /* size of internal buffer */

    private final int TOKEN_NONE = -1;
    private StringBuffer text = new StringBuffer();

    
    private final int STATE_NONE = -1;
    private final int STATE_START = 0;
    private final int STATE_INSTRING = 1;
    private final int STATE_ESCAPE = 2;
    private final int STATE_NUMBER = 4;
     
    /**
     * Both codes lie above every char value: EOF_CODE is fed at the start of a line in place of a
     * real character, and EOF_CODE_ALT is returned by readChar at end of stream.
     */
    private final int EOF_CODE = 0x10000;
    private final int EOF_CODE_ALT = EOF_CODE + 1;
    
    
    private Reader reader;
    /**
     * Stream position of buffer[0]; adding it to a buffer index gives the absolute token offsets
     * stored in each ParseNode.
     */
    private long streamOffset;              /* offset of the buffer in the stream */
    private char buffer[];          /* internal buffer */
    private int cursor;                     /* current scan position in buffer */
    private int limit;                      /* end of the valid data in buffer */
    private int tokenStart;                 /* start of token in buffer */
    private int tokenEnd;                   /* end of a maximal match */

     private int line;                       /* line break count */

     private boolean lastCr = false;
     private int lexState;
     private boolean atLineStart;            /* at beginning of input line */
    
    
     
     
     private final int ZERO_CODE = 0x0;
     private final int ONE_CODE = 0x1;
              
     /**
      * Indexed by lexState: slot 0 is the normal start state and slot 1 the start state used
      * inside a string literal.
      */
     private final int[] startStates = 
     {
        this.STATE_START,
       15
     };
    
 
     
 private String[] errorMessages = {
         "Error: Internal error.\n",
         "Error: Unmatched input.\n",
          }; 

    
    
   private int[] tokenFlags = {
           };
   
   
    private static final short[] TRANSITION_TABLE = LexerTables.TRANSITION_TABLE;

    private static final short[] ACCEPT_STATE_TABLE =
        ByteCodec.shortMatrixFromString(
        "")[0];
        
    private static final short[][] CHAR_CLASS_TABLE = LexerTables.CHAR_CLASS_TABLE;

    
    /**
     * Scanner failures arrive as java.lang.Error and read failures as IOException. Both are
     * rethrown as SQLException with a 1-based line number. The Error message also includes the
     * unread text from the last match end to the buffer limit.
     */
    public ParseNode nextToken() throws SQLException {
      try {
          return scanToken();
      } catch (Error e) {
          throw SqlErrors.createSqlException("Lexical error: " +
              new String(buffer, tokenEnd, limit - tokenEnd) +
              " at line " + (line + 1), 270336);
      } catch (IOException e) {
          throw SqlErrors.createSqlException("Lexical error: " + e + " at line " +
              (line + 1), 270336);
      }
  }
    
    
     int code;        /* current character code */
     int flags;       /* dynamic flags */
     int state;
     int nextState;
     int lastAccept;
     boolean startOfToken;
     int tokenInfo;
     ParseNode tokenSink;


 /* allocate internal buffer */

 protected JsonScanner() {
     this.buffer = new char[BUFFER_SIZE];
 }
/* Stream setter for the JsonScanner */

 public void setInput(Reader r) {
     this.reader = r;
     streamOffset = 0;
     limit = 0;
     cursor = 0;
     tokenStart = tokenEnd = 0;
     line = 0;
     atLineStart = true;
     lexState = 0;
 }
 
 private boolean inDecimal = false;
    
    /**
     * Literals shorter than 18 characters become a Double, while longer ones become a BigDecimal,
     * which keeps every digit; for example "3.14" yields a Double.
     */
    private static final Number parseNumber(String val)
    {
        Number n;
        if(val.length() < 18)
        {
            n = new Double(val);
        }
        else
        {
            n = new BigDecimal(val);
        }
        return n;
    }
    
     private static final Number parseBigDecimal(String s)
    {
        return new java.math.BigDecimal(s);
    }

    private void setLexState(int state) {
        lexState = state;
    }

    /**
     * Returns the next character, refilling as needed. Before reading, the current token is moved
     * to the front of the buffer so its text stays contiguous, and streamOffset grows by the
     * shifted amount. The buffer is doubled only when the token alone fills it.
     */
    private int readChar() throws IOException {
        if (cursor < limit) return buffer[cursor++];
        if (0 != tokenStart) {
            streamOffset += tokenStart;
            int i = tokenStart;
            int j = 0;
            while (i < limit) buffer[j++] = buffer[i++];
            tokenEnd -= tokenStart;
            tokenStart = 0;
            cursor = limit = j;
            int read = reader.read(buffer, limit, buffer.length - limit);
            if (-1 == read) return EOF_CODE_ALT;
            limit += read;
        }
        // A read may return fewer characters than requested, so reading repeats until at least one
        // new character is available or the stream ends.
        while (cursor >= limit) {
            if (cursor >= buffer.length) buffer = doubleBuffer(buffer);
            int read = reader.read(buffer, limit, buffer.length - limit);
            if (-1 == read) return EOF_CODE_ALT;
            limit += read;
        }
        return buffer[cursor++];
    }

    /**
     * Drops one trailing LF and then one trailing CR from the match, so "x\r\n" becomes "x".
     */
    private void trimTrailingNewline() {
        if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1]) --tokenEnd;
        if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1]) --tokenEnd;
    }

    /**
     * Counts line breaks in the text consumed since tokenStart, treating CR, LF and CR LF each as
     * one break. lastCr carries across calls so a CR LF pair split between tokens is still counted
     * once. It then starts the next token at the cursor.
     */
    private void updateLineNumber() {
        for (int i = tokenStart; i < cursor; ++i) {
            if ('\n' == buffer[i] && !lastCr) line++;
            if ('\r' == buffer[i]) {
                ++line;
                lastCr = true;
            } else {
                lastCr = false;
            }
        }
        tokenStart = cursor;
    }

    private void markTokenEnd() {
        tokenEnd = cursor;
    }

    /**
     * Gives back any characters read past the longest match. The next token is marked as starting
     * a line when this match ended in CR, LF or either of two further characters.
     */
    private void resetToTokenEnd() {
        cursor = tokenEnd;
        atLineStart = tokenEnd > tokenStart &&
            ('\r' == buffer[tokenEnd - 1] || '\n' == buffer[tokenEnd - 1] ||
            '\u07ec' == buffer[tokenEnd - 1] || '\u07ed' == buffer[tokenEnd - 1]);
    }

    private String getMatchedText() {
        return new String(buffer, tokenStart, getMatchLength());
    }

    private String getTextAt(int pos, int len) {
        return new String(buffer, tokenStart + pos, len);
    }

    private int getMatchLength() {
        return tokenEnd - tokenStart;
    }

    private void appendMatchedText(StringBuffer textBuffer) {
        textBuffer.append(buffer, tokenStart, tokenEnd - tokenStart);
    }

    /**
     * Offsets are absolute stream positions, so they stay correct after readChar compacts the
     * buffer.
     */
    private ParseNode makeToken(int code) {
        return new ParseNode(code, streamOffset + tokenStart,
            streamOffset + tokenEnd, getMatchedText());
    }

    private ParseNode makeTokenWithValue(int code, Object value) {
        return new ParseNode(code, streamOffset + tokenStart,
            streamOffset + tokenEnd, value);
    }

    private char[] doubleBuffer(char[] buffer) {
        char[] newBuffer = new char[2 * buffer.length];
        for (int i = 0; i < buffer.length; ++i) newBuffer[i] = buffer[i];
        return newBuffer;
    }

    /**
     * Builds one value from matchLength digits in the given base, so base 16 and digits "41" give
     * 0x41. The value is appended as a single char, keeping only its low 16 bits.
     */
    private static void appendCodePoint(StringBuffer textBuffer, 
        char[] buffer, int tokenStart, int matchLength, int base) {

        int codePoint = 0;
        for (int i = 0; i < matchLength; ++i) {
            codePoint = base * codePoint +
                Character.digit(buffer[tokenStart + i], base);
        }

        textBuffer.append((char)codePoint);
    }

    /**
     * Always throws; nextToken converts the Error into an SQLException.
     */
    private void reportError(int errorCode, boolean doShift) {
        throw new Error(errorMessages[errorCode]);
    }

    /**
     * Runs until an action returns a token. The start state comes from lexState, and each
     * accepting state records its position as the current longest match. When no transition
     * exists, the scanner rewinds to that match and dispatches on the accepting state.
     */
    public ParseNode scanToken() throws IOException {
        flags = NO_FLAG | 0x4;
        state = startStates[lexState];
        lastAccept = -1;

        startOfToken = true;
        updateLineNumber();

        tokenInfo = tokenFlags[state];
        if (0 != tokenInfo) {
            lastAccept = state;
            markTokenEnd();
        }

        for (;;) {

            // At the first step of a token on a fresh line, the line-start code is fed through the
            // tables instead of a character read from input.
            if (startOfToken && atLineStart) {
                code = EOF_CODE;
            } else {
                code = readChar();
            }

            nextState =
                CHAR_CLASS_TABLE[ACCEPT_STATE_TABLE[state]][TRANSITION_TABLE[code]];

            // End of stream before any character of a new token produces a token with code 0.
            if (EOF_CODE_ALT == code && true == startOfToken) {
                return makeToken(0);
            }

            if (-1 != nextState) {
                state = nextState;
                startOfToken = false;

                tokenInfo = tokenFlags[state];
                if (0 != tokenInfo) {
                    lastAccept = state;
                    markTokenEnd();
                }

                continue;
            }

            // Without any accepting state since the token began there is nothing to rewind to, so
            // the input cannot be matched.
            if (-1 == lastAccept) {

               
                throw new Error("Lexical Error: Unmatched Input.");

               
            }

            flags = tokenFlags[lastAccept];
            // Accepting states whose flags carry the value 2 lose a trailing line break from their
            // match.
            if (0 != (STATE_ESCAPE & flags)) {
                trimTrailingNewline();
            }

            // The rewind must come before the switch, because the actions read the match through
            // tokenStart and tokenEnd.
            resetToTokenEnd();

            switch (lastAccept) {
                case -33: case -32: case -31: case -30: case -29:
                case -28: case -27: case -26: case -25: case -24:
                case -23: case -22: case -21: case -20: case -19:
                case -18: case -17: case -16: case -15: case -14:
                case -13: case -12: case -11: case -10: case -9:
                case -8: case -7: case -6: case -5: case -4:
                case -3: case -2: case -1:
                    break;

                
    case 13:
    {
        return makeToken( 6 );
    }
    case 12:
    {
        return makeToken( 7 );
    }
    case 11:
    {
        return makeToken( 5 );
    }
    case 4:
    {
        return makeToken( 4 );
    }
    case 3:
    {
        return makeToken( 3 );
    }
    
    case 2:
    {
        return makeToken( 2 );
    }

    
    case 14:
    {
        // Number literals become code 9 carrying a BigDecimal or the result of parseNumber, and
        // integral literals become code 8.
        return makeTokenWithValue( 9, parseBigDecimal(getMatchedText()) );
    }
    case 10:
    {
        return makeTokenWithValue( 9, parseNumber(getMatchedText()) );
    }
    case 9:
    {
        return makeTokenWithValue( 9, parseBigDecimal(getMatchedText()) );
    }
    case 28:
    {
        return makeTokenWithValue( 8, ValueConverter.parseIntegralNumber(getMatchedText()));
    }
    case 7:
    {
        return makeTokenWithValue( 8, ValueConverter.parseIntegralNumber(getMatchedText()));
    }
    
    case 24:
    {
         // A numeric escape contributes one char, built in base 16 from the match without its
         // first two and last two characters.
         appendCodePoint( text, buffer, tokenStart + 2, getMatchLength() - 4,16 );
    }
    break;
    case 25:
{
text.append('\014');
}
break;
    case 20:
{
text.append('\t');
}
break;
    case 21:
{
text.append('\r');
}
break;
    case 22:
{
text.append('\n');
}
break;
    case 23:
{
text.append('\010');
}
break;
    case 17:
{
text.append('"');
}
break;
    case 19:
{
text.append('/');
}
break;
    case 18:
{
text.append('\\');
}
break;

    // Opening a string switches to the in-string start state and clears the shared text buffer so
    // the escape and text actions below build only this literal.
    case 8:
    {
        setLexState(STATE_INSTRING);
        text.setLength(0);
    }break;
    
    case 16:
    {
        setLexState(STATE_START);
        // The string token's start offset is computed back from tokenEnd using the collected text
        // length plus one, and its value is the collected text. The state switch back to normal
        // must happen before returning so the next call starts outside the string.
        return new ParseNode(10, streamOffset + tokenEnd - text.length() - 1, streamOffset + tokenEnd, text.toString());
    }
    case 6:
{
    break;
}
case 1:
{
    break;
}
case 5:
{
    throw new Error();
}
case 27:
{
    throw new Error();
}
case 33:
{
    throw new Error();
}
case 37:
{
    throw new Error();
}
case 31:
{
    throw new Error();
}
case 35:
{
    throw new Error();
}
case 15:
{
    appendMatchedText(text);
}
break;
case 29:
{
    appendMatchedText(text);
}
break;
default:
{
    reportError(ZERO_CODE, false);
}
break;
            }

            // A non-returning action continues scanning from the current start state; the consumed
            // text counts toward line numbers and the next token begins at the cursor.
            startOfToken = true;
            state = startStates[lexState];
            nextState = -1;
            lastAccept = -1;
            updateLineNumber();
            tokenInfo = tokenFlags[state];
            if (0 != tokenInfo) {
                lastAccept = state;
                markTokenEnd();
            }
        }
    }
            
              
   
    static final int ACCEPT_FLAG = 0x0001;
    static final int NO_FLAG = 0x0000;
    }
