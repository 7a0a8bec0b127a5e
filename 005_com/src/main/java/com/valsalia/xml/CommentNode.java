/*
 * Renders an XML comment node as text: invoke writes the comment markers around the stored text
 * into a CharBuilder and hands it to CharBuilder.flushTo, and toString runs invoke with no handler
 * and no attribute name.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrorHandler;
import java.sql.SQLException;

/** An XML comment node. */
public class CommentNode extends CharData implements SqlCallback{
    public CommentNode(String text){
        super(text);
    }

    public String toString(){
        CharBuilder cb = new CharBuilder();
        try{
            invoke(null, cb, null);
        }catch(SQLException x){
            // toString cannot declare the checked SQLException, so it is rethrown as an Error that
            // keeps only the message.
            throw new Error(x.getMessage());
        }return cb.toString();
    }

    /**
     * Put the object to the text result.
     * @throws SQLException
     */
    public void invoke(SqlErrorHandler out, CharBuilder xml, String attributeName) throws SQLException{
        xml.appendString("<!--");
        // A null text yields an empty comment, <!---->.
        if (text != null)
          xml.appendString(text);
        xml.appendString("-->");
        CharBuilder.flushTo(out, xml, attributeName);
    }
}
