/*
 * Converts sheet strings between Java text and bytes. The flagged form starts with one byte: 1
 * means two little-endian bytes per character and 0 means one byte per character.
 * bytesToStringRange and measureStringBytes read this form and writeString produces it.
 * utf16BytesToString and writeUtf16String handle bare little-endian UTF-16 with no flag. Both
 * readers return the empty string for a zero or negative length and pass their output through
 * TextUtil.normalize.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.TextUtil;

class ExcelStrings {

   protected static final short BYTE_ZERO = 0;
   protected static final short BYTE_ONE = 1;
   protected static final short SHORT_MINUS_ONE = -1;
   protected static final short SHORT_ZERO_ALT = 0;
   protected static final short SHORT_ONE_ALT = 1;
   protected static final double RATIO_THREE_QUARTER = 0.75D;
   protected static final double RATIO_ONE = 1.0D;
   protected static final int LIMIT_300 = 300;
   protected static final int LIMIT_9 = 9;
   protected static final double RATIO_HALF = 0.5D;
   protected static final double RATIO_HALF_ALT = 0.5D;
   protected static final int INT_ZERO = 0;
   protected static final int INT_TWO = 2;
   protected static final short SHORT_EIGHT = 8;
   protected static final int LIMIT_100 = 100;
   protected static final int LIMIT_256 = 256;
   protected static final int LIMIT_65536 = 65536;
   protected static final int LIMIT_65536_ALT = 65536;
   protected static final boolean FLAG_FALSE = false;
   protected static final byte BYTE_ZERO_ALT = 0;
   protected static final byte BYTE_ONE_ALT = 1;


   protected static String bytesToString(byte[] bytes) {
      return bytes == null?null:bytesToStringRange(bytes, 0, bytes.length);
   }

   /**
    * length counts characters, not bytes: {1, 0x41, 0, 0x42, 0} with length 2 gives AB, and {0,
    * 0x48, 0x69} with length 2 gives Hi.
    */
   protected static String bytesToStringRange(byte[] bytes, int offset, int length) {
      if(length <= 0) {
         return "";
      } else {
         StringBuilder chars = new StringBuilder(length);
         int position;
         if(length > 0) {
            // a leading flag byte of 1 marks two-byte characters
            if(bytes[offset] == 1) {
               for(position = offset + 1; length-- != 0; position += 2) {
                  try {
                     chars.append((char)LittleEndian.read(bytes, position, 2));
                  } catch (ArrayIndexOutOfBoundsException e) {
                     chars.append((char)LittleEndian.read(bytes, position, 1));
                     break;
                  }
               }
            } else {
               // Any first byte other than 0 or 1 is kept as data, so the characters start at
               // offset itself.
               if(bytes[offset] == 0) {
                  offset++ ;
               }

               for(position = 0; position < length; ++position) {
                  chars.append((char)(bytes[offset + position] & 255));
               }
            }
         }

         return TextUtil.normalize(chars.toString());
      }
   }

   /**
    * Returns the bytes a flagged string of length characters takes, flag included: 3 characters
    * take 7 bytes with flag 1 and 4 with flag 0. Any other first byte returns length unchanged,
    * and a negative length gives 0.
    */
   protected static int measureStringBytes(byte[] bytes, int offset, int length) {
      if(length > 0) {
         if(bytes[offset] == 1) {
            length = 1 + length * 2;
         } else if(bytes[offset] == 0) {
            length = 1 + length;
         }
      } else if(length < 0) {
         length = 0;
      }

      return length;
   }

   protected static String utf16BytesToString(byte[] bytes, int offset, int length) {
      if(length <= 0) {
         return "";
      } else {
         // Here length is in bytes and is halved to a character count, so an odd length such as 5
         // reads 2 characters and ignores the last byte.
         length /= 2;
         int remaining = length;
         StringBuilder chars = new StringBuilder(length);

         while(remaining-- != 0) {
            try {
               chars.append((char)LittleEndian.read(bytes, offset, 2));
               offset += 2;
            } catch (ArrayIndexOutOfBoundsException e) {
               chars.append((char)LittleEndian.read(bytes, offset, 1));
               break;
            }
         }

         return TextUtil.normalize(chars.toString());
      }
   }

   /**
    * Null or empty text writes nothing, not even a flag byte.
    */
   protected static void writeString(ByteArrayBuffer data, String text) {
      if(text != null && text.length() > 0) {
         int index;
         // single-byte form only if every character lies in 2..255
         for(index = 0; index < text.length() && text.charAt(index) <= 255 && text.charAt(index) > 1; ++index) {
            ;
         }

         // Text with any character outside that range, including 0 or 1, takes the wide form:
         // character 0x100 is written as 1, 0x00, 0x01.
         if(index == text.length()) {
            data.append(BYTE_ZERO_ALT);

            for(index = 0; index < text.length(); ++index) {
               data.append((byte)(text.charAt(index) & 255));
            }
         } else {
            data.append(BYTE_ONE_ALT);

            for(index = 0; index < text.length(); ++index) {
               char character = text.charAt(index);
               data.append((byte)(character & 255));
               data.append((byte)(character >>> 8));
            }
         }

      }
   }

   /**
    * Writes no flag and no length, low byte first; null text throws NullPointerException.
    */
   protected static void writeUtf16String(ByteArrayBuffer data, String text) {
      for(int index = 0; index < text.length(); ++index) {
         char character = text.charAt(index);
         data.append((byte)(character & 255));
         data.append((byte)(character >>> 8));
      }

   }
}
