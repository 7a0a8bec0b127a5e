package com.valsalia.sql.access;

import java.sql.SQLException;

import com.dorlafen.global.SqlException;

/**
 * Abstract base class for all Jet database pages.
 */
abstract class AccessPage {
  /// Access page types
  static final byte PAGE_TYPE_INDEX            = (byte) (0xFF);
  static final byte PAGE_TYPE_ZERO             =         (0x00);
          
  static final byte PAGE_TYPE_DATA             =         (0x01);
  static final byte PAGE_TYPE_TABLE_DEF        =         (0x02);
  static final byte PAGE_TYPE_INDEX_NODE       =         (0x03);
  static final byte PAGE_TYPE_LEAF_NODE        =         (0x04);
  static final byte PAGE_TYPE_USAGE_MAP        =         (0x05);
  static final byte PAGE_TYPE_UNUSED_9         =         (0x09);

  static final int  OBJECT_TYPE_FORM           =         (0x00);
  static final int  OBJECT_TYPE_TABLE          =         (0x01);
  static final int  OBJECT_TYPE_MACRO          =         (0x02);
  static final int  OBJECT_TYPE_RESERVED_NAME  =         (0x03);
  static final int  OBJECT_TYPE_REPORT         =         (0x04);
  static final int  OBJECT_TYPE_VIEW           =         (0x05);
  static final int  OBJECT_TYPE_LINKED_TABLE   =         (0x06);
  static final int  OBJECT_TYPE_MODULE         =         (0x07);
  static final int  OBJECT_TYPE_RELATIONSHIP   =         (0x08);
  static final int  OBJECT_TYPE_UNKNOWN_9      =         (0x09);
  static final int  OBJECT_TYPE_UNKNOWN_10     =         (0x0A);
  static final int  OBJECT_TYPE_DATABASE       =         (0x0B);
  static final int  OBJECT_TYPE_12             =         (0x0C);
  static final int  OBJECT_TYPE_NONE           =         -1;
  
  /**
   * Indexed by OBJECT_TYPE_* values; there is no entry for OBJECT_TYPE_12 or OBJECT_TYPE_NONE,
   * which objectTypeName reports as unknown.
   */
  static private final String OBJECT_TYPE_NAMES[] = {
    "Form",  
    "TABLE",  
    "Macro",  
    "RESERVED NAME",  
    "Report",  
    "VIEW",  
    "LINKED TABLE",  
    "Module",  
    "Relationship",  
    "Unknown 9",  
    "Unknown 10",  
    "Database"
  };
  
  /// Access fileFlags

  static final int FLAG_ZERO  = 0;
  static final int FLAG_ONE   = 1;
  static final int FLAG_TWO   = 2;
  static final int FLAG_THREE = 3;
  static final int FLAG_FIVE  = 5;

  // Jet/ACE file header signature
  static final byte[]  JET_HEADER_SIGNATURE = "Standard Jet DB".getBytes();
  static final byte[]  ACE_HEADER_SIGNATURE = "Standard ACE DB".getBytes();

  //////////////////
  // Constants
  static final byte    ASCII_N = 0x4E;
  static final byte    ASCII_S = 0x53;

  // All pages have a 12 byte header
  protected static final int PAGE_HEADER_SIZE = 12;

  /* Jet page specific members */
  int pageNumber;
  int fileFlags;
  int pageSize;

  /** Contains the whole buffer for the page */
  byte[] pageData;

  /** 
   * This value is used to catch recursive page references.
   */
  protected static final int MAX_RECURSION_DEPTH = 255;
  protected int recursionDepth = 0;

  /** 2K JET file block size */
  protected static final int SIZE_2K = 2048;
  /** 4K JET file block size */
  protected static final int SIZE_4K = 4096;


  static protected String pageTypeName(byte pageType) {
    switch (pageType) {
     case PAGE_TYPE_INDEX     : return "index page"; 
     case PAGE_TYPE_DATA      : return "data page"; 
     case PAGE_TYPE_TABLE_DEF : return "table definition page";
     case PAGE_TYPE_INDEX_NODE: return "index node page"; 
     case PAGE_TYPE_LEAF_NODE : return "leaf node page"; 
     case PAGE_TYPE_USAGE_MAP : return "usage map page"; 
     default                  : return "page type"+pageType;
    }
  }

  static protected String objectTypeName(int idx) {
    // Array out of bounds is a valid test for us.
    try {
      // A negative or too large index returns "Unkown " plus the index instead of throwing.
      return OBJECT_TYPE_NAMES[idx];
    } catch (ArrayIndexOutOfBoundsException e) {
      return "Unkown "+idx;
    }
  }

  static final boolean isZero          (int a) { return a == 0;  }
  static final boolean isNonZero       (int a) { return a != 0;  }
  static final boolean isVersionAtLeast2(int a) { return (a >= FLAG_TWO);   }
  static final boolean isVersionAtLeast3(int a) { return (a >= FLAG_THREE); }
  static final boolean isVersionAtLeast5(int a) { return (a >= FLAG_FIVE);  }

  protected byte getPageType() {
    return pageData[0];
  }

  protected AccessPage() {
  }

  /**
   * Constructs an AccessPage from the raw page data.
   */
  protected AccessPage(AccessPage prev, int pageNumber, byte[] pageData) throws SQLException {
    // Depth grows by one along each chain of pages built from a previous page; past 255 it throws,
    // so a cyclic page reference stops.
    this.recursionDepth = prev.recursionDepth + 1;
    if (this.recursionDepth > MAX_RECURSION_DEPTH) 
      throw
        SqlException.create("Found some recursive information at page " +
                    prev.pageNumber, 143360);

    this.fileFlags      = prev.fileFlags;
    this.pageSize       = prev.pageSize;
    this.pageNumber     = pageNumber;
    this.pageData       = pageData;

    // Every page must hold 1 in byte 1.
    if (this.pageData[1] != 1) {
      throw SqlException.create(
                    "An invalid Access page " + pageNumber,
                    139264);
    }
  }

  /**
   * Convert pageData text array into a String or char array
   */
  protected static Object decodeTextBytes(byte[] pageData, boolean returnString) {
    return (pageData == null) ? null : decodeText(pageData, 0, pageData.length, returnString);
  }

  /**
   * Decodes text bytes. When a String is requested and the data starts with
   * FF FE, the rest is compressed text where a null byte toggles between
   * one-byte and two-byte characters; otherwise the bytes are read as
   * two-byte characters.
   *
   * @param     pageData  Column data
   * @param     start  Offset of the data
   * @param     dataLength  Size of the data
   * @param     returnString  decode compressed text into a String if true
   * @return    String or char[] result
   */
  protected static Object decodeText(byte[] pageData, int start, int dataLength, boolean returnString) {

    //Check for the 0xFF 0xFE compression marker
    if (!returnString || dataLength < 2 ||
        pageData[start] != (byte) 0xff ||
        pageData[start+1] != (byte) 0xfe) {

      // Char requests and text without the marker are read as little-endian two-byte characters.
      return decodeUnicodeChars(pageData, start, dataLength);
    }

    start        += 2;
    dataLength   -= 2;

    StringBuffer retVal = new StringBuffer(dataLength);
    boolean      ascii  = true;

    try {
      for (int i = 0; i < dataLength;) {
        // A zero byte only toggles the mode and is not output; two-byte mode reads the low byte,
        // then the high byte.
        if (pageData[start] == 0) {
          ascii = ! ascii;
        } else if (ascii) {
          retVal.append((char) (pageData[start] & 0xff));
        } else {
          retVal.append((char) ((pageData[start] & 0xff) +
                                ((pageData[start + 1] & 0xff) << 8)));
          i++;start++;
        }
        i++;start++;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // Truncated compressed string, keep the last byte as a character
      retVal.append((char) (pageData[start] & 0xff));
    }
    return retVal.toString();
  }

  /**
   * Decode a byte array of little-endian two-byte characters.
   *
   * @param     pageData  Column data
   * @param     start  Offset of the data
   * @param     dataLength  Size of the data
   */
  protected static char[] decodeUnicodeChars(byte[] pageData, int start, int dataLength) {

    char[] retVal = new char[dataLength / 2];
    int i = 0;
    // If a high byte lies past the end of the array, the catch keeps the low byte alone and later
    // characters stay zero.
    try {
      for (; i < retVal.length; i++) {
        retVal[i] = (char) ((pageData[start] & 0xff) +
                            ((pageData[start + 1] & 0xff) << 8));
        start += 2;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // Truncated string, keep the last byte as a character
      retVal[i] = (char) (pageData[start] & 0xff);
    }

    return retVal;
  }

  /**
   * Determine if a byte array starts with the FF FE marker.
   *
   * @param  pageData The byte array to check.
   * @return boolean true if the marker is present, false if not.
   */
  protected static boolean hasUnicodeBom(byte[] pageData) {
    // Needs at least two bytes; empty and one-byte arrays give false.
    return (((pageData.length > 0) && (pageData[0] == (byte) 0xff)) &&
            ((pageData.length > 1) && (pageData[1] == (byte) 0xfe)));
  }

  /**
   * Convert a Java String to Unicode, aka 16 bit character array
   *
   * @param  toEncode The String to encode
   */
  protected static byte[] encodeString(String toEncode) {
    if (toEncode == null)
      return com.dorlafen.global.JdbcTypes.EMPTY_BYTES;
    // Two bytes per char, low byte first, so 'A' becomes 41 00. A null string gives the shared
    // empty array.
    byte[] retBytes = new byte[toEncode.length() << 1];
    for (int i = 0; i < toEncode.length(); i++) {
      retBytes[i << 1]   =
          (byte) (toEncode.charAt(i));
      retBytes[(i << 1) + 1] =
          (byte) (toEncode.charAt(i) >>> 8);
    }
    return retBytes;
  }

  /**
   * Convert an array of Java chars to Unicode, aka 16 bit character array
   *
   * @param  toEncode The character array to encode
   */
  protected static byte[] encodeChars(char[] toEncode) {
    return (toEncode == null) ? com.dorlafen.global.JdbcTypes.EMPTY_BYTES : encodeCharRange(toEncode, 0, toEncode.length);
  }

  /**
   * Convert part of an array of Java chars to Unicode, aka 16 bit character array
   *
   * @param  toEncode The character array to encode
   * @param  start Start encoding at this index
   * @param  length Total number of characters to encode
   */
  protected static byte[] encodeCharRange(char[] toEncode, int start, int length) {
    byte[] retBytes = new byte[length << 1];
    for (int i = 0; i < length; i++) {
      retBytes[i << 1]   =
          (byte) (toEncode[start + i]);
      retBytes[(i << 1) + 1] =
          (byte) (toEncode[start + i] >>> 8);
    }
    return retBytes;
  }

  /**
   * Convert an array of Java chars to a possibly compressed 16 bit character array
   *
   * @param  toEncode The character array to encode
   * @param  colMeta Column settings
   */
  protected static byte[] encodeCharsWithOptions(char[] toEncode,
                                          Column colMeta) throws SQLException {

    return (toEncode == null) ? null : encodeCharsCompressed(toEncode, 0, toEncode.length, colMeta);
  }

  /**
   * Convert an array of Java chars to a compressed 16 bit character array when
   * the column allows it and compression saves space.
   *
   * Compressed data starts with FF FE; a 0x00 byte toggles between one-byte
   * and two-byte characters.
   */
  private static byte[] encodeCharsCompressed(char[] array, int offset, int length, Column colMeta) throws SQLException {
    // Plain two-byte text is used for fixed-width columns and for non-readOnly columns whose
    // type is not LONGVARCHAR (-1).
    if (((!colMeta.readOnly) && (colMeta.getType() != -1)) || colMeta.fixedWidth) {
      return encodeCharRange(array, offset, length);
    }

    boolean compressIt;
    // A LONGVARCHAR (-1) column compresses only up to 32 chars; other types need an index key
    // size above 2.
    switch (colMeta.getType()) {
                    case -1 :
                        compressIt = (length <= 32);
                        break;
                    default  :
                        compressIt = colMeta.getStorageSize() > 2;
                        break;
    }
    if (compressIt) {
      com.dorlafen.global.ByteArrayOut out     = new com.dorlafen.global.ByteArrayOut(2 + (length * 2));

      boolean   ascii = true;
      int             c;
      char            chars;

      out.write((byte) 0xff);
      out.write((byte) 0xfe);

      out: {
        for (c = 0; c < length; c++) {
          chars = array[offset + c];

                                // A char whose low byte is zero cannot be written because 0x00
                                // toggles the mode, so compression stops with c below length.
                                if ((chars & 0xff) == 0) {
                                        break out;
                                }

          if ((chars & 0xff00) == 0) {
            if (! ascii) {
              ascii = true;
              out.write((byte) 0x00);
            }
            out.write((byte) (chars & 0x00ff));

          } else {
            if (ascii) {
              ascii = false;
              out.write((byte) 0x00);
            }

            out.write((byte) (chars & 0xff));
            out.write((byte) (chars >>> 8));
          }
        }
      } // end out
      // The compressed form is kept only if every char was written and it saves at least two
      // bytes. "abc" is 6 plain bytes against 5 compressed and stays plain, while "abcd" is 8
      // against 6 and gets compressed. A LONGVARCHAR column also needs fewer than 256 bytes.
      if ((c == length) && (((length << 1) - out.size()) >= 2)) {
        switch (colMeta.getType()) {
          case -1:
            if (out.size() < 256) {
              return out.toByteArray();
            }
            break;
          default:
            return out.toByteArray();
        }
      }
    }


    return encodeCharRange(array, offset, length);
  }
}
