/*
 * Writes its text as a CDATA section into a CharBuilder: the opening marker, the text when
 * non-null, then the closing marker, after which the builder goes to CharBuilder.flushTo with the
 * error handler and indent.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrorHandler;
import java.sql.SQLException;

public class CDataSection extends CharData implements SqlCallback {

    public CDataSection(String textA) {
        super(textA);
    }

    public void invoke(SqlErrorHandler error, CharBuilder b, String indent) throws SQLException {
        b.appendString("<![CDATA[");
        if (text!=null) {
            b.appendString(text);
        }
        b.appendString("]]>");
        CharBuilder.flushTo(error, b, indent);
    }
}
