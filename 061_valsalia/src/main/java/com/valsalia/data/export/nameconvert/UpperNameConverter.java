/*
 * Converter that refuses names containing a double quote and, in default mode, uppercases names
 * that stay plain after uppercasing.
 */
package com.valsalia.data.export.nameconvert;

import com.valsalia.data.export.util.Preconditions;

public class UpperNameConverter extends AbstractNameConverter {

  /**
   * 包含"就不是合法的名称
   * @param srcName String
   * @return boolean
   */
  protected boolean isLegalName(String srcName){
    if(srcName.indexOf("\"")>=0){
      return false;
    }
    return true;

  }


  protected String convertDefault(String srcName){
    Preconditions.check((convertType!=NameConvertType.WITH_DEFAULT),
                      "only NAMECONVERT_WITHDEFAULT type should call this function");

    String upperName = srcName.toUpperCase();
    // Example: "order_id" returns "ORDER_ID"; "order-id" fails on the hyphen, so the base default
    // quotes the original name.
    if (isPlainIdentifier(upperName)) {
     return upperName;
    } else {
     return super.convertDefault(srcName);
    }

  }

}
