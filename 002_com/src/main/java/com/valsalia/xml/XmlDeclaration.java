/*
 * Holds the three parts of an XML declaration and prints them as one processing instruction.
 * Version starts as "1.0" and encoding and standalone start as null, so a new instance prints
 * <?xml version="1.0"?>. Any part left null is omitted. Setting encoding to "UTF-8" and standalone
 * to Boolean.TRUE gives <?xml version="1.0" encoding="UTF-8" standalone="yes"?>, which flushText
 * then encodes into the buffer.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Writes the XML declaration. Its fields are transient and written by writeFields, in the same
 * order readFields reads them; serialization calls them through writeObject and readObject.
 */
public class XmlDeclaration
    implements XmlWritable, Serializable
{

    transient String version;
    public transient String encoding;
    /**
     * Null means the standalone attribute is left out entirely.
     */
    public transient Boolean standalone;

    public XmlDeclaration()
    {
        version = "1.0";
        encoding = null;
        standalone = null;
    }

    public void writeSql(com.valsalia.concurrent.ChunkBuffer cb, com.valsalia.collect.TextWriter struct, String charsetName)
        throws SQLException
    {
        struct.append("<?xml");
        if(version != null)
        {
            struct.append(" version=\"");
            struct.append(version);
            struct.append("\"");
        }
        if(encoding != null)
        {
            struct.append(" encoding=\"");
            struct.append(encoding);
            struct.append("\"");
        }
        if(standalone != null)
        {
            struct.append(" standalone=\"");
            // Any non-null Boolean that is not the Boolean.TRUE instance is written as "no".
            struct.append(standalone != Boolean.TRUE ? "no" : "yes");
            struct.append("\"");
        }
        struct.append("?>");
        // The text is pushed to the buffer at once, so the declaration is encoded with charsetName
        // before any later content.
        XmlUtil.flushText(cb, struct, charsetName);
    }

    private synchronized void writeFields(ObjectOutputStream os)
        throws IOException
    {
        XmlUtil.writeNullableString(os, version);
        XmlUtil.writeNullableString(os, encoding);
        os.writeObject(standalone);
    }

    private synchronized void readFields(ObjectInputStream os)
        throws IOException, ClassNotFoundException
    {
        version = XmlUtil.readNullableString(os);
        encoding = XmlUtil.readNullableString(os);
        standalone = (Boolean)os.readObject();
        // Boolean.TRUE itself again, as writeSql tests it by identity.
        if(standalone != null)
            standalone = Boolean.valueOf(standalone.booleanValue());
    }

    private void writeObject(ObjectOutputStream os)
        throws IOException
    {
        // All declared fields are transient, so the default step writes none of them and
        // writeFields carries the data.
        os.defaultWriteObject();
        writeFields(os);
    }

    private void readObject(ObjectInputStream os)
        throws IOException, ClassNotFoundException
    {
        os.defaultReadObject();
        readFields(os);
    }
}
