/*
 * Splits a character stream into JSON tokens with a table-driven automaton that keeps the longest
 * match. reset binds a Reader and must run before nextToken. nextToken pulls characters through
 * readChar into a growable window and follows transitions until none exists. It then rewinds to
 * the last accepting position and, depending on that state, returns a ParseNode, skips the text,
 * or adds to a string value that is built over several matches while the string start state is
 * active. nextTokenChecked turns lexical failures into an SQLException with a one-based line
 * number.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.sql.SQLException;

public class JsonLexer {
	/**
	 * Initial window size in chars; readChar doubles the array when the current match already
	 * fills it, so one token can be longer than this.
	 */
	private static final int BUFFER_SIZE = 2048;
	private final int NO_VALUE = -1;
	private final int NO_STATE = -1;
	private final int START_STATE = 0;
	private final int ACCEPT_FLAG = 1;
	private final int TRIM_FLAG = 2;
	private final int FLAG_4 = 4;
	/**
	 * Pseudo-characters above the char range: 65536 is fed at the start of a match that follows a
	 * line break, and 65537 is what readChar returns at end of stream; nextToken uses both as
	 * charClasses indexes.
	 */
	private final int EPSILON_CODE = 65536;
	private final int EOF_CODE = 65537;
	private StringBuffer stringBuf = new StringBuffer();
	private Reader reader;
	/**
	 * readPos, bufferLimit, tokenStart and tokenEnd are indexes into buffer, not stream offsets:
	 * next char to read, end of valid chars, and the bounds of the current match.
	 */
	private int readPos;
	private int bufferLimit;
	private int tokenStart;
	private int tokenEnd;
	private char buffer[];
	private int lineNumber;
	/**
	 * Set by markTokenStart when the last match ended in a line break; the next match then begins
	 * with the 65536 pseudo-character.
	 */
	private boolean afterNewline;
	/**
	 * Lexical state used to index startStates; case 8 sets it to 1 and case 11 sets it back to 0.
	 */
	private int state;
	private boolean closed = false;
	static final int MARK_ONE = 1;
	static final int MARK_ZERO = 0;
	private final int startStates[] = { 0, 10 };
	/**
	 * Stream offset of buffer[0]; readChar raises it whenever it compacts the window, so offsets
	 * passed to ParseNode stay absolute.
	 */
	private long bufferOffset;
	private boolean afterCarriageReturn = false;
	private final int INITIAL_STATE = 0;
	private final int ERROR_KIND = 1;
	private String errorMessages[] = { "Error: Internal error.\n",
			"Error: Unmatched input.\n" };
	private int stateFlags[] = {};
	private static final short charClasses[] = JsonLexerTables.CHAR_CLASSES;
	private static final short stateRowIndex[] = ByteUtils.unpackShortTable("")[0];
	private static final short transitionTable[][] = ByteUtils.unpackShortTable("");

	/**
	 * Chooses the type by text length alone: under 10 chars an Integer, under 19 a Long, otherwise
	 * a BigInteger; "-123456789" has 10 chars, so it becomes a Long although it fits an int.
	 */
	private static final Number parseIntegral(String s) {
		int i = s.length();
		if (i < 10)
			return new Integer(s);
		if (i < 19)
			return new Long(s);
		else
			return new BigInteger(s);
	}

	private void appendToken(StringBuffer stringbuffer) {
		stringbuffer.append(buffer, tokenStart, tokenEnd - tokenStart);
	}

	/**
	 * Token whose value is the matched text, with absolute offsets formed by adding bufferOffset
	 * to the window indexes.
	 */
	private ParseNode makeToken(int i) {
		return new ParseNode(i, bufferOffset + (long) tokenStart, bufferOffset
				+ (long) tokenEnd, currentText());
	}

	private ParseNode makeToken(int i, Object obj) {
		return new ParseNode(i, bufferOffset + (long) tokenStart, bufferOffset
				+ (long) tokenEnd, obj);
	}

	/**
	 * Reads j digits in radix k from chars[i] and appends them as one char; for the digits 0041 in
	 * radix 16, l goes 0, 0, 4, 65, giving 'A'.
	 */
	private static void appendCharFromDigits(StringBuffer stringbuffer,
			char chars[], int i, int j, int k) {
		int l = 0;
		for (int n = 0; n < j; n++)
			l = l * k + Character.digit(chars[i + n], k);

		stringbuffer.append((char) l);
	}

	/**
	 * Reports a lexical Error with the unread text after the last match and a one-based line; I/O
	 * failures get the same message shape and code.
	 */
	public ParseNode nextTokenChecked() throws SQLException {
		try {
			return nextToken();
		} catch (Error errorToken) {
			throw ErrorFactory.create("Lexical error: "
					+ new String(buffer, tokenEnd, bufferLimit - tokenEnd)
					+ " at line " + (lineNumber + 1), 270336);
		} catch (IOException ioe) {
			throw ErrorFactory.create("Lexical error: " + ioe + " at line "
					+ (lineNumber + 1), 270336);
		}
	}

	protected JsonLexer() {
		buffer = new char[BUFFER_SIZE];
	}

	/**
	 * Must run before the first nextToken; it zeroes every position and counter and marks the
	 * start as following a line break.
	 */
	public void reset(Reader reader) {
		this.reader = reader;
		bufferOffset = 0L;
		bufferLimit = 0;
		readPos = 0;
		tokenStart = 0;
		tokenEnd = 0;
		lineNumber = 0;
		afterNewline = true;
		state = 0;
	}

	private void setState(int i) {
		state = i;
	}

	/**
	 * Returns the next char, or 65537 at end of stream. When the window runs out, text before
	 * tokenStart is dropped first: with tokenStart 1500 and bufferLimit 2048, 548 chars move to
	 * index 0 and bufferOffset grows by 1500.
	 */
	private int readChar() throws IOException {
		if (readPos < bufferLimit)
			return buffer[readPos++];
		if (0 != tokenStart) {
			bufferOffset += tokenStart;
			int j = 0;
			for (int i = tokenStart; i < bufferLimit; i++)
				buffer[j++] = buffer[i];

			tokenEnd -= tokenStart;
			tokenStart = 0;
			bufferLimit = j;
			readPos = j;
			int l = reader.read(buffer, bufferLimit, buffer.length
					- bufferLimit);
			if (-1 == l)
				return 65537;
			bufferLimit += l;
		}
		// Loops because read may return 0 chars; the array doubles only when the current match
		// starts at index 0 and fills it.
		while (readPos >= bufferLimit) {
			if (readPos >= buffer.length)
				buffer = growBuffer(buffer);

			int k = reader.read(buffer, bufferLimit, buffer.length
					- bufferLimit);
			if (-1 == k)
				return 65537;
			bufferLimit += k;
		}
		return buffer[readPos++];
	}

	/**
	 * Drops a trailing \n and then a trailing \r, so a \r\n ending goes entirely; nextToken
	 * applies it only to accepting states with flag bit 2.
	 */
	private void trimTrailingNewline() {
		if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1])
			tokenEnd--;
		if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1])
			tokenEnd--;
	}

	/**
	 * Counts line breaks in the text just consumed and counts \r\n once, because
	 * afterCarriageReturn carries over between calls; the next match then starts at readPos.
	 */
	private void updateLineCount() {
		for (int i = tokenStart; i < readPos; i++) {
			if ('\n' == buffer[i] && !afterCarriageReturn)
				lineNumber++;
			if ('\r' == buffer[i]) {
				lineNumber++;
				afterCarriageReturn = true;
			} else {
				afterCarriageReturn = false;
			}
		}

		tokenStart = readPos;
	}

	private void markTokenEnd() {
		tokenEnd = readPos;
	}

	/**
	 * Rewinds readPos to the last accepting position, so chars read beyond the longest match are
	 * read again, and records whether the match ended in \r, \n or one of the two other listed
	 * chars.
	 */
	private void markTokenStart() {
		readPos = tokenEnd;
		afterNewline = tokenEnd > tokenStart
				&& ('\r' == buffer[tokenEnd - 1]
						|| '\n' == buffer[tokenEnd - 1]
						|| '\u07EC' == buffer[tokenEnd - 1] || '\u07ED' == buffer[tokenEnd - 1]);
	}

	private String currentText() {
		return new String(buffer, tokenStart, tokenLength());
	}

	private String textAt(int i, int j) {
		return new String(buffer, tokenStart + i, j);
	}

	private int tokenLength() {
		return tokenEnd - tokenStart;
	}

	private char[] growBuffer(char source[]) {
		char grown[] = new char[2 * source.length];
		for (int i = 0; i < source.length; i++)
			grown[i] = source[i];

		return grown;
	}

	private void fail(int i, boolean flag) {
		throw new Error(errorMessages[i]);
	}

	/**
	 * Advances the automaton from the start state of the current lexical state and remembers the
	 * last accepting state k and where it ended. At the first char with no transition, it acts on
	 * k. Matches that only skip text or fill stringBuf loop back, so one call can consume several
	 * matches.
	 */
	public ParseNode nextToken() throws IOException {
		int flagBits = 4;
		int j = -1;
		int k = -1;
		boolean flag = true;
		int i = startStates[state];
		updateLineCount();
		// A start state that is itself accepting allows an empty match.
		if (0 != stateFlags[i]) {
			k = i;
			markTokenEnd();
		}
		do {
			int l;
			// After a line break, the first step of a match feeds 65536 without consuming input.
			if (flag && afterNewline)
				l = 65536;
			else
				l = readChar();
			short next = transitionTable[stateRowIndex[i]][charClasses[l]];
			// End of stream before any char of a new match gives token code 0.
			if (65537 == l && flag)
				return makeToken(0);
			if (-1 != next) {
				i = next;
				flag = false;
				if (0 != stateFlags[i]) {
					k = i;
					markTokenEnd();
				}
			} else {
				// No accepting state was reached, so there is no match to act on.
				if (-1 == k)
					throw new Error("Lexical Error: Unmatched Input.");
				if (0 != (2 & stateFlags[k]))
					trimTrailingNewline();
				markTokenStart();
				switch (k) {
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
					throw new Error();

				case 7:
					// Integer literal: code 5 with a Number chosen by parseIntegral.
					return makeToken(5, parseIntegral(currentText()));

				case 8:
					// Switches to the string start state and clears the buffer that gathers the
					// decoded value.
					setState(1);
					stringBuf.setLength(0);
					break;

				case 9:
					return makeToken(6);

				case 10:
					appendToken(stringBuf);
					break;

				case 11:
					setState(0);
					// Ends the string and returns to state 0; the start offset comes from the
					// decoded length, for example a match ending at 4 with "ab" buffered gives 4 -
					// 2 - 1 = 1.
					return new ParseNode(6, (bufferOffset + (long) tokenEnd)
							- (long) stringBuf.length() - 1L, bufferOffset
							+ (long) tokenEnd, stringBuf.toString());

				case 12:
					stringBuf.append('"');
					break;

				case 13:
					stringBuf.append('\\');
					break;

				case 14:
					stringBuf.append('/');
					break;

				case 15:
					stringBuf.append('\b');
					break;

				case 16:
					stringBuf.append('\n');
					break;

				case 17:
					stringBuf.append('\r');
					break;

				case 18:
					stringBuf.append('\t');
					break;

				case 19:
					// Skips the first two chars of the match and decodes the rest as hex.
					appendCharFromDigits(stringBuf, buffer, tokenStart + 2,
							tokenLength() - 2, 16);
					break;

				case 20:
					stringBuf.append('\f');
					break;

				case 22:
					throw new Error();

				case 23:
					return makeToken(5, parseIntegral(currentText()));

				case 24:
					appendToken(stringBuf);
					break;

				case 26:
					throw new Error();

				default:
					// An accepting state with no action here raises the internal error message.
					fail(0, false);
					break;
				}
				flag = true;
				// Prepares the next match; updateLineCount moves tokenStart past the skipped text
				// so it is left out of the next token.
				i = startStates[state];
				int nextMark = -1;
				k = -1;
				updateLineCount();
				if (0 != stateFlags[i]) {
					k = i;
					markTokenEnd();
				}
			}
		} while (true);
	}

}
