/*
 * Table-driven tokenizer for JSON text read from a Reader. scanToken walks a state machine through
 * transitionTable and remembers the last accepting state it passed. When no transition exists, it
 * rewinds to the end of that match and runs the action for its state number. Actions either return
 * a ParseNode token or switch lexState, so strings and comments are gathered piece by piece into
 * stringBuffer or commentBuffer until their closing action emits one token. setReader must be
 * called before the first nextToken, which turns the Error thrown on unmatched input into an
 * SQLException.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.parser.ParseNode;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

public class JsonLexer {
	
	/**
	 * Starting capacity of buffer; readChar doubles it when a single token fills it.
	 */
	private static final int BUFFER_SIZE=2048;  
	private final int INVALID_STATE=-1;	
	private final int UNSET_STATE=-1;
	private final int INITIAL_STATE=0;
	
	private final int FLAG_ONE=1;
	private final int FLAG_TWO=2;
	private final int FLAG_FOUR=4;
	
	/**
	 * Both pseudo characters lie above the char range, so they cannot clash with real input;
	 * charClasses must still have entries at these indices.
	 */
	private final int PSEUDO_CHAR_START=0x10000;
	private final int EOF_CHAR=0x10001;
	
	private Reader reader;
	private int readPos, bufferLimit, tokenStart, tokenEnd;
	
	private char[] buffer;
	private int lineNumber;
	private boolean atLineStart;
	private int lexState;
	private boolean ignoreErrors=false;
	
	static final int STATE_STRING=	1;
	static final int STATE_DEFAULT=0;
	static final int STATE_LINE_COMMENT=2;
	static final int STATE_BLOCK_COMMENT=3;
	
	/**
	 * Start state for each lexical state, indexed by the STATE_ constants: default 0, string 20,
	 * line comment 31, block comment 33.
	 */
	private final int stateStartTokens[]={
			0,20,31,33,
	};
	
	private long streamOffset;
	private boolean lastWasCarriageReturn=false;
	
	private final int NO_ACTION=0;
	private final int ACTION_TOKEN=1;
	
	private String[] errorMessages=new String[] {
			"Error: Internal error.\n",	
			"Error: Unmatched input.\n",
	};
	
	private int[] stateFlags=new int[] {
	};
	
	private static final short[] charClasses=LexerTables.CHAR_CLASSES;

	private static final short[] stateClasses=ByteCodec.shortMatrixFromString("")[0]
;
	private static final short[][] transitionTable=LexerTables.TRANSITIONS;
	
	private static final Number parseNumber(String s) {
		Number n;
		// Literals shorter than 18 characters become a Double and longer ones a BigDecimal, so
		// their digits are not rounded; e.g. "3.25" gives a Double.
		if (s.length()<18) n=new Double(s);
		else n=new BigDecimal(s);
		return n;
	}
	
	private static final Number parseBigDecimal(String s) {
		return new BigDecimal(s);
	}
	
	private void appendToken(StringBuffer sb) {
		sb.append(buffer, tokenStart, tokenEnd-tokenStart);
	}
	
	private ParseNode makeToken(int tokenType) {
		// Offsets are absolute in the stream: streamOffset counts the characters readChar has
		// dropped from the front of buffer.
		return new ParseNode(tokenType, streamOffset+tokenStart, streamOffset+tokenEnd, tokenText());
	}

	private ParseNode makeValueToken(int tokenType, Object value) {
		return new ParseNode(tokenType, streamOffset+tokenStart, streamOffset+tokenEnd, value);
	}
	
	private static void appendHexChar(StringBuffer sb, char[] buffer, int p, int ofs, int base) {
		int value=0;
		// Accumulates ofs digits in the given base; e.g. digits "0041" in base 16 give 0x41 = 65,
		// appended as 'A'.
		for (int i=0;i<ofs;i++) value=base*value+Character.digit(buffer[p+i], base);
		sb.append((char) value);
	}
	
	public ParseNode nextToken() throws SQLException {
		try {
			return scanToken();
		} catch (Error err) {
			// The message shows the unread text after the last token end and a 1-based line
			// number.
			throw SqlErrors.createSqlException("Lexical error: "+new String(buffer, tokenEnd, bufferLimit-tokenEnd)+" at line "+(lineNumber+1), 270336);
		} catch (IOException ex) {
			throw SqlErrors.createSqlException("Lexical error: "+ex+" at line "+(lineNumber+1), 270336);
		}
	}

	protected String detectEncoding() throws IOException {
		// Reading one character fills buffer, and the step back leaves that character unconsumed.
		readChar();
		readPos--;
		if (bufferLimit>=2) {
			new ByteBuilder();
			int k= bufferLimit>=4? 4: bufferLimit;
			String str=new String(buffer, 0, k);
			byte[] ba;
			try {
				ba=str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ba=str.getBytes(); /* we ignore this exception */
			}
			// Up to four leading characters are turned into UTF-8 bytes and checked for a byte
			// order mark.
			int enc=StringUtil.findBom(ba);
			if (enc>=0) {
				byte[] bom=StringUtil.getBomBytes(enc);
				if (bom!=null) {
					try {
						str=new String(bom, "UTF-8");
					} catch (UnsupportedEncodingException ex) {
						str=new String(bom); /* we ignore this exception */
					}
					// The mark's length in characters is skipped so scanning starts after it, and
					// its charset name is returned; with no mark the method returns null.
					readPos+=str.length();
				}
				return StringUtil.getBomCharset(enc);
			}
		}
		return null;
	}
	
	protected JsonLexer() {
		buffer=new char[BUFFER_SIZE];
	}
	
	public void setReader(Reader rd) {
		this.reader=rd;
		streamOffset=0;
		// Resets every position and the line count, so a lexer can be reused on a new reader.
		bufferLimit=readPos=tokenStart=tokenEnd=0;
		lineNumber=0;
		atLineStart=true;
		lexState=INITIAL_STATE;
	}
	
	private void setLexState(int ls) {
		this.lexState=ls;
	}
	
	private int readChar() throws IOException {
		if (readPos<bufferLimit) return buffer[readPos++];
		// When the buffer is used up, the characters from tokenStart onward move to the front and
		// streamOffset grows by tokenStart; e.g. tokenStart 100 and bufferLimit 2048 move 1948
		// characters and add 100.
		if (0!=tokenStart) {
			// shift the unconsumed part of the buffer to its start
			streamOffset+=tokenStart;
			int j=0;
			for (int i=tokenStart;i<bufferLimit;i++,j++) {
				buffer[j]=buffer[i];
			}
			tokenEnd-=tokenStart;
			tokenStart=0;		
			bufferLimit=readPos=j;
			int rsize=reader.read(buffer, bufferLimit, buffer.length-bufferLimit);
			if (-1==rsize) return EOF_CHAR;
			bufferLimit+=rsize;
		}
		while (readPos>=bufferLimit) {
			// A full buffer is doubled before reading more; end of input returns EOF_CHAR without
			// advancing readPos.
			if (readPos>=buffer.length) buffer=doubleBuffer(buffer);
			int rsize=reader.read(buffer, bufferLimit, buffer.length-bufferLimit);
			if (-1==rsize) return EOF_CHAR;
			bufferLimit+=rsize;
		}
		return buffer[readPos++];
	}
	
	private void trimTrailingNewline() {
		// Drops at most one trailing "\n" and then one "\r", so a token ending in "\r\n" loses
		// both.
		if (tokenEnd>tokenStart && '\n'==buffer[tokenEnd-1]) tokenEnd--;
		if (tokenEnd>tokenStart && '\r'==buffer[tokenEnd-1]) tokenEnd--;
	}
	
	private void countLines() {
		for (int i=tokenStart;i<readPos;i++) {
			// A "\n" right after "\r" is not counted, so "a\r\nb" adds one line;
			// lastWasCarriageReturn carries this state across calls.
			if (('\n'==buffer[i])&&(!lastWasCarriageReturn)) lineNumber++;
			if ('\r'==buffer[i]) {
				lineNumber++;
				lastWasCarriageReturn=true;
			} else lastWasCarriageReturn=false;
		}
		tokenStart=readPos;
	}
	
	private void markTokenEnd() {
		tokenEnd=readPos;
	}
	
	private void rewindToTokenEnd() {		
		// Characters read past the last accepted match are pushed back, and atLineStart is set
		// when the match ended with CR, LF or one of the two other listed characters.
		readPos=tokenEnd;
		atLineStart=tokenEnd>tokenStart && ('\r'==buffer[tokenEnd-1] || '\n'==buffer[tokenEnd-1] || '\u07ec'==buffer[tokenEnd-1] || '\u07ed'==buffer[tokenEnd-1]);
	}
	
	private String tokenText() {
		return new String(buffer, tokenStart, tokenLength());
	}
	
	private String tokenSubstring(int startOffset, int endOffset) {
		return new String(buffer, tokenStart+startOffset, endOffset);
	}
	
	private int tokenLength() {
		return tokenEnd-tokenStart;
	}
	
	private char[] doubleBuffer(char[] buffer) {
		char[] b=new char[2*buffer.length];
		for (int i=0;i<buffer.length;i++) b[i]=buffer[i];
		return b;
	}
	
	private void reportError(int errorId, boolean fatal) {
		throw new Error(errorMessages[errorId]);
	}
	
	/**
	 * Scanner state shared between scanToken and the action handlers, which read lastAcceptState
	 * to choose their action.
	 */
	int currentChar;	
	int acceptFlags;
	int currentState;
	int nextState;
	int lastAcceptState;
	boolean atTokenStart;
	int stateFlag;
	ParseNode pendingToken;
	
	public ParseNode scanToken() throws IOException {
		acceptFlags=4;
		currentState=stateStartTokens[lexState];
		lastAcceptState=UNSET_STATE;
		atTokenStart=true;
		countLines();
		stateFlag=stateFlags[currentState];
		if (NO_ACTION!=stateFlag) {
			lastAcceptState=currentState;
			markTokenEnd();
		}
		for (;;) {						
			// At the start of a token that begins a line, the pseudo character is fed instead of
			// reading input.
			if (atTokenStart && atLineStart) currentChar=PSEUDO_CHAR_START; 
			else currentChar=readChar();
			nextState=transitionTable[stateClasses[currentState]][charClasses[currentChar]];
			// EOF yields token type 0 only when no character of a token has been matched; inside a
			// token it goes through the tables like any other character.
			if (EOF_CHAR==currentChar && true==atTokenStart) return makeToken(0 /*EOF*/);
			if (INVALID_STATE!=nextState) { /* a valid transition to another state */
				currentState=nextState;
				atTokenStart=false;
				stateFlag=stateFlags[currentState];
				if (NO_ACTION!=stateFlag) { 
					lastAcceptState=currentState;
					markTokenEnd();
				}
			} else { /* no transition found */
				// No accepting state was passed since the token began, so the input matches
				// nothing.
				if (UNSET_STATE==lastAcceptState) {
					throw new Error("Lexical Error: Unmatched Input.");
				} else {
					acceptFlags=stateFlags[lastAcceptState];
					if (NO_ACTION!=(FLAG_TWO & acceptFlags)) trimTrailingNewline();
					/* perform the action associated with this accept state */
					rewindToTokenEnd();
					// Accept states are grouped by twenties: 0–19 basic, 20–39 string, 40–59
					// comment, 60–66 discarded; e.g. state 25 gives 25/20 = 1, which appends '"'.
					if (lastAcceptState<67) {
						switch (lastAcceptState/20) {
						case 1: pendingToken=handleStringActions(); break;
						case 2: pendingToken=handleCommentActions(); break;
						case 3: pendingToken=handleEmpty(); break;
						default: pendingToken=handleBasicActions();
						}
						// A null result means the action only consumed text or changed state, so
						// the loop restarts from the current lexState's start state within this
						// same call.
						if (pendingToken!=null) return pendingToken;						
					} else reportError(0, false);
					/* after performing this action, return to the initial state with no accept state */
					atTokenStart=true;
					currentState=stateStartTokens[lexState];
					nextState=INVALID_STATE;
					lastAcceptState=UNSET_STATE;
					countLines();
					stateFlag=stateFlags[currentState];
					if (NO_ACTION!=stateFlag) {
						lastAcceptState=currentState;
						markTokenEnd();
					}
				}
			}
		}
	}
	
	private ParseNode handleBasicActions() throws IOException {
		switch (lastAcceptState) {
		case 2: return makeToken(2);
		case 3: return makeToken(3);
		case 4: return makeToken(4);
		case 5: return makeToken(5);
		case 6: return makeToken(6);
		case 7: return makeToken(7);
		case 8: throw new Error();
		case 10: return makeValueToken(11, ValueConverter.parseIntegralNumber(tokenText()));
		// Opening a string or comment switches lexState and clears its buffer; later actions then
		// collect the text.
		case 11: setLexState(STATE_STRING); stringBuffer.setLength(0); break;
		case 12: setLexState(STATE_LINE_COMMENT); commentBuffer.setLength(0); break;
		case 13: setLexState(STATE_BLOCK_COMMENT); commentBuffer.setLength(0); break;
		case 14: return makeValueToken(12, parseBigDecimal(tokenText()));
		case 15: return makeValueToken(12, parseNumber(tokenText()));
		case 16: return makeToken(8);
		case 17: return makeToken(10);
		case 18: return makeToken(9);
		case 19: return makeValueToken(12, parseBigDecimal(tokenText()));
		}
		return null;
	}
	
	private StringBuffer stringBuffer=new StringBuffer();
	private StringBuffer commentBuffer=new StringBuffer();
	private ParseNode handleStringActions() throws IOException {
		switch (lastAcceptState) {
		case 20: appendToken(stringBuffer); break;
		case 21:
		{ setLexState(STATE_DEFAULT); return new ParseNode(13, streamOffset+tokenEnd-stringBuffer.length()-1, streamOffset+tokenEnd, stringBuffer.toString()); }
		case 22: stringBuffer.append('\t'); break;
		case 23: stringBuffer.append('\r'); break;
		case 24: stringBuffer.append('\n'); break;
		case 25: stringBuffer.append('"'); break;
		case 26: stringBuffer.append('/'); break;
		case 27: stringBuffer.append('\f'); break;
		case 28: stringBuffer.append('\\'); break;
		case 29: stringBuffer.append('\b'); break;
		// Skips the first two characters of the token and reads the rest as hex digits.
		case 30: appendHexChar(stringBuffer, buffer, tokenStart+2, tokenLength()-2, 16); break;
		case 31: appendToken(commentBuffer); break;
		case 32:
		{ setLexState(STATE_DEFAULT); commentBuffer.insert(0, "//"); return makeValueToken(14, commentBuffer.toString()); }
		case 33: appendToken(commentBuffer); break;
		case 34:
		{ setLexState(STATE_DEFAULT); commentBuffer.insert(0, "/*"); commentBuffer.append("*/"); return makeValueToken(14, commentBuffer.toString()); }
		case 36: throw new Error();
		case 37: return makeValueToken(11, ValueConverter.parseIntegralNumber(tokenText()));
		case 38: appendToken(stringBuffer); break;
		case 39: appendToken(commentBuffer); break;
		}
		return null;
	}

	private ParseNode handleCommentActions() throws IOException {
		switch (lastAcceptState) {
		case 40:
		{ setLexState(STATE_DEFAULT); commentBuffer.insert(0, "//"); return makeValueToken(14, commentBuffer.toString()); }
		case 41: appendToken(commentBuffer); break;
		case 43: throw new Error();
		case 44: appendToken(commentBuffer); break;
		case 46: throw new Error();
		case 48: throw new Error();
		case 50: throw new Error();
		case 52: throw new Error();
		case 54: throw new Error();
		case 56: throw new Error();
		}
		return null;
	}
	
	private ParseNode handleEmpty() throws IOException {
		// Matches of states 60 to 66 are dropped without producing a token.
		int terminal=lastAcceptState;
		return null;
	}
	
}
