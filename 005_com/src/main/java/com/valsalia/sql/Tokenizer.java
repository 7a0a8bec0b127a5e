package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CharStream;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;
import com.valsalia.xml.parse.Resource;
import java.math.BigDecimal;
import java.sql.SQLException;

public class Tokenizer {

  // The initial token buffer size.
  private static final int BUFFER_SIZE = 4096;

  // The state number for an invalid state.
  private final int INVALID = -1;
  private final int INVALID_POS = -1;
  private final int ZERO = 0;

  // The flags for the lexical states.
  private final int FLAG_A = 0x01;
  private final int FLAG_B = 0x02; // End-of-line contexts

  private final int FLAG_C = 0x04; // start of token

  // The character code used to denote start-of-line.
  private final int CHAR_MAX_ALT = 65536;

  // The character code used internally to denote end-of-file.
  private final int EOF_TOKEN = 65537;
  private CharBuilder commentBuf = new CharBuilder();
  private CharBuilder stringBuf = new CharBuilder();
  Dialect dialect = null;

  // The character source.
  private CharStream reader;

  private int cursor; // The next position to be read.
  private int limit; // The end of the characters read into the buffer.

  private int tokenBegin; // The start of the current token.
  private int tokenEnd; // The end of the current token.

  private char[] buffer;

  private int lineNumber;
  private boolean atLineStart;
  private int lexState;

  private boolean eof = false;

  // Lexical states
  static final int LEX_INITIAL = 1;
  static final int LEX_NORMAL = 0;
  static final int LEX_IN_STRING = 2;
  static final int LEX_BLOCK_COMMENT = 3;

  // Maps from the lexical state to a DFA state from which to resume scanning.
  private final int[] lexStateStart = { 0, /* normal */
  20, /* string */
  31, /* line comment */
  33, /* block comment */
  };

  private long streamOffset;
  private boolean afterCr = false;

  private final int KIND_NONE = 0;
  private final int KIND_PLAIN = 1;

  // The error messages.
  private String[] errorMessages = {
      "Error: Internal error.\n",
      "Error: Unmatched input.\n",
  };

  // Accept flags per DFA state.
  private int[] stateFlags = {};

  // Transition lookup:
  // transitionTable[stateRows[state]][charClassMap[charCode]].
  private static final short[] charClassMap = LexTables.charClasses;

  private static final short[] stateRows = ByteCodec
      .shortMatrixFromString("")[0]; // state row mapping

  private static final short[][] transitionTable = LexTables.transitions;

  // Variables for exchange info amongst the various functions in the code
  // fragments.
  int charCode;
  int flags;
  int state;
  int nextState;
  int lastAcceptState;
  boolean atStart;
  int acceptFlag;
  ParseNode pendingToken;

  private static final Number parseNumber(final String token) {
    Number result = null;

    {
      if (token.length() < 18) {
        result = new Double(token);
      }

      else {
        result = new BigDecimal(token);
      }
    }

    return result;
  }

  private static final Number parseDecimal(final String token) {
    return new BigDecimal(token);
  }

  private void appendToken(final CharBuilder char_string) {
    char_string.appendCharRange(buffer, tokenBegin, tokenEnd - tokenBegin);
  }

  /**
   * Makes a token with the given tag.
   */
  private ParseNode makeToken(int tag) {
    return new ParseNode(tag);
  }

  /**
   * Makes a token carrying the text of the current token.
   */
  private ParseNode makeTextToken(int tag, int lexCode) {
    return new ParseNode(tag, streamOffset + tokenBegin, streamOffset
        + tokenEnd, getTokenText(), lexCode);
  }

  /**
   * Makes a token with the given id and value.
   */
  private ParseNode makeValueToken(int tag, Object value) {
    return new ParseNode(tag, streamOffset + tokenBegin, streamOffset
        + tokenEnd, value);
  }

  /**
   * Makes a token with the given id, value and lex code.
   */
  private ParseNode makeTokenWithValue(int tag, Object value, int lexCode) {
    return new ParseNode(tag, streamOffset + tokenBegin, streamOffset
        + tokenEnd, value, lexCode);
  }

  private static void appendCharCode(final CharBuilder appendTo,
      final char[] src, final int offset, final int length, final int radix) {
    int charCode = 0;

    for (int i = 0; i < length; ++i) {
      charCode = (charCode * radix)
          + Character.digit(src[offset + i], radix);
    }

    appendTo.appendChar((char) charCode);
  }

  // -------------------------interface-------------------------

  /**
   * Returns the next token; scanner errors are reported as SQLExceptions.
   */
  public ParseNode nextToken() throws SQLException {
    ParseNode tk = null;

    try {
      tk = scan();

      return tk;
    }

    catch (Error e) {
      throw SqlErrors.createSqlException("Lexical error: "
          + new String(buffer, tokenEnd, this.limit - tokenEnd)
          + " at line " + (lineNumber + 1),
          270336);
    }
  }

  /**
   * Starts reading from the given resource, opening it first if needed.
   */
  public void setInput(Resource input) throws SQLException {
    if (!input.isOpen()) {
      input.openWith(false, this.dialect.store);
    }

    stringBuf.clear();

    reader = null;

    reset(input.getResult());
  }

  /**
   * Starts reading from the given character source.
   */
  public void setReader(CharStream reader) throws SQLException {
    stringBuf.clear();

    this.reader = null;

    reset(reader);
  }

  public Tokenizer(final Dialect dialect) {
    this(); // 调用默认的构造函数
    this.dialect = dialect;
  }

  protected Tokenizer() {
    this.buffer = new char[BUFFER_SIZE];
  }

  /**
   * Resets the tokenizer to a fresh start at the given input stream.
   * 
   * @param new_f_io_in The input stream to read characters from.
   */
  public void reset(final CharStream new_f_io_in) {
    // Reset the input source.
    this.reader = new_f_io_in;

    // Reset the input buffers.
    // Make sure all variables that guard input & output are in a clean
    // state.
    this.streamOffset = 0;
    this.limit = 0;
    this.cursor = 0;
    this.tokenBegin = 0;
    this.tokenEnd = 0;
    this.lineNumber = 0;
    this.atLineStart = true;
    this.lexState = LEX_NORMAL;
  }

  /**
   * Sets the current lexical state.
   * 
   * @param yy_lexstate The state to change to.
   */
  private void setLexState(final int yy_lexstate) {
    this.lexState = yy_lexstate;
  }

  /**
   * Fetches the next character and increments the input position. If the end of
   * input has been reached, the special `end-of-file' character {@code
   * EOF_TOKEN} is returned.
   */
  private int readChar() throws SQLException {
    if (this.cursor < this.limit) {
      return this.buffer[this.cursor++];
    }

    // Move the current token back to the beginning of the buffer.
    if (ZERO != this.tokenBegin) {
      this.streamOffset += this.tokenBegin;

      int dst = 0;
      for (int p = tokenBegin; p < limit;) {
        this.buffer[dst++] = this.buffer[p++];
      }

      this.tokenEnd -= this.tokenBegin;
      this.tokenBegin = 0;

      // Continue reading right after the moved characters.
      this.limit = dst;
      this.cursor = dst;

      // Read up the rest of the buffer if we can.
      int reads = this.reader.readChars(this.buffer, this.limit,
          this.buffer.length - this.limit);
      if (INVALID == reads) {
        return EOF_TOKEN;
      }

      this.limit += reads;
    }

    // Double the buffer when it is full.
    while (this.cursor >= this.limit) {
      if (this.cursor >= this.buffer.length) {
        buffer = growBuffer(buffer);
      }

      int reads = this.reader.readChars(this.buffer, this.limit,
          this.buffer.length - this.limit);
      if (INVALID == reads) {
        return EOF_TOKEN;
      }

      this.limit += reads;
    }

    return this.buffer[this.cursor++];
  }

  /**
   * Removes a trailing newline from the current token.
   */
  private void trimTrailingNewline() {
    if (tokenEnd > tokenBegin && '\n' == buffer[tokenEnd - 1]) {
      --tokenEnd;
    }

    if (tokenEnd > tokenBegin && '\r' == buffer[tokenEnd - 1]) {
      --tokenEnd;
    }
  }

  /**
   * Updates the line number count and position for the beginning of a new token.
   */
  private void updateLineCount() {
    for (int linePos = tokenBegin; linePos < cursor; linePos++) {
      if ('\n' == buffer[linePos] && !afterCr) {
        ++lineNumber;
      }

      if ('\r' == buffer[linePos]) {
        ++lineNumber;
        afterCr = true;
      }

      else {
        afterCr = false;
      }
    }

    tokenBegin = cursor;
  }

  /**
   * Saves the current input position as the end of the current token.
   */
  private void markTokenEnd() {
    tokenEnd = cursor;
  }

  /**
   * Moves the current input position back to the last marked token end.
   */
  private void resetToTokenEnd() {
    cursor = tokenEnd;

    atLineStart = ((tokenEnd > tokenBegin) && ('\r' == buffer[tokenEnd - 1]
        || '\n' == buffer[tokenEnd - 1]
        || '\u07ec' == buffer[tokenEnd - 1] || '\u07ed' == buffer[tokenEnd
        - 1]));
  }

  /**
   * Returns the text of the current token.
   */
  private String getTokenText() {
    return new String(buffer, tokenBegin, getTokenLength());
  }

  /**
   * Returns the text of the substring within the current token at the given
   * offset and length.
   */
  private String getTextAt(int offset, int length) {
    return new String(buffer, tokenBegin + offset, length);
  }

  /**
   * Returns the length of the current token.
   */
  private int getTokenLength() {
    return tokenEnd - tokenBegin;
  }

  /**
   * Grows the token buffer to twice the current size.
   */
  private char[] growBuffer(char[] old_buf) {
    char[] new_buf = new char[2 * old_buf.length];

    // Copy
    for (int i = 0; i < old_buf.length; ++i) {
      new_buf[i] = old_buf[i];
    }

    // Return
    return new_buf;
  }

  /**
   * Throws an Error with the given message.
   */
  private void throwError(int errno, boolean fatal) {
    throw new Error(errorMessages[errno]);
  }

  /**
   * Returns the next token, reading new input if necessary.
   */
  public ParseNode scan() throws SQLException {
    {
      // Set up to read the next token.
      this.flags = FLAG_C; // start-of-token
      this.state = lexStateStart[this.lexState];
      this.lastAcceptState = INVALID;
      this.atStart = true;

      // Update the line counts.
      this.updateLineCount();

      // Update the accept flags.
      this.acceptFlag = stateFlags[this.state];
      if (ZERO != this.acceptFlag) {
        this.lastAcceptState = this.state;
        this.markTokenEnd();
      }

      // Get the next token.
      for (;;) {
        // Get the next character of input.
        // (Check for beginning-of-line text only for the first
        // iteration).
        if (this.atStart && this.atLineStart) {
          this.charCode = CHAR_MAX_ALT;
        }

        else {
          this.charCode = readChar();
        }

        // Get the next state.
        this.nextState = transitionTable[stateRows[this.state]][charClassMap[this.charCode]];

        // End of input at the start of a token.
        if ((EOF_TOKEN == this.charCode) && (true == this.atStart)) {
          return this.makeToken(0);
        }

        else if (INVALID != this.nextState) {
          this.state = this.nextState;
          this.atStart = false;

          // Update the accept flags.
          this.acceptFlag = this.stateFlags[this.state];
          if (ZERO != this.acceptFlag) {
            this.lastAcceptState = this.state;
            this.markTokenEnd();
          }
        }

        else {
          if (INVALID == this.lastAcceptState) {
            throw new Error("Lexical Error: Unmatched Input.");
          }

          this.flags = this.stateFlags[this.lastAcceptState];

          // Trim a trailing newline when the accept flags ask for it.
          if (ZERO != (FLAG_B & this.flags)) {
            this.trimTrailingNewline();
          }

          // Reset back to end-of-token.
          this.resetToTokenEnd();

          // Return action tokens.
          if (this.lastAcceptState < 67) {
            switch (this.lastAcceptState / 20) {
            case 0:
              pendingToken = this.actionTokens1();
              break;
            case 1:
              pendingToken = this.actionTokens2();
              break;
            case 2:
              pendingToken = this.actionTokens3();
              break;
            case 3:
              pendingToken = this.actionTokens4();
              break;
            }

            if (pendingToken != null) {
              return pendingToken;
            }
          }

          else {
            this.throwError(0, false);
          }

          // Re-initialize for the next token.
          this.atStart = true;
          this.state = lexStateStart[this.lexState];
          this.nextState = INVALID;
          this.lastAcceptState = INVALID;
          this.updateLineCount();
          this.acceptFlag = this.stateFlags[this.state];
          if (ZERO != this.acceptFlag) {
            this.lastAcceptState = this.state;
            this.markTokenEnd();
          }
        }
      }
    }
  }

  // -------------------------actions-------------------------

  /**
   * Runs the action of an accept state below 20.
   */
  private ParseNode actionTokens1() throws SQLException {
    switch (lastAcceptState) {
      case 2:
        return makeTokenWithValue(2, reader, 33);

      case 3:
        return makeTextToken(3, 33);

      case 4:
        return makeTokenWithValue(2, reader, 31);

      case 5:
        return makeTextToken(3, 31);

      case 6:
        return makeToken(4);

      case 7:
        return makeToken(5);

      case 10:
        return makeValueToken(6,
            ValueConverter.parseIntegralNumber(getTokenText()));

      case 11:
        // a string literal is starting
        setLexState(LEX_INITIAL);
        stringBuf.setLength(0);
        break;
      case 12:
        // a single-line comment
        setLexState(LEX_IN_STRING);
        commentBuf.setLength(0);
        break;
      case 13:
        // a block-comment
        setLexState(LEX_BLOCK_COMMENT);
        commentBuf.setLength(0);
        break;

      case 14:
        return makeValueToken(6,
            this.parseDecimal(getTokenText()));

      case 15:
        return makeValueToken(6,
            this.parseNumber(getTokenText()));

      case 16:
        return makeValueToken(6, Boolean.TRUE);

      case 17:
        return makeToken(6);

      case 18:
        return makeValueToken(6, Boolean.FALSE);

      case 19:
        return makeValueToken(6,
            this.parseDecimal(getTokenText()));
      case 8:
        throw com.dorlafen.global.SqlErrors.createSqlException(
            "Unexpected character encountered (lex state "
                + lexState + "): '" + getTokenText() + "'",
            270336);
      default:
        break;
      }
    return null;
  }

  /**
   * Runs the action of an accept state from 20 to 39.
   */
  private ParseNode actionTokens2() throws SQLException {
    switch (lastAcceptState) {

      case 20:
        // a raw chunk of string text
        appendToken(stringBuf);
        break;

      case 21:
        // the end of a string literal
        setLexState(LEX_NORMAL);
        return new ParseNode(6, streamOffset + tokenEnd - 1
            - stringBuf.length(), streamOffset + tokenEnd, stringBuf
            .toString(), 14);

      case 22:
        // an escaped two character sequence
        stringBuf.appendChar('\t');
        break;

      case 23:
        stringBuf.appendChar('\r');
        break;

      case 24:
        stringBuf.appendChar('\n');
        break;

      case 25:
        stringBuf.appendChar('\"');
        break;

      case 26:
        stringBuf.appendChar('/');
        break;

      case 27:
        stringBuf.appendChar('\f');
        break;

      case 28:
        stringBuf.appendChar('\\');
        break;

      case 29:
        stringBuf.appendChar('\b');
        break;

      case 30:
        // a hexadecimal character escape
        appendCharCode(stringBuf, buffer, tokenBegin + 2, this
            .getTokenLength() - 2, 16);
        break;

      case 31:
        // everything in a comment
        appendToken(commentBuf);
        break;

      case 32:
        // the end of a single-line comment
        setLexState(LEX_NORMAL);
        commentBuf.insertString(0, "//");

        return makeValueToken(7, commentBuf.toString());

      case 33:
        // everything in a block-comment
        appendToken(commentBuf);
        break;

      case 34:
        // the end of a block comment
        setLexState(LEX_NORMAL);
        commentBuf.insertString(0, "/*");
        commentBuf.appendString("*/");

        return this.makeValueToken(7, commentBuf
            .toString());

      case 36:
        _fail1();
        break;

      case 37:
        return this.makeValueToken(6,
            ValueConverter.parseIntegralNumber(getTokenText()));

      case 38:
        appendToken(stringBuf);
        break;
      case 39:
        appendToken(commentBuf);
        break;
      }
    return null;
  }

  private void _fail1() throws SQLException {
    throw SqlErrors.createSqlException(
        "Unexpected character encountered (lex state " + lexState
            + "): '" + getTokenText() + "'",
        270336);
  }

  /**
   * Runs the action of an accept state from 40 to 59.
   */
  private ParseNode actionTokens3() throws SQLException {
    switch (lastAcceptState) {

      case 40:
        // the end of a single-line comment
        setLexState(LEX_NORMAL);
        commentBuf.insertString(0, "//");

        return makeValueToken(7, commentBuf.toString());

      case 41:
        // everything in a comment
        appendToken(commentBuf);
        break;

      case 43:
        _fail1();
        break;

      case 44:
        // everything in a block-comment
        appendToken(commentBuf);
        break;

      case 46:
        _fail1();
        break;

      case 48:
        _fail1();
        break;

      case 50:
        _fail1();
        break;

      case 52:
        _fail1();
        break;

      case 54:
        _fail1();
        break;

      case 56:
        _fail1();
        break;

      }
    return null;
  }

  private ParseNode actionTokens4() throws SQLException {
    // accept states from 60 on have no action
    int acceptState = lastAcceptState;
    return null;
  }
}
