/*
 * Turns a source name into a target identifier according to the current conversion type, with
 * default quoting as the starting mode. convert first rejects names that isLegalName refuses. It
 * then returns the name in its original, upper or lower case when isPlainIdentifier accepts that
 * form, or wraps the original name in double quotes. Subclasses change the result by overriding
 * these checks and convertDefault.
 */
package com.valsalia.data.export.nameconvert;

import com.valsalia.data.export.util.Preconditions;

public abstract class AbstractNameConverter implements NameConverter{

  protected NameConvertType convertType = NameConvertType.WITH_DEFAULT;

  /**
   * @param type NameConvertType
   */
  public void setConvertType(NameConvertType type) {
    this.convertType = type;
  }



  /**
   * 转换后的名字是否合法
   * @param srcName String
   * @return boolean
   */
  protected boolean isLegalName(String srcName){
    // Accepts every name; subclasses narrow this.
    return true;
  }

  /**
   * 用一般规则判断源字符串是不是一个合法的标识符。
   * @param srcName String
   * @return boolean
   */
  protected boolean isPlainIdentifier(String srcName) {
    int nameLen = srcName.length();
    boolean plain = true;
    // A name passes only if every character is an underscore, dollar sign, digit or uppercase A-Z,
    // so an empty name passes. Example: "ORDER_ID" passes, and "Order" fails at 'r'.
    for (int i = 0; i < nameLen && plain; i++) {
      char ch = srcName.charAt(i);
      if (ch == '_' || ch == '$') {
        continue;
      }
      if (ch >= '0' && ch <= '9') {
        continue;
      }
      if (ch >= 'A' && ch <= 'Z') {
        continue;
      }
      if (i == 0 && ch >= 'A' && ch <= 'Z') {
        return false;
      }
      plain = false;
    }
    return plain;
  }

  /**
   * convertType为NameConvertType.WITH_DEFAULT 时候所要转换的方式：
   * 用双引号引起来
   * @param srcName String
   * @return String
   */
  protected String convertDefault(String srcName){
    Preconditions.check((convertType!=NameConvertType.WITH_DEFAULT),
                        "only NAMECONVERT_WITHDEFAULT type should call this function");
    return quote(srcName);
  }
  /**
   * 加上引号
   * @param srcName String
   * @return String
   */

  protected String quote(String srcName){
    StringBuffer sb = new StringBuffer();
    sb.append("\"").append(srcName).append("\"");
    return sb.toString();

  }


  /**
   * 按当前的转换类型转换名字
   * @param srcName String
   * @return String
   * @throws NameConvertException
   */
  public final String convert(String srcName) throws NameConvertException {

    if(!isLegalName(srcName)){
      // Illegal names raise NameConvertException before any conversion is tried.
      throw new NameConvertException(srcName + " is not a lagal name in the target database");
    }

    if (convertType == NameConvertType.WITH_DEFAULT) {
      return convertDefault(srcName);
    }
    else if (convertType == NameConvertType.WITH_ORIGINAL) {
      if (isPlainIdentifier(srcName)) {
        return srcName;
      }
      return quote(srcName);
    }
    else if (convertType == NameConvertType.WITH_UPPER) {
      // Example: "order_id" becomes "ORDER_ID", which passes and is returned unquoted; "order id"
      // fails on the space and is quoted in its original case.
      String upperName = srcName.toUpperCase();
      if (isPlainIdentifier(upperName)) {
        return upperName;
      }
      return quote(srcName);
    }
    else if (convertType == NameConvertType.WITH_LOWER) {
      String lowerName = srcName.toLowerCase();
      if (isPlainIdentifier(lowerName)) {
        return lowerName;
      }
     return quote(srcName);
    }
   Preconditions.check(true,"Error Name Convert Type");
   return null;
  }
}
