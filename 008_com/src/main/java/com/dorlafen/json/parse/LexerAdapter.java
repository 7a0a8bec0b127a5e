/*
 * A table-driven longest-match lexer for JSON. Characters come from a Reader into a growable
 * buffer. scanToken walks a state machine from the start state of the current lexical state and
 * remembers the last accepting state and the end of its match. When no transition is left, it
 * rewinds to that end and acts on the match: it returns a token, or it updates the string being
 * built and keeps scanning. An opening quote switches to the string lexical state, where literal
 * runs and escapes accumulate in stringBuffer until a closing quote emits a string token.
 * Unmatched input throws Error, and nextToken converts that into an SQLException.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class LexerAdapter
{
	private final int NO_STATE = -1;

	private final int NO_ACCEPT = -1;

	private final int START_STATE = 0;

	private final int FLAG_ACCEPT_TEXT = 1;

	private final int FLAG_ACCEPT_ANY = 2;

	private final int FLAG_ACCEPT_END = 4;

	/**
	 * Pseudo-symbol fed to the tables in place of a character when a token starts at the beginning
	 * of a line. It lies above every char value, so it cannot clash with real input.
	 */
	private final int EOF_CODE = 65536;

	/**
	 * readChar returns this when the reader is exhausted. It is also above every char value.
	 */
	private final int EOF_SYMBOL = 65537;
	/**
	 * Holds the decoded contents of a string literal across many matches in the string state. The
	 * opening-quote case clears it.
	 */
	private StringBuffer stringBuffer = new StringBuffer();

	private Reader reader;

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Index of the next character readChar returns. This index, tokenStart, tokenEnd and
	 * bufferLimit are all positions in buffer, and adding offset turns them into positions in the
	 * whole input.
	 */
	private int readPos;

	/**
	 * End of the longest accepted match so far. rewindToTokenEnd moves readPos back here.
	 */
	private int tokenEnd;

	/**
	 * Count of valid characters in buffer. The space from here to buffer.length is free for the
	 * next read.
	 */
	private int bufferLimit;

	private int tokenStart;

	private char[] buffer;

	/**
	 * True after reset, and after any match whose last char is CR, LF, or one of the numeric
	 * values 2028 or 2029.
	 */
	private boolean atLineStart;

	/**
	 * Index into lexStates: 0 for normal input and 1 inside a string literal.
	 */
	private int lexState;

	private boolean skipping = false;

	private void appendMatchedText(StringBuffer buffer)
	{
		buffer.append(this.buffer, tokenStart, tokenEnd - tokenStart);
	}

	private ParseNode makeTokenWithCode(int symbol) {
		// Token positions are absolute because offset is added to the buffer indices.
		return new ParseNode(symbol, offset + tokenStart, offset + tokenEnd, getMatchedText());
	}

	private ParseNode makeTokenWithValue(int symbol, Object value) {
		return new ParseNode(symbol, offset + tokenStart, offset + tokenEnd, value);
	}

	/**
	 * Folds len digits into one int and appends it as a single char. For example, digits 0041 in
	 * radix 16 give ((0*16+0)*16+4)*16+1 = 65, which is 'A'.
	 */
	private static void appendRadixChar(StringBuffer buffer, char[] str,
			int off, int len, int radix) {
		int ival = 0;
		for (int i = 0; i < len; i++) {
			ival = (ival * radix) + Character.digit(str[off + i], radix);
		}
		buffer.append((char) ival);
	}

    /**
     * For unmatched input the message carries the unread text from tokenEnd to bufferLimit. I/O
     * failures get the same error code.
     */
    public ParseNode nextToken() throws SQLException {
        try
        {
                return scanToken();
        }
        catch (Error e)
        {
            throw SqlErrors.create("Lexical error: " +
                    new String(buffer, tokenEnd, bufferLimit-tokenEnd), 270336);
        }
        catch (IOException e)
        {
            throw SqlErrors.create("Lexical error: " + e, 270336);
        }
    }

	protected LexerAdapter() {
		buffer = new char[BUFFER_SIZE];
	}

	/**
	 * Must be called before the first scanToken. It keeps the current buffer, even if it has
	 * grown, and it leaves stringBuffer as it is.
	 */
	public void reset(Reader reader_)
	{
		reader = reader_;
		offset = 0;
		bufferLimit = 0;
		readPos = 0;
		tokenStart = 0;
		tokenEnd = 0;
		atLineStart = true;
		lexState = 0;
	}

	private void setLexState(int lexState_)
	{
		lexState = lexState_;
	}

	/**
	 * Returns the next char, refilling from reader once the buffer is used up.
	 */
	private int readChar() throws IOException
	{
		if (readPos < bufferLimit)
		{
			return buffer[readPos++]; 
		}

		// move the unfinished token to the front of the buffer before reading more
		if (0 != tokenStart) 
		{
			// offset collects the number of characters shifted out. For example, tokenStart 4000
			// with bufferLimit 4096 moves 96 chars to the front and adds 4000 to offset.
			offset += tokenStart;
			int counter = 0;
			for (int i = tokenStart; i < bufferLimit; i++, counter++)
			{
				buffer[counter] = buffer[i];
			}
			tokenEnd -= tokenStart;
			tokenStart = 0;

			bufferLimit = counter;
			readPos = counter;

			int len = reader.read(buffer, bufferLimit, buffer.length - bufferLimit);
			if (-1 == len)
			{
				return EOF_SYMBOL; 	
			}

			bufferLimit += len;

		} 

		// The buffer can fill only when one unfinished token occupies all of it. The buffer then
		// doubles, so a token is never split across refills.
		while (readPos >= bufferLimit) 
		{
			if (readPos >= buffer.length) 
			{
				buffer = growBuffer(buffer);
			}

			int len = reader.read(buffer, bufferLimit, buffer.length - bufferLimit);
			if (-1 == len)
			{
				return EOF_SYMBOL; 	
			}

			bufferLimit += len;
		}

		return buffer[readPos++];
	}

	/**
	 * Removes a trailing CRLF, LF or CR from the accepted match, checking LF first and then CR.
	 */
	private void trimTrailingNewline()
	{
		if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1])
		{
			tokenEnd--;
		}
		if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1])
		{
			tokenEnd--;
		}
	}

	private void markTokenStart()
	{
		tokenStart = readPos;
	}

	private void markTokenEnd()
	{
		tokenEnd = readPos;
	}

	/**
	 * Characters read past the longest accepted match are put back so they start the next token.
	 * This also records whether that match ended a line.
	 */
	private void rewindToTokenEnd()
	{
		readPos = tokenEnd;
		atLineStart = (tokenEnd > tokenStart) &&  ('\r' == buffer[tokenEnd - 1] || '\n' == buffer[tokenEnd - 1] || 2028 == buffer[tokenEnd - 1] || 2029 == buffer[tokenEnd - 1]);
	}

	private String getMatchedText()
	{
		return new String(buffer, tokenStart, getMatchedLength());
	}

	private String getTextAt(int offset, int length)
	{
		return new String(buffer, tokenStart + offset, length);
	}

	private int getMatchedLength()
	{
		return tokenEnd - tokenStart;
	}

	/**
	 * Doubles capacity, for example from 4096 to 8192, and keeps every char at its index, so all
	 * buffer indices stay valid.
	 */
	private char [] growBuffer(char [] buffer_)
	{
		char newBuffer[] = new char[2 * buffer_.length];
		for (int i = 0; i < buffer_.length; i++)
		{
			newBuffer[i] = buffer_[i];
		}
		return newBuffer;
	}

	/**
	 * Always throws an Error, which nextToken turns into an SQLException.
	 */
	private void reportError(int errorCode, boolean fatal)
	{
		throw new Error(errorMessages[errorCode]);
	}

	private boolean atTokenStart;

	int stateFlags;
	int acceptFlags;
	int currentState;
	int nextState;
	int lastAcceptState;
	int currentSymbol;
	ParseNode result;

	/**
	 * A start state that already accepts records an empty match at once. For input 12 followed by
	 * a char with no transition, the match 12 is accepted and that char is read again as the start
	 * of the next token.
	 */
	public ParseNode scanToken() throws IOException
	{
		acceptFlags = FLAG_ACCEPT_END;
		currentState = lexStates[lexState];
		lastAcceptState = NO_ACCEPT;
		atTokenStart = true;	   			
		markTokenStart();

		stateFlags = stateActions[currentState];
		if (0 != stateFlags)
		{
			lastAcceptState = currentState;
			markTokenEnd(); 		  		
		}
		for(;;)
		{
			// The pseudo-symbol is fed without consuming any input.
			if (atTokenStart && atLineStart)
			{
				currentSymbol = EOF_CODE;
			}
			else
			{
				currentSymbol = readChar();
			}
			// charClassMap is indexed by currentSymbol, so it needs entries for every char value
			// plus both pseudo-symbols.
			nextState = transitionTable[stateRowMap[currentState]][charClassMap[currentSymbol]];

			// End of input exactly at a token start gives symbol 0. End of input inside a partial
			// token goes through the transition table like any other symbol.
			if (EOF_SYMBOL == currentSymbol && true == atTokenStart)
			{
				return makeTokenWithCode(0);
			}

			if (NO_STATE != nextState)
			{
				currentState = nextState;
				atTokenStart = false;
				stateFlags = stateActions[currentState];
				if (0 != stateFlags)
				{
					lastAcceptState = currentState;
					markTokenEnd();
				}
			}
			else
			{
				// No accepting state since the token start means nothing matched. nextToken
				// replaces this message with the unread text.
				if (NO_ACCEPT == lastAcceptState)
				{
					throw new Error("Lexical Error: Unmatched Input.");
				}

				acceptFlags = stateActions[lastAcceptState];

				// Only matches in states flagged FLAG_ACCEPT_ANY lose a trailing line break.
				if (0 != (FLAG_ACCEPT_ANY & acceptFlags))
				{
					trimTrailingNewline();
				}

				rewindToTokenEnd();

				switch (lastAcceptState)
				{
					case 2: {
						return makeTokenWithCode(2);
					}
					case 3: {
						return makeTokenWithCode(3);
					}
					case 4: {
						return makeTokenWithCode(4);
					}
					case 26: {
						throw new Error();
					}
					case 22: {
						throw new Error();
					}
					case 6: {
						throw new Error();
					}
					case 7: {
						// This case and case 23 both produce number token 5, with the value parsed
						// from the matched text.
						return makeTokenWithValue(5,  ValueConverter.parseIntegralNumber(getMatchedText()));
					} 	   		
					case 9: {
						return makeTokenWithCode(6);
					}
					case 23: {
						return makeTokenWithValue(5,  ValueConverter.parseIntegralNumber(getMatchedText()));
					}	   			
					// Opening quote: switches to the string lexical state and empties
					// stringBuffer. No token is returned.
					case 8: {
						setLexState(1);
						stringBuffer.setLength(0);
						break;
					}
					// matches that produce no token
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
					case 5: {
						break;
					}
					// Literal runs inside a string, here and in case 10, are copied unchanged.
					case 24: {
						appendMatchedText(stringBuffer);
						break;
					}
					case 10: {
						appendMatchedText(stringBuffer);
						break;
					}
					// Cases 12 to 18 and 20 each append the single character that their escape
					// stands for.
					case 12: {
						stringBuffer.append('"');
						break;
					}
					case 13: {
						stringBuffer.append('\\');
						break;
					}
					case 14: {
						stringBuffer.append('/');
						break;
					}
					case 15: {
						stringBuffer.append('\b');
						break;
					}
					case 16: {
						stringBuffer.append('\n');
						break;
					}
					case 17: {
						stringBuffer.append('\r');
						break;
					}
					case 18: {
						stringBuffer.append('\t');
						break;
					}
					case 20: {
						stringBuffer.append('\f');
						break;
					}
					case 19: {
						// hex escape: skip the two leading characters, keep the four hex digits
						appendRadixChar(stringBuffer, buffer, tokenStart + 2, getMatchedLength() - 2, 16);
						break;
					}
					// Closing quote: returns to the initial state and emits string token 6. For a
					// string ab whose opening quote is at position 10, tokenEnd is 14 and the
					// start is 14 - 2 - 1 = 11.
					case 11: {
						setLexState(0);
						return new ParseNode(6, offset + tokenEnd - stringBuffer.length() - 1L, offset + tokenEnd, stringBuffer.toString());
					}
					// Any accepting state not listed above raises the internal error message.
					default: {
						reportError(0, false);
						break;
					}	   		
				}

				// After a match that returns no token, scanning restarts in the same loop from the
				// start state of the current lexical state.
				atTokenStart = true;
				currentState = lexStates[lexState];
				nextState = NO_STATE;
				lastAcceptState = NO_ACCEPT;
				markTokenStart();

				stateFlags = stateActions[currentState];
				if (0 != stateFlags)
				{
					lastAcceptState = currentState;
					markTokenEnd();
				}
			}
		}
	}

	/**
	 * reportError reads index 0 of this array.
	 */
	private String [] errorMessages =
	{
			"Error: Internal error.\n",
			"Error: Unmatched input.\n",
	};

	private int [] stateActions =
	{};

	private static final short [] charClassMap = CharClassTable.values;

	/**
	 * Maps a machine state to its row in transitionTable. The next state is
	 * transitionTable[stateRowMap[state]][charClassMap[symbol]], and NO_STATE means there is no
	 * move.
	 */
	private static final short[] stateRowMap = ByteCodec.unpack("")[0];

	private static final short[][] transitionTable = ByteCodec.unpack("");

	private final int INITIAL_LEX_STATE = 0;
	private final int STRING_LEX_STATE = 1;

	static final int STATE_NONE = 0;

	/**
	 * Start state for each lexical state: index 0 is INITIAL_LEX_STATE, and index 1,
	 * STRING_LEX_STATE, starts at state 10.
	 */
	private final int [] lexStates =
	{
			0,	10,	
	};

	/**
	 * Number of characters dropped from the front of buffer so far.
	 */
	private long offset;
	static final int STATE_ACCEPT = 1;	

}
