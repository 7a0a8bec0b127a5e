/*
 * Writes its data as a hexadecimal character reference, &#x...;, followed by the line end.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.OutputContext;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

public class CharRef extends CharacterData implements XmlWritable
{
    public CharRef(String text) {
        super(text);
    }

    @Override
    public void writeXml(OutputContext context, TextBuffer out, String lineEnd) throws SQLException {
        // With null data nothing is written, not even the line end.
        if(this.data != null) {
            out.append("&#x");
            XmlUtil.appendCharCode(out, this.data, 16);
            out.append(";");
            XmlUtil.writeLineEnd(context, out, lineEnd);
        }

    }
}
