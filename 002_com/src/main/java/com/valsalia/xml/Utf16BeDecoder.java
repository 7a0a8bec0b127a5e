/*
 * Turns big-endian UTF-16 byte pairs into chars. Both methods report bytes consumed in ret[0] and
 * chars written in ret[1]. encode throws on an illegal XML character; decode instead stops before
 * it, and also stops just after a '>'.
 */
package com.valsalia.xml;

public final class Utf16BeDecoder implements CharsetCodec {
  public int getMaxCharLength () {
    return 2;
  }

  public int getMaxByteLength () {
    return 2;
  }

  public void encode (byte[] byteBuffer, int byteOffset, int byteLength,
                      char[] charBuffer, int charOffset, int charLength, int[] ret) throws XmlException {
    int i;
    int total;
    // Stops when no full pair remains or the char buffer is full; a trailing odd byte is left
    // unconsumed, so ret[0] is always even.
    for (i=0,total=0; i+1 < byteLength && total < charLength; i += 2) {
      // The high byte comes first: 0x00 0x41 gives 'A'. Masking with 0xff stops a negative byte
      // from sign-extending.
      char chr = (char)( ((0xff & byteBuffer[byteOffset+i+0]) << 8) | (0xff & byteBuffer[byteOffset+i+1]) );
      if (chr < 0x20) {
        switch (chr) {
        case 0xA:
        case 0x9:
        case 0xD: {
          charBuffer[charOffset + total++] = chr;
          continue;
        }
        default: {
          // Controls below 0x20 other than tab, LF and CR are rejected.
          throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x");
        }
        }
      }
      else {
        // Rejects 0xFFFE and 0xFFFF; surrogates pass, as a character above 0xFFFF is a pair of them.
        if (chr > 0xFFFD && (chr < 65536 || chr > 1114111))
        {
          throw new XmlException(2, "err:XQST0090", "Illegal XML Character: 0x"+Integer.toHexString (chr));
        }
        charBuffer[charOffset + total++] = chr;
      }
    }
    ret[0] = i;
    ret[1] = total;
  }

  public void decode (byte[] byteBuffer, int byteOffset, int byteLength,
                       char[] charBuffer, int charOffset, int charLength, int[] ret) {

    int i;
    int total;
    for (i=0,total=0; i+1 < byteLength && total < charLength; i += 2) {
      char chr = (char)( ((0xff & byteBuffer[byteOffset+i+0]) << 8) | (0xff & byteBuffer[byteOffset+i+1]) );
      if (chr < 0x20) {
        switch (chr) {
        case 0xA:
        case 0x9:
        case 0xD: {
          charBuffer[charOffset + total++] = chr;
          continue;
        }
        default: {
          // ret[0] points at the offending pair, so the caller can resume there.
          ret[0] = i;
          ret[1] = total;
          return;
        }
        }
      }
      else {
        if (chr > 0xFFFD && (chr < 65536 || chr > 1114111))
        {
          // This break leaves i at the rejected pair, so it is not counted as consumed.
          break;
        }
        charBuffer[charOffset + total++] = chr;
        // stop after the end of a tag
        if (chr == '>') {
          // The break skips the loop's own increment, so the '>' pair is counted here: for bytes
          // of "a>b", ret[0] is 4 and ret[1] is 2.
          i += 2;
          break;
        }
      }
    }
    ret[0] = i;
    ret[1] = total;
  }
}
