package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlUtil;

class CommentEntry {
  String ref;
  int authorId;
  RichText text;

  CommentEntry( XmlElement comment, FontInfo[] fontInfo ) throws SQLException {
    if( comment != null ) {
      ref = XmlUtil.getAttribute( comment, "ref" );
      authorId = XmlUtil.getIntAttribute( comment, "authorId" );

      XmlElement itex = XmlUtil.findChild( comment, "text" );
      if( itex != null )
        text = new RichText( itex, fontInfo );
    }
  }
};
