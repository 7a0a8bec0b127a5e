/*
 * Holds the parsing options for one delimited text table and supplies the byte-level tests a
 * scanner runs against its read buffer: whether a byte is one of the quote bytes, and whether the
 * separator pattern starts at a buffer position. Instances are built from explicit values or
 * copied from another instance.
 */
package com.valsalia.sql.text;

class CsvSettings {
  final protected static String CSV_INDEX_NAME = "CSVINDEX";
  final protected static String CSI_NAME = "csi";
  protected final static byte[] COMMA_BYTES = { ',' };
  protected final static boolean DEFAULT_FLAG = false;
  protected final static int DEFAULT_CAPACITY = 20;

  /**
   * The file separator
   */
  byte[] separator;

  /**
   * For detecting the beginning of quoted values
   */
  byte[] quoteChars;

  Byte commentChar;

  String tableName;

  int nameLength;

  /**
   * Is there header for columns?
   */
  boolean hasHeader;

  int maxLineLength = 25;

  boolean quoteOpen;

  boolean trimSpaces;

  int fieldCount;

  int rowLimit;

  boolean skipEmpty;

  boolean ignoreCase;

  boolean autoDetect =true;

  /**
   * Delegates to containsByte, so quoteChars must be non-null; an empty array matches nothing.
   */
  protected boolean matchesQuote(byte ch) {
    return containsByte(quoteChars,ch);
  }


  /**
   * Lengths one and two are compared directly without a loop; any other length, zero included,
   * falls to the linear scan, which returns false for an empty array.
   */
  protected static boolean containsByte(byte[] ret, byte ch) {
    switch(ret.length) {
    case 1:
    return ch == ret[0];
    case 2:
         return ch == ret[0] || ch == ret[1];
    default:
      for(int i=0; i<ret.length; i++)
        if(ch == ret[i])
          return true;
      return false;
    }
  }

  protected boolean matchesSeparatorAt(byte buf[], int bufpos,int bytesread) {
    return matchesAt(separator,buf,bufpos,bytesread);
  }

  /**
   * A one-byte pattern is compared at bufpos with no bound check, so bufpos must index a valid
   * byte; longer patterns return false when bytesread is below the pattern length and otherwise
   * compare every byte from bufpos onward.
   */
  protected static boolean matchesAt(byte[] cs, byte[] buf, int bufpos,int bytesread) {
    switch(cs.length) {
    case 1:
      return  buf[bufpos] == cs[0] ;
    default:
    if (bytesread < cs.length)
      return false;
    for (int j = 0; j < cs.length; j++) {
      if (buf[bufpos+j] != cs[j]) {
        return false;
      }
    }
    return true;
   }
  }

  protected CsvSettings(byte[] separator,
                        Byte commentChar,
                        byte[] quoteChars,
                        String tableName,
                        int nameLength,
                        boolean hasHeader,
                        boolean quoteOpen,
                        boolean trimSpaces,
                        int fieldCount,
                        int rowLimit,
                        boolean skipEmpty,
                        boolean ignoreCase) {
    this.separator = separator;
    this.commentChar = commentChar;
    this.quoteChars = quoteChars;
    this.tableName = tableName;
    this.nameLength = nameLength;
    this.hasHeader = hasHeader;
    this.quoteOpen = quoteOpen;
    this.trimSpaces = trimSpaces;
    this.fieldCount = fieldCount;
    this.rowLimit = rowLimit;
    this.skipEmpty = skipEmpty;
    this.ignoreCase = ignoreCase;
  }



  /**
   * Arrays are assigned by reference, so the copy shares separator and quoteChars with v1;
   * autoDetect is not copied and keeps its initial true.
   */
  protected CsvSettings(CsvSettings v1) {
    this.separator = v1.separator;
    this.commentChar = v1.commentChar;
    this.quoteChars = v1.quoteChars;
    this.tableName = v1.tableName;
    this.nameLength = v1.nameLength;
    this.hasHeader = v1.hasHeader;
    this.maxLineLength = v1.maxLineLength;
    this.quoteOpen = v1.quoteOpen;
    this.trimSpaces = v1.trimSpaces;
    this.fieldCount = v1.fieldCount;
    this.rowLimit = v1.rowLimit;
    this.skipEmpty = v1.skipEmpty;
    this.ignoreCase = v1.ignoreCase;


  }
}
