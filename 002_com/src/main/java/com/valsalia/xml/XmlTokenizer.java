package com.valsalia.xml;

import com.valsalia.collect.ByteCodec;

public class XmlTokenizer {
	private static final int INITIAL_BUFFER_SIZE = 2048;

	private final int UNSET = -1;
	private final int NO_ACTION = -1;
	private final int FLAG_NONE = (byte) (0x00);
	private final int FLAG_START = (byte) (0x01);
	private final int FLAG_SKIP = (byte) (0x02);
	private final int FLAG_MARK = (byte) (0x04);
	private final int EOF_STATE_CODE = 0x10000;
	private final int EOF_MARK = 0x10001;

	public static final int TOKEN_END = (byte) (0xFF);
	public static final int TOKEN_OK = (byte) (0x01);
	public static final int TOKEN_NONE = (byte) (0xFF);

	private XmlDeclaration declInfo;
	private Declaration source;

	// Transient state.
	private int cursor; // where to read the next character from
	private int limit; // end of the valid characters in the buffer
	private int markStart; // where the current token starts; compacting the buffer moves it to 0
	private int tokenEnd; // end of the last accepted token
	private char[] buffer;
	private int consumedInTokens; // number of consumed characters not in current token
	private boolean atLineStart; // cursor is at start of line.
	private int state;
	private boolean closed = false;
	static final int STATE_DECL_NAME = 5;
	static final int STATE_DECL_VALUE = 4;
	static final int STATE_QUOTE = 1;
	static final int STATE_IDLE = 0;
	static final int STATE_EQUALS = 6;
	static final int STATE_VERSION = 3;
	static final int STATE_STANDALONE = 2;
	static final int STATE_END = 7;

	private final int[] startStates = new int[] { };

	/** Number of characters dropped from the front of the buffer by compacting. */
	private long consumedTotal;

	private final int MODE_INITIAL = 0;
	private final int MODE_ACTIVE = 1;

	private String[] errorMessages = {
			"Error: Internal error.\n",
			"Error: Unmatched input.\n",
	};

	// Steps the cursor back by one character.
	private void backUp() {
		--cursor;

		if (cursor < markStart) {
			if (0 == markStart) {
				// Nothing before the cursor is buffered any more; let the source step back.
				source.charWidth(limit + 1);
				cursor = 0;
				limit = 0;
			} else {
				--markStart;
			}

			--consumedTotal;
		}
		tokenEnd = cursor;
	}

	protected XmlTokenizer(XmlDeclaration declInfo, char[] chars, int offset, int length) throws XmlException {
		this();
		this.declInfo = declInfo;
		setSource(new CharSlice(chars, offset, length));
	}

	public int getOffset() {
		return consumedInTokens + tokenLength();
	}

	/**
	 * Creates a tokenizer with an empty input buffer.
	 */
	protected XmlTokenizer() {
		buffer = new char[INITIAL_BUFFER_SIZE];
	}

	/**
	 * Sets the source from which the lexer reads character input and resets the read position and lexer state.
	 *
	 * @param new_source
	 *            The character source for the lexer.
	 */
	public void setSource(Declaration new_source) {
		this.source = new_source;
		this.consumedTotal = 0L;
		this.limit = 0;
		this.cursor = 0;
		this.markStart = 0;
		this.tokenEnd = 0;
		this.consumedInTokens = 0;
		this.atLineStart = true;
		this.state = 0;
	}

	private void setState(int state) {
		this.state = state;
	}

	/**
	 * Read the next character. Returns either an actual character or EOF_MARK.
	 */
	private final int readChar() throws XmlException {

		/*
		 * If buffered characters remain, the next one is returned. Otherwise the current token is moved to the front
		 * of the buffer, the buffer is refilled from the source and, when it is full, grown.
		 */
		if (this.cursor < this.limit) {
			return buffer[this.cursor++];
		}

		if (0 != markStart) {
			// Count the characters that compacting drops.
			consumedTotal += markStart;

			{ // COMPACT THE BUFFER
				// Move the current token to the front of the buffer.
				int i = markStart;
				int j = 0;
				while (i < this.limit) {
					this.buffer[j] = this.buffer[i];
					++i;
					++j;
				}

				tokenEnd -= markStart;
				markStart = 0;

				cursor = limit = j;
			}

			{ // FILL FROM THE SOURCE
				int request = this.buffer.length - limit;
				int lack = this.source.decode(this.buffer, limit, request);
				if (-1 == lack) {
					return EOF_MARK;
				}
				limit += lack;
			}
		}

		while (cursor >= limit) {
			if (cursor >= buffer.length) {
				buffer = growBuffer(buffer);
			}
			int request = buffer.length - limit;
			int lack = source.decode(buffer, limit, request);
			if (-1 == lack) {
				return EOF_MARK;
			}
			limit += lack;
		}

		return buffer[cursor++];
	} // end readChar

	/**
	 * Some actions are flagged to trim newline characters ('\n' or '\r\n') from the end of the token. This strips them
	 * from before tokenEnd.
	 */
	private void trimLineEnding() {
		if (tokenEnd > markStart && '\n' == buffer[tokenEnd - 1]) {
			--tokenEnd;
		}

		if (tokenEnd > markStart && '\r' == buffer[tokenEnd - 1]) {
			--tokenEnd;
		}
	}

	/**
	 * Starts a new token at the cursor, counting the characters up to it as consumed.
	 */
	private void markToken() {
		consumedInTokens += cursor - markStart;
		markStart = cursor;
	}

	private void markCursor() { // Set tokenEnd to cursor
		tokenEnd = cursor;
	}

	private void rewindToTokenEnd() { // Set cursor to tokenEnd
		cursor = tokenEnd;

		// The next token starts a line if the accepted one ended with a line break.
		atLineStart = tokenEnd > markStart
				&& ('\r' == buffer[tokenEnd - 1] || '\n' == buffer[tokenEnd - 1] || '\u07EC' == buffer[tokenEnd - 1]
						|| '\u07ED' == buffer[tokenEnd - 1]);
	}

	private String currentText() {
		return new String(buffer, markStart, tokenLength());
	}

	private String textAt(int delta, int length) {
		return new String(buffer, markStart + delta, length);
	}

	private int tokenLength() {
		return tokenEnd - markStart;
	}

	private char[] growBuffer(char[] chars) {
		char[] resized = new char[chars.length * 2];

		for (int i = 0; i < chars.length; i++) {
			resized[i] = chars[i];
		}

		return resized;
	}

	// Reports an internal lexer error.
	private void fail(int errorCode, boolean fatal) {
		throw new Error(this.errorMessages[errorCode]);
	}

	private static final short[] charClassMap = CodeTables.primary;

	private static final short[] stateIndex = ByteCodec.decodeShortTables("")[0];

	private static final short[][] transitionTable = CodeTables.tables;

	public int nextToken() throws XmlException {
		int state = startStates[this.state];
		int peeked = NO_ACTION;
		int stateIsStart = 1;
		int machine;
		markToken();

		if (FLAG_NONE != tokenFlags[state]) {
			peeked = state;
			markCursor();
		}

		while (true) {
			if (stateIsStart != 0 && atLineStart) {
				machine = EOF_STATE_CODE;
			} else {
				machine = readChar();
			}
			int transition = transitionTable[stateIndex[state]][charClassMap[machine]];

			if (EOF_MARK == machine && 1 == stateIsStart) {
				return TOKEN_END;
			} // EOF as first token

			if (NO_ACTION == transition) { // no transition out of this state
				if (NO_ACTION == peeked) { // nothing accepted so far
					throw new Error("Lexical Error: Unmatched Input.");
				} else { // roll back to the last accepted token
					if (FLAG_NONE != (tokenFlags[peeked] & FLAG_SKIP)) {
						trimLineEnding();
					}
					rewindToTokenEnd();
					machine = peeked;
				}
			} else { // a transition exists, the input advanced
				state = transition;
				stateIsStart = 0;

				if (FLAG_NONE != tokenFlags[state]) {
					peeked = state;
					markCursor();
				}

				continue;
			}

			switch (machine) {
				case 21:
					throw new XmlException(2, "5", "XML Declaration is not well-formed");
				case 4:
					throw new XmlException(2, "5", "XML Declaration is not well-formed");
				case 15:
					throw new XmlException(2, "5", "XML Declaration is not well-formed");
				case 17:
					throw new XmlException(2, "5", "XML Declaration is not well-formed");
				case 19:
					throw new XmlException(2, "5", "XML Declaration is not well-formed");
				case 23:
					throw new XmlException(2, "5", "XML Declaration is not well-formed");
				case 9:
					declInfo.version = textAt(1, tokenLength() - 2);
					setState(STATE_VERSION);
					break;
				case 10:
					declInfo.encoding = textAt(1, tokenLength() - 2);
					setState(STATE_DECL_NAME);
					break;
				case 11:
					declInfo.standalone = Boolean.FALSE;
					setState(STATE_END);
					break;
				case 12:
					declInfo.standalone = Boolean.TRUE;
					setState(STATE_END);
					break;
				case 6:
					setState(STATE_STANDALONE);
					break;
				case 7:
					setState(STATE_DECL_VALUE);
					break;
				case 8:
					setState(STATE_EQUALS);
					break;
				case 14:
					return TOKEN_END;
				case -19: case -18: case -17: case -16: case -15: case -14: case -13: case -12: case -11: case -10:
				case -9: case -8: case -7: case -6: case -5: case -4: case -3: case -2: case -1:
				case 1:
					break;
				case 3:
					backUp();
					setState(STATE_QUOTE);
					break;
				case 5:
					return TOKEN_OK;
				case 2:
					return TOKEN_END;
				default:
					fail(0, false);
					break;
			}

			// Prepare for the next token.
			stateIsStart = 1;
			state = startStates[this.state];
			peeked = NO_ACTION;

			markToken();
			if (FLAG_NONE != tokenFlags[state]) {
				peeked = state;
				markCursor();
			}
		} // end loop
	}

	private int[] tokenFlags = {0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 0, 4, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
