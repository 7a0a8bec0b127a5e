/*
 * Name converter that rejects path and quote characters, and treats a name as plain regardless of
 * letter case unless it contains spaces or square brackets.
 */
package com.valsalia.data.export.nameconvert;

import com.valsalia.data.export.util.Preconditions;

public class SafeNameConverter extends AbstractNameConverter {


  /**
   * 不能包含
   * \ , / , : , * , ? , " ,< , > , |
   * @param srcName String
   * @return boolean
   */
  protected boolean isLegalName(String srcName){

    // Any one of these nine characters makes convert throw NameConvertException.
    return !((srcName.indexOf("\\")>=0) ||  (srcName.indexOf("/")>=0) || (srcName.indexOf(":")>=0) ||
           (srcName.indexOf("*")>=0) || (srcName.indexOf("?")>=0) || (srcName.indexOf("\"")>=0) ||
           (srcName.indexOf("<")>=0) || (srcName.indexOf(">")>=0) || (srcName.indexOf("|")>=0));
  }

  /**
   *
   * @param srcName String
   * @return boolean
   */
  protected boolean isPlainIdentifier(String srcName)  {


    if(srcName.indexOf(" ")>=0 ||
       (srcName.indexOf("[")>=0) ||
       (srcName.indexOf("]")>=0)){

       return false;
    }

    // Uppercasing first lets lowercase letters pass the base check, so "order_id" counts as plain
    // while "order id" and "[x]" do not.
    return super.isPlainIdentifier(srcName.toUpperCase());
  }

  /**
   * convert to TargetDB
   * @param srcName String
   * @return String
   */
  protected String convertDefault(String srcName){

    Preconditions.check((convertType!=NameConvertType.WITH_DEFAULT),
                        "only NAMECONVERT_WITHDEFAULT type should call this function");
     return quote(srcName);
  }
}
