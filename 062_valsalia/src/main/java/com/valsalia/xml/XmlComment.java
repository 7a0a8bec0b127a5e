/*
 * Renders a comment node as XML text. handle writes the inherited text between comment delimiters,
 * or nothing between them when text is null, and then passes the sink and buffer to
 * XmlUtils.writeChildren.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.valsalia.global.StatementHandler;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;

public class XmlComment
   extends EntityRef implements StatementHandler
{

    public XmlComment(String i_name)
    {
        super(i_name);
    }

    public String toString()
    {
        TextBuffer buf = new TextBuffer();
        try{
            // No sink or charset is given here, and any SQLException is rethrown as an Error.
            this.handle(null,buf,null);
        } catch(SQLException e){ 
           throw new Error(e.getMessage());
        }
        return buf.toString();
    }

    public void handle(XmlTextSink stmt,TextBuffer buf,String charset) throws SQLException
    {
        buf.appendString("<!--");
        if(text!=null) {
			buf.appendString(text);
		}
        buf.appendString("-->");

        XmlUtils.writeChildren(stmt,buf,charset);
    }

}
