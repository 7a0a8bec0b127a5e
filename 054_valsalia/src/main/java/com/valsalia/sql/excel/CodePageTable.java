package com.valsalia.sql.excel;

/**
 * Microsoft characterset code table in BIFF record.
 */
class CodePageTable{
  static final short ASCII_CODE_PAGE=367;
  static final short WIN1252_CODE_PAGE=1252;
  static final short GBK_CODE_PAGE=936;
  static final short UTF16_CODE_PAGE=1200;
/**
 * Get the characterset name for char table, such as "UTF-16", "Cp1252", "GBK".
 */
  protected static String getCharsetName(short code){
    switch(code){
      case ASCII_CODE_PAGE:
        return "ISO8859_1";
      case WIN1252_CODE_PAGE:
        return "Cp1252";
      case GBK_CODE_PAGE:
        return "GBK";
      case UTF16_CODE_PAGE:
        return "UTF-16";
      default:// Return a stable value.
        return "ISO8859_1";
    }
  }
}
