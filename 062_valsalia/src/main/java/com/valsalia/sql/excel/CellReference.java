/*
 * Reads a cell position from an element's "ref" text, keeping the element and storing a column
 * shifted up by one and the row number.
 */
package com.valsalia.sql.excel;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

class CellReference {

  protected XmlElement node;

  protected int row, column;

  CellReference( XmlElement c )
  { if( c != null ) {
      node = c;
      String t = XmlParser.getText( c, "ref" );
      if( t != null ) {
        // For a range like "A1:C5", only "C5" after the colon is parsed; a colon at index 0 is not
        // treated as a separator.
        int col = t.indexOf( ':' );
        if( col > 0 )
          t = t.substring( col+1 );
        int r = CellReferences.findCellPartStart( t );
        if( r >= 0 ) {
          column = CellReferences.parseColumnIndex( t.substring( 0, r ))+1;
          row = Integer.parseInt( t.substring( r ));
        }
      }
    }
  }

}
