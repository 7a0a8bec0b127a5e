package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import java.sql.SQLException;

/**
 * Decodes bytes with xmlEncoding. When strict is set, characters illegal in XML raise XQST0090.
 */
public final class StringDecoder implements BlockTransfer
{
    private boolean strict;
    private String xmlEncoding;
    
    public StringDecoder( boolean strict, String xmlEncoding )
    {
        this.strict      = strict;
        this.xmlEncoding = xmlEncoding;
    }
    
    public int getRowCount()
    {
        return 1;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public void fillBlock( ScratchBuffer buffer, int readOffset, int readAmount, int writeOffset, int writeAmount )
      throws SQLException
    {
        // Caps input at two bytes per output char: writeAmount 100 limits readAmount to 200.
        if((readAmount>>1)>writeAmount) readAmount=(writeAmount<<1);
        String s = StringUtil.newString( buffer.bytes, readOffset, readAmount, xmlEncoding );
        int i = s.length();
        // A lone trailing U+FFFD whose last source byte has its high bit set is taken as a multi-byte
        // character cut at the block end. That byte and char are dropped so the next block reads
        // them again.
        if(s.charAt(i-1)=='\uFFFD' && i>1 && s.charAt(i-2)!='\uFFFD' && (buffer.bytes[readOffset+readAmount-1]&0x80)!=0)
        {
            --readAmount;
            --i;
        }
        s.getChars(0,i,buffer.chars,writeOffset);
        
        // byteEnd and charEnd hold counts relative to byteStart and charStart, not absolute ends.
        buffer.byteStart = readOffset;  buffer.charStart = writeOffset;
        buffer.byteEnd   = readAmount;  buffer.charEnd   = i;
        
        for(int j=0; j<i; ++j)
        {
            char c = buffer.chars[writeOffset+j];
            // Control characters other than CR, LF and tab are rejected only in strict mode.
            if(c<' ')
                switch(c)
            {
                 case 0x0d: case 0x0a: case 0x09: break;
                 default:
                     if(strict)
                         throw SqlErrors.createSqlException( "err:XQST0090 Illegal XML character: 0x"+Integer.toHexString(c), 
                             787202 );
            }
            else if(strict)
            {
                // A char never exceeds 0xFFFF, so this rejects only 0xFFFE-0xFFFF; surrogate
                // chars pass, as the pairs of characters above 0xFFFF.
                if(c>0xfffd && (c<0x10000||c>0x10ffff))
                    throw SqlErrors.createSqlException( "err:XQST0090 Illegal XML character: 0x"+Integer.toHexString(c), 
                          787202 );
            }
        }
    }

    /**
     * Same decoding and split-character trim as fillBlock, but with no character checks, and
     * byteStart and charStart are left untouched.
     */
    public void drawBlock( ScratchBuffer buffer, int readOffset, int readAmount, int writeOffset, int writeAmount )
    {
        if((readAmount>>1)>writeAmount) readAmount=(writeAmount<<1);
        String s = StringUtil.newString( buffer.bytes, readOffset, readAmount, xmlEncoding );
        int i = s.length();
        if(s.charAt(i-1)=='\uFFFD' && i>1 && s.charAt(i-2)!='\uFFFD' && (buffer.bytes[readOffset+readAmount-1]&0x80)!=0)
        {
            --readAmount;
            --i;
        }
        s.getChars(0,i,buffer.chars,writeOffset);

        buffer.byteEnd   = readAmount;  buffer.charEnd   = i;
    }
}
