/*
 * Splits a character stream into JSON tokens returned as ParseNode objects, using a table-driven
 * automaton. scanToken follows the transition tables and remembers the last accepting state and
 * where it ended. On a dead end it rewinds to that point and acts on the state: it returns a
 * token, skips the text and starts over, or for strings switches to a second mode that builds the
 * decoded text in textBuffer until the closing state returns it. readChar refills, compacts and
 * grows the buffer while bufferOffset keeps token positions absolute. setInput must be called
 * before scanning, and nextToken turns lexer failures into SQLExceptions.
 */
package com.dorlafen.parser2;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

public class JsonTokenizer {
	static final int MODE_NONE = 0;
	static final int MODE_DEFAULT = 1;
	private final int NO_STATE = -1;
	private final int NO_TOKEN = -1;

	private final int START_STATE = 0;

	private final int FLAG_RETURN = 1;
	private final int FLAG_RETRACT = 2;
	private final int FLAG_SKIP = 4;

	/**
	 * Synthetic value beyond the char range, fed at a token start that follows a line break;
	 * EOF_MARK is what readChar returns at end of input.
	 */
	private final int EOF_CHAR = 65536;
	private final int EOF_MARK = 65537;

	private final int MODE_PLAIN = 0;
	private final int MODE_ALT = 1;

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Decoded text of the string being scanned; cleared when a string opens.
	 */
	private StringBuffer textBuffer = new StringBuffer();

	private Reader input;

	private char[] buffer;

	private int readPos;
	private int bufferEnd;
	/**
	 * tokenStart and tokenEnd are buffer indices of the current match; readPos may run past
	 * tokenEnd while the automaton looks ahead.
	 */
	private int tokenStart;
	private int tokenEnd;

	/**
	 * True after setInput and whenever the last token ended with a line break character.
	 */
	private boolean atLineBreak;

	boolean atStart;
	/**
	 * Stream position of buffer[0], added to buffer indices so token positions stay valid after
	 * compaction.
	 */
	private long bufferOffset;
	private boolean closed = false;

	private int lexState;

	/**
	 * Maps lexState to its start state: MODE_NONE starts at 0, MODE_DEFAULT at 15.
	 */
	private final int[] lexStateMap = { 0, 15, };

	private int[] stateFlags = {};

	private static final short[] charClassMap = LexerTables.CHAR_CLASS;
	private static final short[] stateClassMap = ByteCodec.unpack("")[0];
	private static final short[][] transitionTable = LexerTables.TRANSITIONS;

	/**
	 * Texts shorter than 18 characters become a Double and longer ones a BigDecimal, since a
	 * double holds only about 15 to 17 significant digits; "12.5" gives the Double 12.5.
	 */
	private static final Number parseNumber(String text) {
		if (text.length() < 18)
			return new Double(text);
		else
			return new BigDecimal(text);
	}

	private static final Number parseBigDecimal(String text) {
		return new BigDecimal(text);
	}

	private void appendToken(StringBuffer strbuf) {
		strbuf.append(buffer, tokenStart, tokenEnd - tokenStart);
	}

	private ParseNode newToken(int tokenType) {
		return new ParseNode(tokenType, bufferOffset + tokenStart, bufferOffset
				+ tokenEnd, getTokenText());
	}

	private ParseNode newTokenWithValue(int tokenType, Object tokenValue) {
		return new ParseNode(tokenType, bufferOffset + tokenStart, bufferOffset
				+ tokenEnd, tokenValue);
	}

	/**
	 * Accumulates the digits in the given radix and appends one char, whose cast keeps only the
	 * low 16 bits; the digits 0041 in radix 16 give 65, which is 'A'.
	 */
	private static void appendHexChar(StringBuffer strbuf, char[] buffer,
			int start, int length, int radix) {
		int codePoint = 0;
		for (int i = 0; i < length; i++) {
			codePoint = codePoint * radix
					+ Character.digit(buffer[start + i], radix);
		}
		strbuf.append((char) codePoint);
	}

	/**
	 * The lexer reports unmatched input by throwing Error; this turns it into an SQLException
	 * quoting the buffered text after the last token, and wraps read failures the same way.
	 */
	public ParseNode nextToken() throws SQLException {
		try {
			return scanToken();
		} catch (Error e) {
			throw SqlErrors.create("Lexical error: "
					+ new String(buffer, tokenEnd, bufferEnd - tokenEnd),
					270336);
		} catch (IOException e) {
			throw SqlErrors.create("Lexical error: "
					+ e, 270336);
		}
	}

	private String[] errorMessages = { "Error: Internal error.\n",
			"Error: Unmatched input.\n" };

	protected JsonTokenizer() {
		buffer = new char[BUFFER_SIZE];
	}

	/**
	 * Resets all positions for the new reader and returns to MODE_NONE; textBuffer is cleared only
	 * when a string opens.
	 */
	public void setInput(Reader input) {
		this.input = input;
		this.bufferOffset = 0;
		this.bufferEnd = 0;
		this.readPos = 0;
		this.tokenStart = 0;
		this.tokenEnd = 0;
		this.atLineBreak = true;
		this.lexState = MODE_NONE;
	}

	private void setLexState(int state) {
		this.lexState = state;
	}

	private int readChar() throws IOException {
		if (readPos < bufferEnd)
			return buffer[readPos++];

		// When the buffer is used up and the current token does not start at 0, the characters
		// from tokenStart on move to the front, bufferOffset grows by the shift so absolute
		// positions are unchanged, and more input fills the freed space.
		if (0 != tokenStart) {
			bufferOffset += this.tokenStart;
			int src = this.tokenStart;
			int dst = 0;
			while (src < this.bufferEnd) {
				buffer[dst] = buffer[src];
				src++;
				dst++;
			}

			this.tokenEnd -= this.tokenStart;
			this.tokenStart = 0;
			this.bufferEnd = dst;
			this.readPos = dst;

			int read = input.read(this.buffer, this.bufferEnd, this.buffer.length
					- this.bufferEnd);

			if (-1 == read)
				return EOF_MARK;

			this.bufferEnd += read;
		}

		// Reached with tokenStart at 0 or after a refill that read nothing; a buffer filled
		// entirely by one token is doubled before reading.
		while (this.readPos >= this.bufferEnd) {
			if (this.readPos >= this.buffer.length)
				this.buffer = expandBuffer(this.buffer);

			int read = input.read(this.buffer, this.bufferEnd, this.buffer.length
					- this.bufferEnd);

			if (-1 == read)
				return EOF_MARK;

			this.bufferEnd += read;
		}

		return buffer[readPos++];
	}

	/**
	 * Drops one trailing "\n" and then one "\r", so a "\r\n" ending goes entirely, never past
	 * tokenStart.
	 */
	private void trimNewline() {
		if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1])
			tokenEnd--;
		if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1])
			tokenEnd--;
	}

	private void markTokenStart() {
		tokenStart = readPos;
	}

	private void markTokenEnd() {
		tokenEnd = readPos;
	}

	/**
	 * Moving back to the end of the longest accepted match makes characters read beyond it
	 * available again for the next token, and the final character decides whether the next start
	 * counts as after a line break.
	 */
	private void rewindToTokenEnd() {
		readPos = tokenEnd;
		atLineBreak = tokenEnd > tokenStart
				&& ('\r' == buffer[tokenEnd - 1]
						|| '\n' == buffer[tokenEnd - 1]
						|| '\u07ec' == buffer[tokenEnd - 1] || '\u07ed' == buffer[tokenEnd - 1]);
	}

	private String getTokenText() {
		return new String(buffer, tokenStart, getTokenLength());
	}

	private String getTextAt(int start, int length) {
		return new String(buffer, tokenStart + start, length);
	}

	private int getTokenLength() {
		return tokenEnd - tokenStart;
	}

	/**
	 * Doubles capacity and copies the old contents, e.g. 4096 to 8192 characters.
	 */
	private char[] expandBuffer(char[] oldBuffer) {
		char[] newBuffer = new char[2 * oldBuffer.length];
		for (int i = 0; i < oldBuffer.length; i++) {
			newBuffer[i] = oldBuffer[i];
		}
		return newBuffer;
	}


	private void throwLexError(int errorNo, boolean doEof) {
		throw new Error(errorMessages[errorNo]);
	}

	int currentChar;
	int tokenFlags;
	int currentState;
	int nextState;
	int lastAcceptState;
	int acceptFlags;
	ParseNode lastToken;

	/**
	 * Longest-match loop: each pass of prepareNewToken starts at the mode's start state and reads
	 * until no transition exists. Cases ending in break discard the match and begin a new one at
	 * the current position, which is how skipped text and the pieces of a string are consumed;
	 * return ends the call with a token. Input ending at a token start yields a token of type 0.
	 */
	public ParseNode scanToken() throws IOException {

		tokenFlags = FLAG_SKIP;
		prepareNewToken: while (true) {
			currentState = lexStateMap[lexState];
			lastAcceptState = NO_STATE;
			atStart = true;
			markTokenStart();
			acceptFlags = stateFlags[currentState];
			if (0 != acceptFlags) {
				lastAcceptState = currentState;
				markTokenEnd();
			}

			inputLoop: while (true) {

				// At a token start right after a line break the synthetic EOF_CHAR is used instead
				// of reading input.
				if (atStart && atLineBreak)
					currentChar = EOF_CHAR;
				else
					currentChar = readChar();
				nextState = transitionTable[stateClassMap[currentState]][charClassMap[currentChar]];

				// EOF_MARK ends scanning only when nothing has been matched yet for this token;
				// mid-token it goes through the tables like any other value.
				if (EOF_MARK == currentChar && true == atStart)
					return newToken(0);
				else if (NO_STATE != nextState) {
					currentState = nextState;
					atStart = false;
					acceptFlags = stateFlags[currentState];
					if (0 != acceptFlags) {
						lastAcceptState = currentState;
						markTokenEnd();
					}
					continue inputLoop;
				} else if (NO_STATE == lastAcceptState)
					throw new Error("Lexical Error: Unmatched Input.");
				else {
					// The flags of the accepting state decide whether trailing newlines are
					// trimmed before rewinding.
					tokenFlags = stateFlags[lastAcceptState];

					if (0 != (FLAG_RETRACT & tokenFlags))
						trimNewline();

					rewindToTokenEnd();

					switch (lastAcceptState) {
					case 0:
						throwLexError(0, false);
						break;

					case -33:
					case -32:
					case -31:
					case -30:
					case -29:
					case -28:
					case -27:
					case -26:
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
						break;

					case 2:
						return newToken(2);

					case 3:
						return newToken(3);

					case 4:
						return newToken(4);

					case 5:
						throw new Error();

					case 6:
						break;

					case 7:
						return newTokenWithValue(8,
								ValueConverter.parseIntegralNumber(getTokenText()));

					// Opening of a string: following matches run in the string mode and append
					// into textBuffer.
					case 8:
						setLexState(MODE_DEFAULT);
						textBuffer.setLength(0);
						break;

					case 9:
						return newTokenWithValue(9,
								parseBigDecimal(getTokenText()));

					case 10:
						return newTokenWithValue(9, parseNumber(getTokenText()));

					case 11:
						return newToken(5);

					case 12:
						return newToken(7);

					case 13:
						return newToken(6);

					case 14:
						return newTokenWithValue(9,
								parseBigDecimal(getTokenText()));

					case 15:
						appendToken(textBuffer);
						break;

					// Closing of a string returns to MODE_NONE; the start offset is the end minus
					// the decoded length minus one, so end 10 with text abc gives 6.
					case 16:
						setLexState(MODE_NONE);
						return new ParseNode(10,
								bufferOffset + (tokenEnd) - textBuffer.length() - 1,
								bufferOffset + tokenEnd, textBuffer.toString());

					case 17:
						textBuffer.append('"');
						break;

					case 18:
						textBuffer.append('\\');
						break;

					case 19:
						textBuffer.append('/');
						break;

					case 20:
						textBuffer.append('\t');
						break;

					case 21:
						textBuffer.append('\r');
						break;

					case 22:
						textBuffer.append('\n');
						break;

					case 23:
						textBuffer.append('\b');
						break;

					// Skips the first two characters of the matched escape and reads the rest as
					// hexadecimal.
					case 24:
						appendHexChar(textBuffer, buffer, tokenStart + 2,
								getTokenLength() - 2, 16);
						break;

					case 25:
						textBuffer.append('\f');
						break;

					case 27:
						throw new Error();

					case 28:
						return newTokenWithValue(8,
								ValueConverter.parseIntegralNumber(getTokenText()));

					case 29:
						appendToken(textBuffer);
						break;

					case 31:
						throw new Error();

					case 33:
						throw new Error();

					case 35:
						throw new Error();

					case 37:
						throw new Error();

					default:
						throwLexError(0, false);
						break;
					}
					break inputLoop;
				}
			}

		}
	}
}
