package com.valsalia.data.export.nameconvert;

/**
 * Fixed set of four conversion modes, one per constant. The private constructor blocks new
 * instances, so converters compare modes by identity.
 */
public class NameConvertType {

  /**
   * 默认转换方式
   */
  public static final NameConvertType WITH_DEFAULT = new NameConvertType("NAMECONVERT_WITHDEFAULT");


  /**
   * 保持源字符串的原来的名字不变
   */
  public static final NameConvertType WITH_ORIGINAL = new NameConvertType("NAMECONVERT_WITHORIGINAL");

  /**
   * 转换为全部大写
   */
  public static final NameConvertType WITH_UPPER = new NameConvertType("NAMECONVERT_WITHUPPER");

  /**
   * 转换为全部小写
   */
  public static final NameConvertType WITH_LOWER = new NameConvertType("NAMECONVERT_WITHLOWER");

  private final String str;


  private  NameConvertType(String str){

    this.str = str;
  }


  public String toString(){

    // Returns the mode's label, such as "NAMECONVERT_WITHUPPER".
    return str;
  }



}
