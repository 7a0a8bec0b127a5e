package com.valsalia.xml.parse;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.ComplexTypeDef;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

/**
 * Reads one XML document into a ComplexTypeDef: its declaration as prefix and its element tree as
 * complexContent. The reading itself is the JDK's SAX parser; this class builds the elements.
 * Names are kept as written (with their prefixes), namespace declarations stay attributes, text is
 * a String child and a CDATA section a CDataSection child. Text of white space only is dropped
 * between elements and kept where it is an element's whole content.
 */
public class ParserWorker extends DefaultHandler2 {
    private XmlParser parent;
    private ConnectionInfo config;

    private ComplexTypeDef document;
    private Locator locator;
    private final ArrayList<XmlElement> open = new ArrayList<XmlElement>();
    private final StringBuilder text = new StringBuilder();
    private boolean inCData;

    public ParserWorker(XmlParser parent, ConnectionInfo config) {
        this.parent = parent;
        this.config = config;
    }

    /**
     * Parses the file, read through access or, when access is null, through a file opened here.
     * With keepOpen the access stays held by the returned FileSource until it is closed; without
     * it a file opened here is closed once read. The worker goes back to its parser's pool after.
     */
    public FileSource parse(VirtualFile file, FileAccess access, boolean keepOpen) throws SchemaException {
        boolean ownAccess = access == null;
        try {
            if (ownAccess) {
                access = FileOpener.open(file, 1, 0, this.config);
            }
            byte[] bytes = new byte[(int)access.length()];
            access.read(0L, bytes);
            ComplexTypeDef parsed = this.read(new InputSource(new ByteArrayInputStream(bytes)));
            if (ownAccess && !keepOpen) {
                access.release();
                access = null;
            }
            String encoding = parsed.prefix != null ? parsed.prefix.encoding : null;
            return new FileSource(parsed, file, keepOpen ? access : null, this.config, encoding);
        } catch (SQLException e) {
            throw new SchemaException(2, "", e.getMessage());
        } finally {
            if (this.parent != null) {
                this.parent.releaseParser(this);
            }
        }
    }

    public ComplexTypeDef parseText(String content) throws SchemaException {
        return this.read(new InputSource(new StringReader(content)));
    }

    private ComplexTypeDef read(InputSource source) throws SchemaException {
        this.document = new ComplexTypeDef();
        this.open.clear();
        this.text.setLength(0);
        this.inCData = false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            SAXParser parser = factory.newSAXParser();
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
            parser.parse(source, this);
            return this.document;
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new SchemaException(2, "1", e.getMessage());
        } finally {
            this.document = null;
            this.locator = null;
            this.open.clear();
        }
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startDocument() {
        XmlDeclaration declaration = new XmlDeclaration();
        if (this.locator instanceof Locator2) {
            Locator2 info = (Locator2)this.locator;
            if (info.getXMLVersion() != null) {
                declaration.version = info.getXMLVersion();
            }
            declaration.encoding = info.getEncoding();
        }
        this.document.prefix = declaration;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.flushText(false);
        XmlElement element = new XmlElement(qName);
        for (int i = 0; i < attributes.getLength(); i++) {
            element.setAttribute(attributes.getQName(i), attributes.getValue(i));
        }
        if (this.open.isEmpty()) {
            this.document.complexContent = element;
        } else {
            this.open.get(this.open.size() - 1).addChild(element);
        }
        this.open.add(element);
    }

    public void endElement(String uri, String localName, String qName) {
        XmlElement element = this.open.get(this.open.size() - 1);
        this.flushText(element.getChild(0) == null);
        this.open.remove(this.open.size() - 1);
    }

    public void characters(char[] ch, int start, int length) {
        if (this.inCData) {
            this.text.append(ch, start, length);
        } else if (!this.open.isEmpty()) {
            this.text.append(ch, start, length);
        }
    }

    public void startCDATA() {
        this.flushText(false);
        this.inCData = true;
    }

    public void endCDATA() {
        this.open.get(this.open.size() - 1).addChild(new CDataSection(this.text.toString()));
        this.text.setLength(0);
        this.inCData = false;
    }

    /**
     * Adds the pending text to the open element. White space only is kept when wholeContent says
     * it is all the element holds.
     */
    private void flushText(boolean wholeContent) {
        if (this.text.length() > 0 && !this.open.isEmpty()) {
            String value = this.text.toString();
            if (wholeContent || value.trim().length() > 0) {
                this.open.get(this.open.size() - 1).addChild(value);
            }
        }
        this.text.setLength(0);
    }
}
