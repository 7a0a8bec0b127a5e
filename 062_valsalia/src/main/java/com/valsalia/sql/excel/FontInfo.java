/*
 * Collects theme colors into an int list in the order the color scheme lists its child elements.
 */
package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

class FontInfo {
  protected XmlElement themeNode;

  protected com.valsalia.global.IntArrayList colors;

  FontInfo( XmlElement theme ) {
    colors = new com.valsalia.global.IntArrayList();
    this.themeNode = theme;

    XmlElement themeElements = XmlParser.getChild( theme, "a:themeElements" );
    if( themeElements != null ) {
      XmlElement clrScheme = XmlParser.getChild( themeElements, "a:clrScheme" );
      if( clrScheme != null ) {
        // Walks children by index until getChild returns something that is not an XmlElement,
        // which ends the scan.
        for( int i = 0; ; i++ ) {
          Object iclrObj = clrScheme.getChild( i );
          if( !( iclrObj instanceof XmlElement ))
            break;
          XmlElement iclr = ( XmlElement )iclrObj;
          // The system color's last value is preferred over an sRGB value; entries with neither
          // are skipped, so list positions can differ from scheme positions.
          String rgb = XmlParser.getChildString( iclr, "a:sysClr", "lastClr" );
          if( rgb == null )
            rgb = XmlParser.getChildString( iclr, "a:srgbClr", "val" );
          if( rgb != null ) {
            // Parsed as hex, so "1F497D" becomes 0x1F497D; a non-hex string throws
            // NumberFormatException.
            colors.add( Integer.parseInt( rgb, 16 ));
            
          }
        }
      }
    }
  }
}
