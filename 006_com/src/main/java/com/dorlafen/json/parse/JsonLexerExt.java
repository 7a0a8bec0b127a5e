/*
 * Splits a character stream into JSON tokens with a table-driven automaton that keeps the longest
 * match, as the plain lexer does, but with a larger set of codes. Integers get code 11, decimal
 * literals get code 12 as Double or BigDecimal, and strings get code 13. reset must run before
 * nextToken. nextToken reads through readChar into a growable window, rewinds to the last
 * accepting position, and then emits a token, skips the text, or builds a string over several
 * matches while lexical state 1 is active. scanUtf8Char is a separate lookup that can consume the
 * text of a table entry at readPos.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Utf8Table;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public class JsonLexerExt {
	/**
	 * Initial window size in chars; readChar doubles the array when the current match already
	 * fills it.
	 */
	private static final int BUFFER_SIZE = 2048;
	private final int NO_VALUE = -1;
	private final int NO_STATE = -1;
	private final int START_STATE = 0;
	private final int ACCEPT_FLAG = 1;
	private final int TRIM_FLAG = 2;
	private final int FLAG_4 = 4;
	/**
	 * Pseudo-characters used as charClasses indexes: 65536 starts a match that follows a line
	 * break, and 65537 marks end of stream.
	 */
	private final int EPSILON_CODE = 65536;
	private final int EOF_CODE = 65537;
	private StringBuffer stringBuf = new StringBuffer();
	private Reader reader;
	/**
	 * readPos, bufferLimit, tokenStart and tokenEnd are indexes into buffer: next char to read,
	 * end of valid chars, and the bounds of the current match.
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
	private int state;
	private boolean closed = false;
	static final int MARK_ONE = 1;
	static final int MARK_ZERO = 0;
	/**
	 * Start automaton state for each lexical state; case 11 selects 18 by setting state 1.
	 */
	private final int startStates[] = { 0, 18 };
	/**
	 * Stream offset of buffer[0]; it grows on each compaction so ParseNode offsets stay absolute.
	 */
	private long bufferOffset;
	private boolean afterCarriageReturn = false;
	private final int INITIAL_STATE = 0;
	private final int ERROR_KIND = 1;
	private String errorMessages[] = { "Error: Internal error.\n",
			"Error: Unmatched input.\n" };
	private int stateFlags[] = {};
	private static final short charClasses[] = JsonLexerExtTables.CHAR_CLASSES;
	private static final short stateRowIndex[] = ByteUtils
			.unpackShortTable("")[0];
	private static final short transitionTable[][] = JsonLexerExtTables.TRANSITIONS;

	/**
	 * Type chosen by text length alone: "123456789" (9 chars) is an Integer, "-123456789" (10
	 * chars) is a Long, and 19 or more chars give a BigInteger.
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

	/**
	 * Under 18 chars gives a Double, so "3.14" becomes a Double; longer text becomes a BigDecimal
	 * that keeps every digit.
	 */
	private static final Number parseFloatingNumber(String s) {
		if (s.length() < 18)
			return new Double(s);
		else
			return new BigDecimal(s);
	}

	private static final Number parseBigDecimal(String s) {
		return new BigDecimal(s);
	}

	private void appendToken(StringBuffer stringbuffer) {
		stringbuffer.append(buffer, tokenStart, tokenEnd - tokenStart);
	}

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
	 * failures get the same shape and code.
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

	/**
	 * 查找缓冲区开头的多字节utf编码，找到时跳过相应字符数并返回对应文本
	 */
	protected String scanUtf8Char() throws IOException {
		// 先获取下一个字符，利用readChar来填充buffer

		readChar();
		// Undoes that read so the char stays unconsumed.
		readPos--;

		if (bufferLimit >= 2) {
			ByteBuffer byteBuffer = new ByteBuffer();

			// The lookup key is the UTF-8 encoding of up to four chars taken from buffer index 0,
			// not from readPos.
			int min = bufferLimit >= 4 ? 4 : bufferLimit;
			String string = new String(buffer, 0, min);
			byte[] argbyte;
			try {
				argbyte = string.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset.
				argbyte = string.getBytes();
			}

			int keyIndex = Utf8Table.indexOf(argbyte);
			if (keyIndex < 0)
			// 没有找到对应的utf编码
				return null;

			byte[] result = Utf8Table.bytesAt(keyIndex);

			if (result != null) {
				String str = null;
				try {
					str = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					str = new String(result);
				}
				// Moves readPos past as many chars as the entry's bytes decode to, which consumes
				// the matched text.
				readPos += str.length();

			}

			// Returns the entry's text even when bytesAt gave null, in which case readPos does not
			// move.
			return Utf8Table.textAt(keyIndex);
		}
		return null;
	}

	protected JsonLexerExt() {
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
	 * tokenStart moves to index 0 and bufferOffset grows by tokenStart: with tokenStart 1500 and
	 * bufferLimit 2048, 548 chars remain and room is freed for the next read.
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
	 * Drops a trailing \n and then a trailing \r, so a \r\n ending goes entirely; used for
	 * accepting states with flag bit 2.
	 */
	private void trimTrailingNewline() {
		if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1])
			tokenEnd--;
		if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1])
			tokenEnd--;
	}

	/**
	 * Counts line breaks in the consumed text and counts \r\n once, because afterCarriageReturn
	 * carries over between calls; the next match then starts at readPos.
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
	 * Rewinds readPos to the last accepting position so chars read beyond the longest match are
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
	 * Follows transitions from the start state of the current lexical state and keeps the last
	 * accepting state k. When no transition exists, it emits, skips, or updates stringBuf
	 * depending on k. Skipped matches loop back, so one call can consume many matches.
	 */
	public ParseNode nextToken() throws IOException {
		int flagBits = 4;
		int j = -1;
		int k = -1;
		boolean flag = true;
		int i = startStates[state];
		updateLineCount();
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
				case -36:
				case -35:
				case -34:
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
				case 9:
					break;

				// Codes 2 to 7, and 8 to 10 further down, carry the matched text as their value.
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

				case 10:
					// Integer literal: code 11 with a Number chosen by parseIntegral.
					return makeToken(11, parseIntegral(currentText()));

				case 11:
					// Switches to state 1 and clears the buffer for the decoded string value.
					setState(1);
					stringBuf.setLength(0);
					break;

				case 12:
					// Cases 12 and 17 give an exact BigDecimal, while case 13 goes through
					// parseFloatingNumber; all three use code 12.
					return makeToken(12, parseBigDecimal(currentText()));

				case 13:
					return makeToken(12, parseFloatingNumber(currentText()));

				case 14:
					return makeToken(8);

				case 15:
					return makeToken(10);

				case 16:
					return makeToken(9);

				case 17:
					return makeToken(12, parseBigDecimal(currentText()));

				case 18:
					appendToken(stringBuf);
					break;

				case 19:
					setState(0);
					// Ends the string with code 13 and returns to state 0; the start offset is the
					// match end minus the decoded length minus 1.
					return new ParseNode(13, (bufferOffset + (long) tokenEnd)
							- (long) stringBuf.length() - 1L, bufferOffset
							+ (long) tokenEnd, stringBuf.toString());

				case 20:
					stringBuf.append('"');
					break;

				case 21:
					stringBuf.append('\\');
					break;

				case 22:
					stringBuf.append('/');
					break;

				case 23:
					stringBuf.append('\t');
					break;

				case 24:
					stringBuf.append('\r');
					break;

				case 25:
					stringBuf.append('\n');
					break;

				case 26:
					stringBuf.append('\b');
					break;

				case 27:
					// Skips the first two chars of the match and decodes the rest as hex.
					appendCharFromDigits(stringBuf, buffer, tokenStart + 2,
							tokenLength() - 2, 16);
					break;

				case 28:
					stringBuf.append('\f');
					break;

				case 30:
					throw new Error();

				case 31:
					return makeToken(11, parseIntegral(currentText()));

				case 32:
					appendToken(stringBuf);
					break;

				case 34:
					throw new Error();

				case 36:
					throw new Error();

				case 38:
					throw new Error();

				case 40:
					throw new Error();

				default:
					// An accepting state with no action here raises the internal error message.
					fail(0, false);
					break;
				}
				flag = true;
				// Prepares the next match; updateLineCount moves tokenStart past the skipped text.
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
