package com.valsalia.xml.parse;

import com.valsalia.xml.XmlDeclaration;

import java.io.CharArrayReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the XML declaration (&lt;?xml version="…" encoding="…"?&gt;) at the start of the
 * characters given, through the JDK's StAX reader.
 */
class XmlDeclarationScanner {
    protected XmlDeclaration declaration;
    private final char[] value;
    private final int start;
    private final int length;

    XmlDeclarationScanner(char[] value, int start, int length) {
        this.value = value;
        this.start = start;
        this.length = length;
    }

    /**
     * 1 when the characters begin with an XML declaration, which is then in declaration; -1 when
     * they don't.
     */
    int scan() {
        try {
            XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(
                    new CharArrayReader(value, start, length));
            if (r.getVersion() == null)
                return -1;
            declaration = new XmlDeclaration();
            declaration.version = r.getVersion();
            declaration.encoding = r.getCharacterEncodingScheme();
            if (r.standaloneSet())
                declaration.standalone = Boolean.valueOf(r.isStandalone());
            return 1;
        } catch (XMLStreamException e) {
            return -1;
        }
    }
}
