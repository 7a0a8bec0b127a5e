package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlUtil;

class FontInfo {
  protected XmlElement themeNode;

  protected com.valsalia.global.IntList colors;

  FontInfo( XmlElement theme ) {
    colors = new com.valsalia.global.IntList();
    this.themeNode = theme;

    XmlElement themeElements = XmlUtil.findChild( theme, "a:themeElements" );
    if( themeElements != null ) {
      XmlElement clrScheme = XmlUtil.findChild( themeElements, "a:clrScheme" );
      if( clrScheme != null ) {
        for( int i = 0; ; i++ ) {
          Object iclrObj = clrScheme.getChild( i );
          if( !( iclrObj instanceof XmlElement ))
            break;
          XmlElement iclr = ( XmlElement )iclrObj;
          String rgb = XmlUtil.getChildAttribute( iclr, "a:sysClr", "lastClr" );
          if( rgb == null )
            rgb = XmlUtil.getChildAttribute( iclr, "a:srgbClr", "val" );
          if( rgb != null ) {
            colors.add( Integer.parseInt( rgb, 16 ));
            
          }
        }
      }
    }
  }
}
