/*
 * Writes its text as a hexadecimal character reference, "&#x", the codes XmlUtils.appendCharCodes
 * produces in base 16, then ";", and flushes the builder; null text writes and flushes nothing.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrorHandler;
import java.sql.SQLException;

public class CharRef extends CharData implements SqlCallback {

    public CharRef(String text) {
        super(text);
    }

    public void invoke(SqlErrorHandler error, CharBuilder b, String indent) throws SQLException {
        if (text==null) {
            return;
        }
        b.appendString("&#x");
        XmlUtils.appendCharCodes(b, this.text, 16);
        b.appendString(";");
        CharBuilder.flushTo(error, b, indent);
    }
}
