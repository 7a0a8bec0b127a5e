/*
 * Groups integer constants and maps a charset name to the one-byte charset code used for fonts.
 */
package com.valsalia.sql.excel;

/**
 * Font charset codes and assorted numeric constants.
 */
class CharsetCodes{
  static final int VERSION_4=4;
  static final int ROW_LIMIT_10=10;
  static final int ROW_LIMIT_12=12;
  static final int TYPE_9=9;
  static final int TYPE_18=18;
  static final int WEIGHT_NORMAL=400;
  static final int WEIGHT_BOLD=700;
  static final int ZERO_VALUE=0;
  static final int ONE_VALUE=1;
  static final int TWO_VALUE=2;
  static final int TYPE_33=0x21;// 33
  static final int TYPE_34=0x22;// 34
  static final int ZERO_FLAG=0;
  static final int ONE_FLAG=1;
  static final int TWO_FLAG=2;
  static final byte CODE_ISO8859 = 0;
  static final byte CODE_UTF16 = 0;
  static final byte CODE_DEFAULT = (byte)1;
  /**
   * The byte cast makes the stored value negative (-122), though it is written as 0x86.
   */
  static final byte CODE_GBK = (byte)0x86;// GBK
  /**
   * Names are matched ignoring case, so "gbk" gives CODE_GBK. A null name or an unlisted one such
   * as "UTF-8" yields CODE_DEFAULT, and ISO8859_1 and UTF-16 both map to 0.
   */
  protected static byte charsetCode(String charset){
    if(charset==null) return CODE_DEFAULT;
    else if("GBK".equalsIgnoreCase(charset)) return CODE_GBK;
    else if("ISO8859_1".equalsIgnoreCase(charset)) return CODE_ISO8859;
    else if("UTF-16".equalsIgnoreCase(charset)) return CODE_UTF16;
    else return CODE_DEFAULT;
  }
}
