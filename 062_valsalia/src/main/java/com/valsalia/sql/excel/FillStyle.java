/*
 * Reads a cell fill from the patternFill child of a fill element: the pattern type name, plus
 * foreground and background colors as integers.
 */
package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

class FillStyle {
  private String patternType;// none、solid、darkGray

  private int fgColor;// 前景色

  private int bgColor;// 背景色

  protected FillStyle(XmlElement fillElement){
    if(fillElement != null){
      String fgColorText=XmlParser.getChildString(fillElement, "patternFill", "fgColor");
      // A missing color stays 0, while a present but non-numeric value makes Integer.parseInt
      // throw NumberFormatException.
      if(fgColorText != null)fgColor=Integer.parseInt(fgColorText);
      String bgColorText=XmlParser.getChildString(fillElement, "patternFill", "bgColor");
      if(bgColorText != null)bgColor=Integer.parseInt(bgColorText);
      patternType=XmlParser.getChildString(fillElement, "patternFill", "patternType");
    }
  }
}
