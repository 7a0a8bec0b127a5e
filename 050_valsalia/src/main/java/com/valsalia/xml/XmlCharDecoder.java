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

   /**
    * Returns the byte count whose decoding is the text without its last char, or byteCount when
    * no shorter prefix decodes to it.
    */
   private int completeByteCount(byte[] bytes, int offset, int byteCount, String text, int length) {
      String head = text.substring(0, length - 1);
      for (int keep = byteCount - 1; keep > 0; --keep) {
         String prefix = this.decodeBytes(bytes, offset, keep);
         if (prefix.equals(head)) {
            return keep;
         }

         if (prefix.length() < head.length()) {
            break;
         }
      }

      return byteCount;
   }

   @Override
   public void decodeStrict(byte[] bytes, int offset, int byteCount, char[] chars, int charOffset, int charCapacity, int[] counts) throws XmlException {
      // Caps the input at one byte per output char. For example, 100 bytes with charCapacity 40
      // become 40 bytes.
      if (byteCount > charCapacity) {
         byteCount = charCapacity;
      }

      String text = this.decodeBytes(bytes, offset, byteCount);
      int length = text.length();
      // drop a trailing replacement char that came from an incomplete multi-byte sequence
      if (length > 1 && text.charAt(length - 1) == '\ufffd' && text.charAt(length - 2) != '\ufffd' && (bytes[offset + byteCount - 1] & 128) != 0) {
         int kept = this.completeByteCount(bytes, offset, byteCount, text, length);
         length -= kept < byteCount ? 1 : 0;
         byteCount = kept;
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
            if (ch <= '\ud7ff' || ch >= '\ue000' && ch <= '\ufffd' || Character.isSurrogate(ch)) {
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
      if (byteCount > charCapacity) {
         byteCount = charCapacity;
      }

      String text = this.decodeBytes(bytes, offset, byteCount);
      int length = text.length();
      // drop a trailing replacement char that came from an incomplete multi-byte sequence
      if (length > 1 && text.charAt(length - 1) == '\ufffd' && text.charAt(length - 2) != '\ufffd' && (bytes[offset + byteCount - 1] & 128) != 0) {
         int kept = this.completeByteCount(bytes, offset, byteCount, text, length);
         length -= kept < byteCount ? 1 : 0;
         byteCount = kept;
      }

      text.getChars(0, length, chars, charOffset);
      counts[0] = byteCount;
      counts[1] = length;
   }
}
