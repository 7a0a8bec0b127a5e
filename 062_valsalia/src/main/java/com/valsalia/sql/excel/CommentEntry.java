/*
 * Reads one comment element into its cell reference, author number and rich text; the text is
 * parsed with the given font data only when a "text" child exists.
 */
package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

class CommentEntry {
  String ref;
  int authorId;
  RichTextParser text;

  CommentEntry( XmlElement comment, FontInfo[] fontInfo ) throws SQLException {
    if( comment != null ) {
      ref = XmlParser.getText( comment, "ref" );
      authorId = XmlParser.getTextAsInt( comment, "authorId" );

      XmlElement itex = XmlParser.getChild( comment, "text" );
      // text stays null when the element has no "text" child.
      if( itex != null )
        text = new RichTextParser( itex, fontInfo );
    }
  }
};
