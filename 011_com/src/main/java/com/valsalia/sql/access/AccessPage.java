package com.valsalia.sql.access;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.ErrorUtil;

import java.sql.SQLException;

// Superclass for all of the Access database page classes
abstract class AccessPage {

 // Page types
 static final byte PAGE_INDEX = -1; // index page
 static final byte PAGE_INVALID = 0;
 static final byte PAGE_DATA = 1; // data page
 static final byte PAGE_TABLE_DEF = 2; // table definition page
 static final byte PAGE_INDEX_NODE = 3; // index node page
 static final byte PAGE_LEAF_NODE = 4; // leaf node page
 static final byte PAGE_USAGE_MAP = 5; // usage map page
 static final byte PAGE_RESERVED_9 = 9;

 // Object types
 static final int OBJECT_FORM = 0;
 static final int OBJECT_TABLE = 1;
 static final int OBJECT_MACRO = 2;
 static final int OBJECT_RESERVED_NAME = 3;
 static final int OBJECT_REPORT = 4;
 static final int OBJECT_VIEW = 5;
 static final int OBJECT_LINKED_TABLE = 6;
 static final int OBJECT_MODULE = 7;
 static final int OBJECT_RELATIONSHIP = 8;
 static final int OBJECT_UNKNOWN_9 = 9;
 static final int OBJECT_UNKNOWN_10 = 10;
 static final int OBJECT_DATABASE = 11;
 static final int OBJECT_UNKNOWN_12 = 12;
 static final int OBJECT_UNKNOWN = -1;

 // Object type names
 private static final String[] OBJECT_TYPE_NAMES = {"Form", "TABLE", "Macro", "RESERVED NAME", "Report", "VIEW", "LINKED TABLE", "Module",
   "Relationship", "Unknown 9", "Unknown 10", "Database"};

 // table def flags
 static final int OPTION_NONE = 0;
 static final int OPTION_ONE = 1;
 static final int OPTION_TWO = 2;
 static final int OPTION_THREE = 3;
 static final int OPTION_FIVE = 5;

 // file header the standard jet file starts with
 /** 'Standard Jet DB' signature */
 static final byte[] JET_HEADER = "Standard Jet DB".getBytes();

 /** 'Standard ACE DB' signature */
 static final byte[] ACE_HEADER = "Standard ACE DB".getBytes();
 // Common chars
 static final byte CHAR_N = 'N';
 static final byte CHAR_S = 'S';

 protected static final int HEADER_SIZE = 12;

 int pageNumber; // current page number
 int databaseVersion; // what version the database is at
 int pageSize; // size of the page
 byte[] pageBytes; // the actual bytes of this page

 // used to limit the amount of recursive following of page references
 protected static final int MAX_BYTE_VALUE = 0xFF;

 protected int depth = 0;

 protected static final int BUFFER_SIZE_SMALL = 2048;

 protected static final int BUFFER_SIZE_LARGE = 4096;

 protected static String pageTypeName(byte b) {
  switch (b) {
    case PAGE_INDEX:
     return "index page";
    case PAGE_DATA:
     return "data page";
    case PAGE_TABLE_DEF:
     return "table definition page";
    case PAGE_INDEX_NODE:
     return "index node page";
    case PAGE_LEAF_NODE:
     return "leaf node page";
    case PAGE_USAGE_MAP:
     return "usage map page";
    default:
     return "page type" + b;
   }
 }

 /*
  * return desc of object type
  */
 protected static String objectTypeName(int type) {
  try {
   // Types outside 0-11, including 12 and -1, fall back to "Unkown " plus the number.
   return OBJECT_TYPE_NAMES[type];
  } catch (ArrayIndexOutOfBoundsException e) {
   // unknown type
   return "Unkown " + type;
  }
 }

 static final boolean isZero(int num) {
  return num == 0;
 }

 static final boolean isNonZero(int num) {
  return num != 0;
 }

 static final boolean isAtLeast2(int num) {
  return num >= 2;
 }

 static final boolean isAtLeast3(int num) {
  return num >= 3;
 }

 /** Versions 2 and later are the .accdb formats. */
 static final boolean isAccdbVersion(int num) {
  return num >= 2;
 }

 static final boolean isAtLeast5(int num) {
  return num >= 5;
 }

 /**
  * returns the type for a type byte
  */
 protected byte getPageType() {
  return pageBytes[0];
 }

 /**
  * Creates an empty Page
  */
 protected AccessPage() {
 }

 /**
  * Creates a Page with the contents of a previously read page
  * 
  * @param thepage
  *            The page to read the contents of
  */
 protected AccessPage(AccessPage thepage, int pageNumber, byte[] pageBytes) throws SQLException {
  // depth counts how many pages were followed to reach this one
  depth = thepage.depth + 1;

  // Limits a chain of followed pages to 255, so a page reference loop ends in an error.
  if (depth > MAX_BYTE_VALUE) {
   throw ErrorUtil.create("Found some recursive information at page " + thepage.pageNumber, 143360);
  }

  this.databaseVersion = thepage.databaseVersion; 
  this.pageSize = thepage.pageSize;

  this.pageNumber = pageNumber;
  this.pageBytes = pageBytes;

  // the 2nd byte is always 1
  if (this.pageBytes[1] != 1){ 
   throw ErrorUtil.create("An invalid Access page " + pageNumber, 139264);
  }
 }

 protected static Object decodeString(byte[] buffer, boolean unicode) {
  if (buffer == null)
   return null;
  else
   return decodeString(buffer, 0, buffer.length, unicode);
 }

 /**
  * Decodes a string; data starting with 0xff 0xfe is compressed, where a zero byte toggles between single byte and two byte characters.
  */
 protected static Object decodeString(byte[] buffer, int start, int len, boolean unicode) {
  // flag 1 means single-byte mode. Decoding starts in that mode.
  int flag = 1;
  if (unicode && (len >= 2) && (buffer[start] == (byte) 0xff) && (buffer[start + 1] == (byte) 0xfe)) {
   // we have some string data
   len -= 2;
   start += 2; // 0xff 0xfe
   StringBuffer sb = new StringBuffer(len);

   try {
    int i = 0;
    while (i < len) {
     // A zero byte only toggles the mode and adds no character.
     if (buffer[start] == 0)
      flag = flag == 0 ? 1 : 0;
     else if (flag != 0)
      sb.append((char) (buffer[start] & 0xff));
     else {
      sb.append((char) ((buffer[start] & 0xff) + ((buffer[start + 1] & 0xff) << 8)));
      i++;
      start++;
     }
     i++;
     start++;
    }
   } catch (ArrayIndexOutOfBoundsException e) {
    // When a two-byte character runs past the buffer, its remaining low byte is kept alone.
    sb.append((char) (buffer[start] & 0xff));
   }
   return sb.toString();
  } else {
   // don't have unicode data
   return decodeChars(buffer, start, len);
  }
 }

 /**
  * Decodes little endian two byte characters.
  */
 protected static char[] decodeChars( byte[] buffer, int start, int len) {

  // With an odd len, the last byte is dropped.
  char[] chars = new char[len / 2];
  int i = 0;
  try {
   for (; i < chars.length; i++) {
    chars[i] = (char) (buffer[start] & 0xff);
    chars[i] += ((char) (buffer[start + 1] & 0xff) << 8);
    start += 2;
   }
  } catch (ArrayIndexOutOfBoundsException e) {
   // odd trailing byte
   chars[i] = (char) (buffer[start] & 0xff);
  }
  return chars;
 }

 /**
  * Checks for the 0xff 0xfe marker of compressed text
  */
 protected static boolean hasUnicodeBom(byte[] buffer) {
  // Needs at least two bytes and only checks offset 0.
  return (buffer.length > 1) && (buffer[0] == (byte) 0xff) && (buffer[1] == (byte) 0xfe);
 }

 /** Encode a String in standard Access format */
 protected static byte[] encodeString(String text) {
  if (text == null){
   // Null encodes as an empty array, not null.
   return ByteArrays.EMPTY;
  }
  // Two little-endian bytes per char. Example: 'A' becomes 41 00.
  byte[] bytes = new byte[text.length() << 1];

  // write out the string as a series of little endian shorts
  for (int i = 0; i < text.length(); i++) {
   char ch = text.charAt(i);
   bytes[i << 1] = (byte) ch;
   bytes[(i << 1) + 1] = (byte) (ch >>> 8);
  }
  return bytes;
 }

 /** Encode a char[] as a byte[] in standard Access format */
 protected static byte[] encodeChars(char[] chars) {
  return ((chars == null) ? ByteArrays.EMPTY : encodeChars(chars, 0, chars.length));
 }

 /** Encode a subset of a char[] as a byte[] in standard Access format */
 protected static byte[] encodeChars(char[] chars, int start, int len) {
  byte[] bytes = new byte[len << 1];

  // write out the characters as a series of little endian shorts
  for (int i = 0; i < len; i++) {
   char ch = chars[start + i];
   bytes[i << 1] = (byte) ch;
   bytes[(i << 1) + 1] = (byte) (ch >>> 8);
  }
  return bytes;
 }

 // Converts a string into a character data
 protected static byte[] encodeCharsWith(char[] chars, ColumnDef col) {
  return ((chars == null) ? null : encodeCompressed(chars, 0, chars.length, col));
 }

 /**
  * Encodes the characters compressed (0xff 0xfe marker, zero bytes switching between single and two byte sequences) when the column allows it
  * and this saves at least two bytes, otherwise as plain two byte characters.
  */
 private static byte[] encodeCompressed( char[] chars, int start, int len, ColumnDef col) {

  // Compression applies only to columns that are not fixed length and are either required or of
  // type -1.
  if ((col.required || col.getType() == -1) && !col.fixedLength) {
   boolean compress; // whether or not to compress encode result
   switch (col.getType()) {
     case -1:
      // Type -1 compresses only strings of up to 32 characters.
      compress = len <= 32;
      break;
     default:
      compress = col.getLevel() > 2;
      break;
    }
   if (compress) {
    // Capacity covers the marker plus two bytes per char.
    BinaryWriter out = new BinaryWriter(2 * len + 2);
    boolean simple = true; // flag for whether or not we are in a simple sequence

    out.write((byte) -1);
    out.write((byte) -2);

    int cnt;
    for (cnt = 0; cnt < len; cnt++) {
     char c = chars[start + cnt];

     // A zero low byte would be read back as a mode switch, so compression is abandoned (cnt stays
     // below len).
     if ((c & 0xff) == 0) {
      // a zero low byte would clash with the mode switch marker
      break;
     } else if ((c & 0xff00) == 0) {
      // simple (single byte) sequence
      if (!simple) {
       // we weren't in a simple sequence, so we need to switch modes
       simple = true;
       out.write((byte) 0);
      }
      out.write((byte) (c & 0xff));
     } else {
      // unicode (double byte) sequence
      if (simple) {
       // we were in a simple sequence, so we need to switch modes
       simple = false;
       out.write((byte) 0);
      }
      out.write((byte) (c & 0xff));
      out.write((byte) (c >>> 8));
     }
    }

    // Example: "ABC" is ff fe 41 42 43, 5 bytes against 6, so it stays plain. "ABCD" is 6 against
    // 8, so it is compressed.
    if ((cnt == len) && (((len << 1) - out.size()) >= 2)) {
     // made it through the entire string and we save at least two bytes
     switch (col.getType()) {
       case -1:
        // Type -1 also needs the result under 256 bytes.
        if (out.size() < 256) {
         return out.toByteArray();
        }
        break;
       default:
        return out.toByteArray();
      }
    }
   }
  }

  // nope, just encode it normally
  return encodeChars(chars, start, len);
 }
}
