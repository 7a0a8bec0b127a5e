/*
 * Maps each byte to the char with the same code 0 to 255, accepting tab, line feed and carriage
 * return but no other control character. decode stops quietly at such a byte, and it also stops
 * right after a '>' so that each call decodes at most one tag end. encode converts the same way
 * but throws on an illegal byte instead of stopping. Both methods report progress in pos as bytes
 * consumed and chars written.
 */
package com.valsalia.xml;

/**
 * <p>单字节字符解码，拒绝非法的XML控制字符。</p>
 */
public final class XmlCharReader
implements CharsetCodec
{
  public XmlCharReader()
  {
  }

  /**
   * One byte always yields one char, so both maximum lengths are 1.
   */
  public int getMaxCharLength()
  {
    return 1;
  }

  public int getMaxByteLength()
  {
    return 1;
  }

  public void decode(byte[] srcBuf,
                     int srcOff,
                     int srcLen,
                     char[] dstBuf,
                     int dstOff,
                     int dstLen,
                     int[] pos)
  {
    int i = 0;
    int k = 0;
    char ch = 0;
    while ( i < srcLen && k < dstLen )
    {
      // The mask turns a negative byte such as 0xFF into char 255 rather than a negative value.
      if ( ( ch = (char) (0xff & srcBuf[srcOff + i]) ) >= 0x20 )
      {
        dstBuf[ dstOff + k++] = ch;
        if ( ch == '>') {
          // i is advanced here because break skips the increment at the loop end. For example,
          // bytes "a>b" give pos {2, 2} and leave 'b' unread.
          i++;
          break;
        }
      }
      else
      {
        switch ( ch )
        {
          case '\t':
          case '\n':
          case '\r':
            dstBuf[ dstOff + k++] = ch;
            break;

          default:
            // Returns without consuming the illegal byte. For example, 0x41 0x01 gives pos {1, 1},
            // and pos[0] points at the bad byte.
            pos[0] = i;
            pos[1] = k;
            return;
        }
      }
      i++;
    }
    pos[0] = i;
    pos[1] = k;
    return;
  }

  public void encode(byte[] srcBuf,
                     int srcOff,
                     int srcLen,
                     char[] dstBuf,
                     int dstOff,
                     int dstLen,
                     int[] pos) throws XmlException
  {
    int i = 0;
    int k = 0;
    int ch = 0;
    while ( i < srcLen && k < dstLen )
    {
      if ( ( ch = (0xff & (int) srcBuf[srcOff + i]) ) >= 0x20 )
      {
        dstBuf[ dstOff + k++] = (char) ch;
      }
      else
      {
        switch ( ch )
        {
          case '\t':
          case '\n':
          case '\r':
            dstBuf[ dstOff + k++] = (char) ch;
            break;

          default:
            // Throws before pos is updated, so pos keeps whatever values it had on entry.
            throw new XmlException( 2,
                                    "err:XQST0090",
                                    "Illegal XML character: 0x" +
                                    Integer.toHexString(ch) );
        }
      }
      i++;
    }
    pos[0] = i;
    pos[1] = k;
    return;
  }
}
