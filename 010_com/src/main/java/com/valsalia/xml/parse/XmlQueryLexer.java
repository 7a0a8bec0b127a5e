package com.valsalia.xml.parse;

import com.dorlafen.global.ByteUtil;
import com.valsalia.xml.XQueryException;
import com.valsalia.xml.DocumentRef;

public class XmlQueryLexer {

    //  Scanner constants
    private final int noAction = -1;
    private final int noState = -1;
    private final int startState = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int flagAccept = 4;
    private final int specialCode = 65536;
    private final int eofCode     = 65537;

    public final static int RESULT_NONE =  -1;
    public final static int RESULT_TOKEN =  1;
    public final static int RESULT_END  =  -1;
    protected DocumentRef prolog;
    private final static int BUFFER_SIZE = 2048;

    //  Parser Input 
    private CharSource input;
    private int cursor, limit, tokenStart, markPos;
    private char[] buffer;
    private int committedCount;
    private boolean afterNewline;

    private int state;
    private boolean done = false;

    static final int STATE_AFTER_ENCODING = 5;
    static final int STATE_DECL_END = 4;
    static final int STATE_INITIAL = 0;
    static final int STATE_AFTER_VERSION = 3;
    static final int STATE_IN_DECL = 2;
    static final int STATE_START_DECL = 1;


    // Start DFA state for each lexical state
    private final int[] startStates = {0, 19, 26, 30, 40, 44};
    
    
    private long discardedCount; // Characters dropped from the front of the buffer

    private final int modeNormal = 0;         // Normal mode
    private final int modeAlt = 1;            // Alternative mode

    // Error messages
    private  String[] messages =  {
	"Error: Internal error.\n",
	"Error: Unmatched input.\n"
    };

    // Accept flags of each DFA state; bit 2 asks to trim trailing line breaks
    private int[] acceptFlags = {	
	0, flagAccept, flagAccept, flagAccept, flagAccept, flagAccept, flagAccept, flagAccept,
	flagAccept, flagAccept, 0, flagAccept, flagAccept, 0, flagAccept, 0,
	flagAccept, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0
    };

    private static final short[] charClass = ParseTables.startTable;
    private static final short[] rowIndex = ByteUtil.decodeBase64("")[0];
    private static final short[][] transitions = ParseTables.tables;

    /**
     * 以字符数组为输入源构造
     */
    protected XmlQueryLexer(char[] buf,int off,int len) throws XQueryException{
	this();
	setInput(new CharArrayParser(buf,off,len));
    }

    /**
     * Get the absolute character position of the end
     * of the current token.
     */
    public int getOffset()
    {
	return committedCount + tokenLength();
    }

    protected XmlQueryLexer()
    {
	buffer=new char[BUFFER_SIZE];
    }

    /**
     * Set up the parser input.  This prepares the parser for use,
     * but does not read any characters from the input yet.
     *
     * @param  in                the input to match
     */

    public void setInput(CharSource in)
    {
	input = in;
	cursor = limit = tokenStart = markPos = 0;
	committedCount = 0;
	discardedCount = 0;
	afterNewline = true;
	state = startState;
    }


    /**
     * Switch the lexical state.
     */

    private void setState(int s)
    {
	state=s;
    }

    /**
     * Get the next input character.
     *
     * @return   the character read, or eofCode if the end of the
     *           stream has been reached.
     *
     * @exception XQueryException    if reading the input fails
     */

    private int readChar() throws XQueryException
    {
	int read;

	if (cursor < limit)
	    return (int) buffer[cursor++];  
		else if (0 != tokenStart) {
	    discardedCount += tokenStart;
	    int src, dest;
	    for ( src = tokenStart, dest = 0; src < limit; src++ , dest++)
		buffer[dest] = buffer[src];
	    markPos -= tokenStart;
	    tokenStart = 0;
	    cursor = limit = dest;
	    if (-1 == ( read = input.read(buffer, limit, buffer.length - limit) ) )
		return eofCode;
	    limit += read;
		}
	while ( cursor >= limit ) {
	    if (cursor >= buffer.length)
		buffer = grow(buffer);

	    if ( -1 == (read = input.read(buffer, limit, buffer.length - limit)))
		return eofCode;
	    limit += read;
	}

	return buffer[cursor++];
    }


    /**
     * Remove line termination character(s) from the end of the
     * current token, if present.
     */
    private void trimTrailingNewline()
    {
	if ( ((markPos > tokenStart)) && ('\n' == buffer[markPos - 1] ))
	    markPos -= 1;

	if ( ((markPos > tokenStart))&& ('\r' == buffer[markPos - 1] ))
	    markPos -= 1;
    }

   /**
     * Advance the start of the current token.  This is used before
     * recognizing each new token.  Also update the character count
     * for correct reporting of pattern offset.
     */
    private void advanceTokenStart()
    {
	committedCount = committedCount + cursor - tokenStart;
	tokenStart = cursor;
    }


    /**
     * Mark the character buffer at the last accepted character, so
     * that a <TT>resetToMark()</TT> will restore to this point.
     */
    private void markAccept()
    {
	markPos = cursor;
    }


    /**
     * Reset the character buffer to the position indicated by the
     * <TT>markAccept()</TT> method.
     */
    private void resetToMark()
    {
	cursor = markPos;
	afterNewline = (markPos > tokenStart)&&( 
	  ('\r' == buffer[markPos - 1])
	  || ('\n' == buffer[markPos - 1])
	  || 0x7ec == buffer[markPos - 1]
	  || 0x7ed == buffer[markPos - 1]
)	    ;
    }


    /**
     * Get the text of the current token.
     *
     * @return  the matched input text, as a new <tt>String</tt>.
     */
    private String tokenText()
    {
	return new String(buffer, tokenStart, tokenLength());
    }

    /**
     * Get a portion of the text of the current token.
     *
     * @return  a portion of the matched input text, as a new
     *          <tt>String</tt>.
     */
    private String text(int offset, int length)
    {
	return new String(buffer, tokenStart + offset, length);
    }


    /**
     * Get the length of the current token.
     *
     */
    private int tokenLength()
    {
	return markPos - tokenStart;
    }


    /**
     * Increase the capacity of a character array.
     *
     * @param array   a <tt>char</tt> array containing the data
     *                   to be copied to the new buffer
     *
     * @return a new <tt>char</tt> array of twice the size.
     */
    private char[] grow(char array[])
    {
    
	char[] old = array;
	array = new char[2 * old.length];

	for ( int i = 0; i < old.length; i++)
	    array[i] = old[i];

        return array;
    }


    /**
     * Throw an error described by an error message.
     *
     * @param num      number of the error message.
     * @param fatal    indicated whether a lexical error is fatal.
     */
    private void error(int num, boolean fatal) 
    {
	throw new Error( messages[num]);
    }


    /**
     * Scan the XQuery version declaration from the input source.
     * Unmatched input raises an <tt>Error</tt>.
     *
     * @return RESULT_TOKEN when a token ends the scan, RESULT_END at
     *         the end of the input or of the declaration.
     */
    public int nextToken() throws XQueryException
    {
	int currentState = startStates[state];
	int retVal = RESULT_NONE;
	int lastAcceptState = noState;
	boolean initial = true;

	advanceTokenStart(); 
	if ((0 != acceptFlags[currentState])) {
	    lastAcceptState = currentState;
	    markAccept();
	}

	while (true) {
	    int input;
	    if ( (initial) && afterNewline)
		input = specialCode;
	    else input = readChar();  

	    short nextState = transitions[rowIndex[currentState]][charClass[input]]; 

	    if (eofCode == input && initial) {
		return RESULT_END; 
	    }

	    if (noState != nextState) {
		currentState = nextState;
		initial = false;

		if ( 0 != (acceptFlags[currentState])) {
		    lastAcceptState = currentState;
		    markAccept();
		}

		continue;	
	    }  

	    if (noState == lastAcceptState) {
		throw new Error("Lexical Error: Unmatched Input.");
	    }

	    // Drop trailing line breaks if the accepting state asks for it
	    if ( 0 != (acceptFlags[lastAcceptState] & 2)) 
		trimTrailingNewline();

	    resetToMark();

	    switch (lastAcceptState) {	
	    case -14: case -13: case -12: case -11: case -10:
	    case -9: case -8: case -7: case -6: case -5:
	    case -4: case -3: case -2: case -1:
	    case 1:
		break;

	    case 2:
		return RESULT_END;

	    case 3:
		prolog=new DocumentRef();
		setState(STATE_START_DECL);
		break;

	    case 4:
		throw com.valsalia.xml.XQueryException.create("","XQuery Declaration is not well-formed");

	    case 5:
		setState(STATE_IN_DECL);
		break;
	    case 6:
		prolog.version=text(1,tokenLength()-2);
		if(!"1.0".equals(prolog.version) && !"1.1".equals(prolog.version) ){
		    throw new com.valsalia.xml.XQueryException(2,"","XQuery version "+ prolog.version +"doesn't be supported");
		}
		setState(STATE_AFTER_VERSION);
		break;

	    case 7:
		return RESULT_TOKEN;

	    case 8:
		setState(this.STATE_DECL_END);
		break;

	    case 9:	//encoding
		prolog.encoding=text(1,tokenLength()-2);	// without quotation marks
		if(prolog.encoding.length()<2) throw com.valsalia.xml.XQueryException.create("","incorrect encoding"+prolog.encoding+" specified ");
		setState(STATE_AFTER_ENCODING);
		break;    	

	    case 11:
		return RESULT_END;

	    case 12:
		throw com.valsalia.xml.XQueryException.create("","XQuery Declaration is not well-formed");

	    case 14:
		throw com.valsalia.xml.XQueryException.create("","XQuery Declaration is not well-formed");

	    case 16:
		throw com.valsalia.xml.XQueryException.create("","XQuery Declaration is not well-formed");
		
	    default:
		error(modeNormal, false);
	    }

	    currentState = startStates[state];
	    initial = true;
	    retVal = RESULT_NONE;
	    lastAcceptState = noState;
	    advanceTokenStart();
	    if ( 0 != (acceptFlags[currentState])) {
		lastAcceptState = currentState;
		markAccept();
	    }
	}
    }

}
