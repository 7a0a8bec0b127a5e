/*
 * Holds one named cell style read from the attributes of an XML element: its name, the xf index it
 * points to, its built-in id, its outline level and two flags.
 */
package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

class CellStyleInfo {
  String styleName;// name="钱币 2" xfId="44"
  protected int xfId;
  protected int builtinId;//builtinId="4"内置定义的格式代码
  protected int outlineLevel;//iLevel="0" hidden="0" customBuiltin="0"
  protected boolean hidden;//iLevel="0" hidden="0" customBuiltin="0"
  protected boolean customBuiltin;//iLevel="0" hidden="0" customBuiltin="0"

  CellStyleInfo(XmlElement ident){
    // A null element leaves every field at its default: a null name, zero numbers and false flags.
    if(ident != null){
      //name="钱币 2" xfId="44"
      styleName=XmlParser.getText(ident, "name");
      xfId=XmlParser.getTextAsInt(ident, "xfId");
      builtinId=XmlParser.getTextAsInt(ident, "builtinId");
      // iLevel="0" hidden="0" customBuiltin="0"
      outlineLevel=XmlParser.getTextAsInt(ident, "iLevel");
      hidden=XmlParser.getTextAsBoolean(ident, "hidden");
      customBuiltin=XmlParser.getTextAsBoolean(ident, "customBuiltin");
    }
  }
}
