package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.parse.XmlReader;
import com.valsalia.xml.parse.XmlResultParser;
import com.valsalia.xml.xpath.LocationStep;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

/**
 * These static methods are only for implementation. Partial method parameters are not checked and
 * illegally passing arguments may cause unpredicted results.
 */
public class XmlUtils{
    /** Append a character reference to a char buffer, checks if the result contains illegal XML char */
    public static void appendCharRef(CharBuilder out, char[] buf, int offset, int len, int radix) throws SQLException{
        //                    0         1         2         3         0         1         2         3
        //                    01234567890123456789012345678901234567890123456789012345678901234567890123
        //                    err:XQST0090 Character reference to illegal XML character:
        final int h = 0xD800, l = 0xDC00;
        // Digits are taken as already checked for the radix. Example: "1F600" in radix 16 gives
        // 0x1F600.
        int code = 0;
        for(int i=0; i<len; i++)
            code = code*radix + Character.digit(buf[offset+i], radix);
        // A BMP code goes out as one char. Surrogates D800-DFFF, FFFE-FFFF and controls below 0x20
        // other than tab, LF and CR are rejected with 787202.
        if (code < 0x10000){
            if (code >= 0xD800 && code < 0xE000 || //D800-DFFF
                    code >= 0xFFFE //FFFE-FFFF
                    ||(code < 0x20 && code != 0x9 && code != 0xd && code != 0xa)) //0-8, b, c, e-1f
                throw SqlErrors.createSqlException("err:XQST0090 Character reference to illegal XML character:" + (radix == 10 ? "&#" : "&#x") + new String(buf, offset, len) + ";",
                    787202);
            out.appendChar((char)code);
        }else if (code < 0x110000){
            // Codes 0x10000-0x10FFFF become a surrogate pair. Example: 0x1F600 - 0x10000 = 0xF600,
            // high 0xD800+0x3D = 0xD83D, low 0xDC00+0x200 = 0xDE00.
            code -= 0x10000;
            out.appendChar((char)(h + (code>>10)));
            out.appendChar((char)(l + (code&0x03FF)));
        }else //above 0x10FFFF
            throw SqlErrors.createSqlException("err:XQST0090 Character reference to illegal XML character:" + (radix == 10 ? "&#" : "&#x") + new String(buf, offset, len) + ";",
                787202);
    }
    /** Append the character codes of a text, in hex or in decimal, to a char buffer */
    protected static void appendCharCodes(CharBuilder cb, String s, int base){
        // Codes are appended back to back with no separator or padding, so the output cannot be
        // split back into single codes.
        for(int i=0; i<s.length(); i++){
            int j = s.charAt(i);
            if (base == 16)
                cb.appendString(Integer.toHexString(j));
            else{
                // In decimal, each new digit is inserted at the same position, so the digits come
                // out most significant first. Example: 'A' (65) inserts '5', then '6' before it,
                // giving "65". Zero gives "0".
                int pos = cb.length();
                while(true){
                    int l = j%10;
                    cb.insertChar(pos, (char)('0' + l));
                    if (j == l) break;
                    j /= 10;
                }
            }
        }
    }
    /**
     * Split a text to several pieces by white spaces (space, tab, carrage return, line feed).
     * The text returned contains no duplicate white spaces.
     * @param buf the string buffer used to put text pieces.
     * @param text the text to normalize.
     * @return the normalized text.
     */
    public static final String normalizeSpace(StringBuffer buf, String text){
        // Null or empty text is returned as it is. Each run of space, tab, CR or LF becomes one
        // space. A leading or trailing run is kept as one space and not trimmed.
        if (text != null && text.length() > 0){
            buf.setLength(0);
            char last = 0;
            for(int i=0; i<text.length(); i++){
                char c = text.charAt(i);
                switch (c){
                case 0x20:
                case 0x0d:
                case 0x0a:
                case 0x09:
                    if (last != 0x20)
                        c = 0x20;
                    else
                        continue;
                }
                buf.append(c);
                last = c;
            }
            // A new interned string is made only when collapsing changed the text. Otherwise the
            // original instance is returned.
            if (!text.contentEquals(buf))
                text = buf.toString().intern();
        }return text;
    }
    /**
     * Split a buffer part to several pieces by white spaces (space, tab, carrage return, line feed).
     * The text returned contains no duplicate white spaces.
     * @param buf the string buffer used to put text pieces.
     * @param cbuf the char array containing a text part to normalize.
     * @param offset the start position to normalize (inclusive).
     * @param len the end position to normalize (exclusive).
     * @return the normalized text.
     */
    public static final String normalizeChars(StringBuffer buf, char[] cbuf, int offset, int len){
        // len is used as the exclusive end index, not as a count. The result is always interned,
        // and a non-positive len gives "".
        if (len > 0){
            buf.setLength(0);
            // Starting with last as a space drops a leading run of whitespace completely. A
            // trailing run is still kept as one space.
            char last = ' ';
            while(offset < len){
                char c = cbuf[offset++];
                switch (c){
                case 0x20:
                case 0x0d:
                case 0x0a:
                case 0x09:
                    if (last != 0x20)
                        c = 0x20;
                    else
                        continue;
                }
                buf.append(c);
                last = c;
            }return buf.toString().intern();
        }return "";
    }
    /** Is a URI a full one */
    public static boolean isAbsoluteUri(String u){
        // Text that does not parse as a URI counts as not absolute.
        try{
            return new URI(u).isAbsolute();
        }catch(URISyntaxException x){
            return false;
        }
    }
    /** Resolve an URI according a base URI */
    public static String resolveUri(String baseUri, String relativeUri) throws XmlException{
        // An absolute reference is returned without parsing the base. A base that does not parse
        // raises XPTY0004 with code 787203.
        if (XmlUtils.isAbsoluteUri(relativeUri))
            return relativeUri;
        try{
            return new URI(baseUri).resolve(relativeUri).toString();
        }catch(URISyntaxException | IllegalArgumentException x){
            throw new XmlException(787203, "err:XPTY0004", "Invalid URI " + relativeUri);
        }
    }
    /** Append an ExternalIDs to the string buffer */
    protected static void appendExternalId(CharBuilder out, String[] ids){
        // Output starts with a space. A null ids[0] selects the SYSTEM form. Otherwise PUBLIC is
        // followed by ids[0]. ids[1] is always written. Values are appended as given, with no
        // quotes added.
        out.appendChar(' ');
        if (ids[0] == null)
            out.appendString("SYSTEM");
        else{
            out.appendString("PUBLIC");
            out.appendChar(' ');
            out.appendString(ids[0]);
        }
        out.appendChar(' ');
        out.appendString(ids[1]);
    }
    /** Not supported; always returns null. */
    public static String resolveEntity(String systemId, String elementName) throws XmlException{
        return null;
    }
    /** Read a nullable string from the data input */
    public static String readNullableString(DataInput t) throws IOException{
        // Must mirror writeNullableString. A flag byte follows only an empty UTF string: 1 means
        // null, 0 means empty. Non-empty strings have no flag byte.
        String s = t.readUTF();
        if (s.length() == 0){
            if (t.readByte() == 1)
                s = null;
        }return s;
    }
    /** Write a nullable string to the data output */
    public static void writeNullableString(DataOutput t, String s) throws IOException{
        // A flag byte follows only the empty string, so null and "" can be told apart on reading.
        // Strings whose modified UTF-8 form exceeds 65535 bytes make writeUTF throw
        // UTFDataFormatException.
        if (null == s){
            t.writeUTF("");
            t.writeByte(1);
        }else if (s.length() == 0){
            t.writeUTF("");
            t.writeByte(0);
        }else
            t.writeUTF(s);
    }
    /** Is there an ExpressionEvaluator instance in the step */
    public static boolean containsStep(LocationStep step){
        // Parts are scanned from last to first, and the scan stops at the first
        // ExpressionEvaluator found.
        for(int i=step.getPartCount()-1; i>=0; i--)
            if (step.getRawPart(i) instanceof ExpressionEvaluator)
                return true;
        return false;
    }
    /**
     * Create the source byte array for a XML instance
     * @param doctype the text used for ROOT name for a document root node.
     * @param options information object for document root
     * @throws SQLException if failed writing to bytes.
     */
    public static byte[] toBytes(String doctype, StorageConfig options)
            throws SQLException{
        // options must be non-null. Version 1.1 is written only when the versionNumber property is
        // exactly "1.1"; any other value gives 1.0. Example without encoding: <?xml
        // version="1.0"?><ROOT/>. doctype is inserted unescaped.
        CharBuilder cb = new CharBuilder();
        cb.appendString("<?xml version=\"");
        int version = 10; //DefaultXmlVersion = 1.0
        if (options.properties != null && "1.1".equals(options.properties.getProperty("versionNumber")))
            version = 11;
        switch (version){
        case 10:
            cb.appendString("1.0");
            break;
        case 11:
            cb.appendString("1.1");
            break;
        }cb.appendString("\"");
        // append the encoding if one is set
        String encoding = options.charset;
        if (encoding != null){
            cb.appendString(" encoding=\"");
            cb.appendString(encoding);
            cb.appendString("\"");
        }
        cb.appendString("?>");
        cb.appendString("<");
        cb.appendString(doctype);
        cb.appendString("/>");
        // The fallback charset is used only for the bytes. No encoding attribute is written for
        // it.
        if (encoding == null)
            encoding = "ISO8859_1";
        return ValueConverter.toBytes(cb, encoding);
    }
    /**
     * Create a Document object which contains only a root element here
     * @param doctype the text used for ROOT name for a document root node.
     * @param encoding the character encoding to use in the XML text.
     * @return A Document object with a empty root
     */
    public static Document newDocument(String doctype, String encoding){
        // A null doctype gives a document with no root element. The header keeps the default
        // version and leaves standalone unset.
        XmlDeclaration header = new XmlDeclaration();
        header.encoding = encoding;
        // create Document object
        Document doc = new Document();
        doc.header = header;
        // create root element
        if (doctype != null){
            XmlElement elem = new XmlElement(doctype);
            doc.setDelegate(elem);
        }return doc;
    }
    /**
     * Create a XmlReader and Document object which contains only a root element here
     * @param doctype the text used for ROOT name for a document root node.
     * @param path the resource path
     * @param streamPool the byte store
     * @param options information object for document root
     * @param encoding the character encoding to use in the XML text.
     * @return A parser instance with a empty root
     */
    public static XmlReader newReader(String doctype, ResourcePath path, AbstractByteStore streamPool, StorageConfig options, String encoding){
        // Unlike newDocument, standalone is set, so the header is written with standalone="yes".
        XmlDeclaration header = new XmlDeclaration();
        header.encoding = encoding;
        header.standalone = Boolean.TRUE;
        // create Document object
        Document doc = new Document();
        doc.header = header;
        // create root element
        if (doctype != null){
            XmlElement elem = new XmlElement(doctype);
            doc.setDelegate(elem);
        }return new XmlReader(doc, path, streamPool, options, encoding);
    }
    /**
     * Parse xml text fragment
     * @param fragment the XML text to parse.
     * @param options the parser options; a default one is used if null.
     * @return the document, its root element, or the content of the fragment
     */
    public static Object parseFragment(String fragment, StorageConfig options) throws SQLException{
        // The text is first parsed as a whole document. The document is returned when its body is
        // set, otherwise its root element. A null fragment gives null.
        if (fragment != null){
            if (options == null)
                options = new StorageConfig(0, null, null, null);
            XmlResultParser ep = new XmlResultParser(null, options);
            try{
                Document doc = (Document)ep.prepareStatement(fragment);
                return doc.body != null ? doc : doc.getDelegate();
            }catch(SQLException fwd){
                // On failure, the text is retried inside a CONTENT wrapper so bare text or several
                // top-level nodes can parse. The wrapper is dropped by returning its content. A
                // second failure propagates.
                XmlElement v = ep.prepareStatement("<CONTENT>" + fragment + "</CONTENT>").getDelegate();
                return v.getValue6();
            }
        }return null;
    }
    /**
     * Parse an input stream which contains XML document and turn it into a Document instance
     * @param source the input stream which contains the XML text
     * @param options the parser options; a default one is used if null.
     * @return Document An XML document
     * @throws SQLException
     */
    public static Document parse(InputStream source, StorageConfig options) throws SQLException{
        try{
            if (options == null)
                options = new StorageConfig(0, null, null, null);
            // create result parser
            XmlResultParser ep = new XmlResultParser(null, options);
            return ep.parseInputStream(source);
        }catch(SQLException x){
            // Codes 787201-787203 pass through unchanged. Any other failure is re-raised with code
            // 139264, keeping only the message.
            switch(x.getErrorCode()){
            case 787201:
            case 787202:
            case 787203:
                throw x;
            default:
                throw SqlErrors.createSqlException(x.getMessage(), 139264);
            }
        }
    }
    /**
     * Parse xml text and turn it into a Document instance
     * @param source the string variable containing the XML text
     * @param options the parser options; a default one is used if null.
     * @return Document An XML document
     * @throws SQLException
     */
    public static Document parseString(String source, StorageConfig options) throws SQLException{
        try{
            if (options == null)
                options = new StorageConfig(0, null, null, null);
            // create result parser
            XmlResultParser ep = new XmlResultParser(null, options);
            Object instance = ep.prepareStatement(source);
            return (Document)instance;
        }catch(SQLException x){
            switch(x.getErrorCode()){
            case 787201:
            case 787202:
            case 787203:
                throw x;
            default:
                throw SqlErrors.createSqlException(x.getMessage(), 139264);
            }
        }
    }
    /**
     * Parse xml text and turn it into an insertable instance
     * @param source the string variable containing the XML text
     * @param options the parser options; a default one is used if null.
     * @return the parsed content
     * @throws SQLException
     */
    public static Object parseContent(String source, StorageConfig options) throws SQLException{
        try{
            if (options == null)
                options = new StorageConfig(0, null, null, null);
            // create result parser
            XmlResultParser ep = new XmlResultParser(null, options);
            // The wrapper lets text or several sibling nodes parse as one element. Only the
            // wrapper's content is returned.
            XmlElement v = ep.prepareStatement("<CONTENT>" + source + "</CONTENT>").getDelegate();
            return v.getValue6();
        }catch(SQLException x){
            switch(x.getErrorCode()){
            case 787201:
            case 787202:
            case 787203:
                throw x;
            default:
                throw SqlErrors.createSqlException(x.getMessage(), 139264);
            }
        }
    }
    /**
     * Open a parser object on a ResourcePath
     * @return the reader
     */
    public static XmlReader openParser(ResourcePath path, AbstractByteStore streamPool, boolean parseDtd, StorageConfig options) throws SQLException{
        // options is passed on as given. Unlike the parse methods, no default is created when it
        // is null.
        return new XmlResultParser(null, options).createStatement(path, streamPool, parseDtd);
    }
}
