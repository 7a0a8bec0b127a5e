package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrorHandler;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/** XML header item for xml documents. */
public class XmlDeclaration implements SqlCallback, Serializable{
    private static final long                SERIAL_VERSION = 1L;
    public static final String               DEFAULT_VERSION = "1.0";
    /**
     * These fields are transient and are written by writeObject as version, encoding, standalone.
     * readObject reads them in the same order.
     */
    public transient String                  version = DEFAULT_VERSION;
    public transient String                  encoding = null; //no default
    public transient Boolean                 standalone = null; //null if not set

    public String toString(){
        CharBuilder sb = new CharBuilder();
        try{
            invoke(null, sb, null);
        }catch(SQLException x){
            // toString cannot throw a checked exception, so a SQLException is rethrown as an
            // Error.
            throw new Error(x.getMessage());
        }
        return sb.toString();
    }

    /**
     * Put the object to the text result.
     * @throws SQLException
     */
    public void invoke(SqlErrorHandler out, CharBuilder xml, String attributeName) throws SQLException{
        // Each attribute is written only when its field is non-null, always in the order version,
        // encoding, standalone. Values are not escaped.
        xml.appendString("<?xml");
        if (version != null){
            xml.appendString(" version=\"");
            xml.appendString(version);
            xml.appendString("\"");
        }
        if (encoding != null){
            xml.appendString(" encoding=\"");
            xml.appendString(encoding);
            xml.appendString("\"");
        }
        if (standalone != null){
            xml.appendString(" standalone=\"");
            xml.appendString(standalone.booleanValue() ? "yes" : "no");
            xml.appendString("\"");
        }
        xml.appendString("?>");
        CharBuilder.flushTo(out, xml, attributeName);
    }
    private synchronized void writeObject(ObjectOutputStream out) throws IOException{
        XmlUtils.writeNullableString(out, version);
        XmlUtils.writeNullableString(out, encoding);
        out.writeObject(standalone);
    }
    /**
     * The read order must match writeObject exactly, or the fields are shifted.
     */
    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        version = XmlUtils.readNullableString(in);
        encoding = XmlUtils.readNullableString(in);
        standalone = (Boolean)in.readObject();
    }
}
