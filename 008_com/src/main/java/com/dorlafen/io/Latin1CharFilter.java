package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
 * Single-byte (ISO-8859-1) XML character decoder.
 */

public final class Latin1CharFilter implements CharFilter
{
    private boolean checkXmlChars;

    /**
     * Construct a single-byte decoder.
     *
     * @param checkXmlChars if true, illegal XML control characters cause an exception
     */
    public Latin1CharFilter( boolean checkXmlChars )
    {
        this.checkXmlChars = checkXmlChars;
    }

    /**
     * Return the minimum number of chars that can be decoded
     * for every byte.
     *
     * @return 1 for this decoder
     */
    @Override
    public int getMinCharsPerByte()
    {
        return 1;
    }

    /**
     * Return the maximum number of chars that can be decoded
     * for every byte.
     *
     * @return 1 for this decoder
     */
    @Override
    public int getMaxCharsPerByte()
    {
        return 1;
    }

    /**
     * Decoder method.  Decodes characters until endByteOffset bytes are consumed
     * or endCharOffset chars are produced.
     *
     *  <p>Does not return a new string or a new ParseBuffer because the char buffer
     * of the ParseBuffer is reused continuously.  The number of bytes consumed and
     * the number of chars produced are stored in the ParseBuffer.
     *
     *  @param  inBuf  buffer containing the bytes to decode
     *  @param  beginByteOffset  offset within the byte buffer where data begins
     *  @param  endByteOffset  number of bytes available from beginByteOffset
     *  @param  beginCharOffset  offset within the char buffer where decoded chars are stored
     *  @param  endCharOffset  maximum number of chars to decode
     *
     * @exception SQLException  illegal XML character found while checking is enabled
     */
    @Override
    public void decodeChars( ParseBuffer inBuf, int beginByteOffset, int endByteOffset, int beginCharOffset, int endCharOffset )
    throws SQLException
    {
        int count = 0;
        int i = 0;

        for ( ; (i < endByteOffset && count < endCharOffset); i++ )
        {
            // The byte is masked to 0..255, and each ISO-8859-1 byte maps to the char with the
            // same code.
            char c = (char) (0xff & inBuf.byteBuffer[beginByteOffset + i]);

            // Every byte yields exactly one char, so the bytes consumed always equal the chars
            // produced.
            if ( c >= 0x20 ) { inBuf.charBuffer[ beginCharOffset + count++ ] = c; }
            else
            {
                switch( c )
                {
                case 0x0a:
                case 0x0d:
                case 0x09:
                    break;

                default:
                    // With checking off, other control characters are kept as they are rather than
                    // dropped.
                    if ( checkXmlChars )
                    {
                        throw SqlErrors.create( "err:XQST0090 Illegal XML character: 0x" +
                                           Integer.toHexString( c )
                                           , 787202 );
                    }
                    break;
                }

                // Tab, LF and CR fall through to here as well, along with any control character
                // that passed the check.
                inBuf.charBuffer[ beginCharOffset + count++ ] = c;
            }
        }
        
        // byteLength and charLength keep the start offsets. charOffset holds the bytes consumed
        // and state holds the chars produced, which are equal for this decoder.
        inBuf.byteLength = beginByteOffset;
        inBuf.charLength = beginCharOffset;
        inBuf.charOffset = i;
        inBuf.state = count;
    }

    /**
     * Markup decoder method.
     * Decodes markup characters until a '&gt;' has been consumed or a control
     * character other than tab, line feed or carriage return is found.
     *
     * <p>Does not return a new string or a new ParseBuffer because the char buffer
     * of the ParseBuffer is reused continuously.  The number of bytes consumed and
     * the number of chars produced are stored in the ParseBuffer.
     */
    @Override
    public void decodeUntilTag( ParseBuffer inBuf, int beginByteOffset, int endByteOffset, int beginCharOffset, int endCharOffset )
    {
        int count = 0;
        int i = 0;

        for ( ; (i < endByteOffset && count < endCharOffset); i++ )
        {
            char c = (char) (0xff & inBuf.byteBuffer[beginByteOffset + i]);

            // i is advanced before the break so the '>' counts as consumed. For example, "a>b"
            // from offset 0 gives charOffset 2 and state 2.
            if ( c >= 0x20 ) { inBuf.charBuffer[ beginCharOffset + count++ ] = c; if (c == 0x3e) {i++; break;}}
            else
            {
                switch( c )
                {
                case 0x0a:
                case 0x0d:
                case 0x09:
                    inBuf.charBuffer[ beginCharOffset + count++ ] = c;
                    break;

                // Other control characters stop decoding without being consumed, and no exception
                // is raised here regardless of checkXmlChars.
                default:
                    inBuf.charOffset = i;
                    inBuf.state = count;
                    return;
                }
            }
        }
        
        // Unlike decode, byteLength and charLength are not set here.
        inBuf.charOffset = i;
        inBuf.state = count;
    }
  }
