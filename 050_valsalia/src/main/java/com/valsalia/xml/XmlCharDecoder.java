package com.valsalia.xml;

import java.io.UnsupportedEncodingException;

/**
 * Decodes XML bytes into characters using the configured charset.
 */
public final class XmlCharDecoder implements CharDecoder {
   private String charsetName;

   @Override
   public int getMaxBytesPerChar() {
      return 1;
   }

   @Override
   public int getMaxCharsPerByte() {
      return 2;
   }

   protected XmlCharDecoder(String charsetName) {
      this.charsetName = charsetName;
   }

   /**
    * An unknown charset name falls back to the platform default charset without error, and so does
    * a null name.
    */
   private String decodeBytes(byte[] bytes, int offset, int length) {
      if (this.charsetName != null) {
         try {
            return new String(bytes, offset, length, this.charsetName);
         } catch (UnsupportedEncodingException ignored) {
            // fall back to the platform charset
         }
      }

      return new String(bytes, offset, length);
   }

   @Override
   public void decodeStrict(byte[] bytes, int offset, int byteCount, char[] chars, int charOffset, int charCapacity, int[] counts) throws XmlException {
      // Caps the input at two bytes per output char. For example, 100 bytes with charCapacity 40
      // become 80 bytes.
      if (byteCount >> 1 > charCapacity) {
         byteCount = charCapacity << 1;
      }

      String text = this.decodeBytes(bytes, offset, byteCount);
      int length = text.length();
      // drop a trailing '?' that came from an incomplete multi-byte sequence
      if (text.charAt(length - 1) == '?' && length > 1 && text.charAt(length - 2) != '?' && (bytes[offset + byteCount - 1] & 128) != 0) {
         --byteCount;
         --length;
      }

      text.getChars(0, length, chars, charOffset);
      // counts[0] receives the bytes consumed and counts[1] the chars written, both taken after
      // the trailing-byte adjustment.
      counts[0] = byteCount;
      counts[1] = length;

      // Below 0x20, only tab, LF and CR pass. 0xFFFE and 0xFFFF are rejected with code
      // err:XQST0090.
      for(int index = 0; index < length; ++index) {
         char ch = chars[charOffset + index];
         if (ch >= 32) {
            if (ch <= '\ud7ff' || ch >= '\ue000' && ch <= '\ufffd' || ch >= 65536 && ch <= 1114111) {
               continue;
            }

            throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x" + Integer.toHexString(ch));
         }

         switch(ch) {
         case '\t':
         case '\n':
         case '\r':
            break;
         default:
            throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x" + Integer.toHexString(ch));
         }
      }

   }

   @Override
   public void decodeLenient(byte[] bytes, int offset, int byteCount, char[] chars, int charOffset, int charCapacity, int[] counts) {
      if (byteCount >> 1 > charCapacity) {
         byteCount = charCapacity << 1;
      }

      String text = this.decodeBytes(bytes, offset, byteCount);
      int length = text.length();
      // drop a trailing '?' that came from an incomplete multi-byte sequence
      if (text.charAt(length - 1) == '?' && length > 1 && text.charAt(length - 2) != '?' && (bytes[offset + byteCount - 1] & 128) != 0) {
         --byteCount;
         --length;
      }

      text.getChars(0, length, chars, charOffset);
      counts[0] = byteCount;
      counts[1] = length;
   }
}
