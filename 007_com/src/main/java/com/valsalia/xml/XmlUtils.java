/*
 * Gathers static helpers for the XML layer: character-reference decoding, whitespace collapsing,
 * URI resolution, a null-aware string encoding for stream serialization, and factories that build
 * or parse documents. The parse helpers create a NodeTreeBuilder, with default options when none
 * are given, and report failures as SQLExceptions. Codes 787201 to 787203 are kept, and any other
 * code is recoded as 139264.
 */
package com.valsalia.xml;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.EncodingUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.TextBuffer;
import com.valsalia.xml.parse.FileSource;
import com.valsalia.xml.xpath.LocationStep;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

public class XmlUtils {
	
	/**
	 * Decodes the len digits at buf[offset] in the given base as value = value * base + digit,
	 * then appends the resulting character, or a surrogate pair, to text.
	 */
	public static void appendCharRef(StringBuffer text, char[] buf, int offset, int len, int base) throws SQLException {
		int value = 0;
		for (int i = 0; i < len; i++)
			value = value * base + Character.digit(buf[offset + i], base);
        // 0x110000 lies above the highest Unicode code point, so such references are rejected
        // before any encoding.
        if (value >= 1114112)
            throw ExceptionFactory.create(
                "err:XQST0090 Character reference to illegal XML character:" + (base == 10 ? "&#" : "&#x") + new String(buf, offset, len) + ";",787202);
		// Example: 0x1F600 minus 0x10000 is 0xF600, giving high unit 0xD800 + 0x3D = 0xD83D and
		// low unit 0xDC00 + 0x200 = 0xDE00. Smaller values are rejected when they are controls
		// other than tab, LF and CR, surrogates 0xD800 to 0xDFFF, or 0xFFFE and 0xFFFF.
		if (value >= 0x10000) {
			// encode as a surrogate pair
			value -= 0x10000;
			text.append((char) ((value >> 10) + 55296));
			text.append((char) ((value & 1023) + 56320));
		} else
			if (value < 32 && value != 9 && value != 13 && value != 10 || value >= 55296 && value < 57344 || value >= 65534)
                throw ExceptionFactory.create("err:XQST0090 Character reference to illegal XML character:" + (base == 10 ? "&#" : "&#x") + new String(buf, offset, len) + ";",787202);
			else
				text.append((char) value);
	}

	/**
	 * Appends each char's code with no separator between codes: in hex through
	 * Integer.toHexString, otherwise in decimal digit by digit.
	 */
	protected static void writeCharCodes(TextBuffer buf, String s, int base) {
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (base == 16)
				buf.append(Integer.toHexString(c));
			else {
				// Each digit, lowest first, is inserted at the same position n, which pushes the
				// earlier ones right; for 65, 5 is inserted, then 6 before it, giving 65.
				int n = buf.length();
				do {
					int y = c % 10;
					buf.insert(n, (char) (48 + y));
					c /= 10;
				} while (c != 0);
			}
		}

	}

	/**
	 * Collapses each run of tab, LF, CR and space into one space without trimming, so "a\t\n b"
	 * becomes "a b". buf is scratch space and is cleared first, and null or empty input is
	 * returned as given.
	 */
	public static final String normalizeSpace(StringBuffer buf, String s) {
		if (s != null && s.length() > 0) {
			buf.setLength(0);
			char prevChar = '\0';
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				switch (ch) {
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					// prevChar starts as NUL, so the first whitespace of a run is kept as a space
					// and the rest of the run is skipped.
					if (prevChar == ' ')
						continue;
					ch = ' ';
					// fall through

				default:
					buf.append(ch);
					prevChar = ch;
					break;
				}
			}

			// The original string is returned when nothing changed, so no new String is built.
			if (!s.contentEquals(buf))
				s = buf.toString();
		}
		return s;
	}

	/**
	 * Same collapsing for a StringBuffer, but a non-empty input always yields a new String, and an
	 * empty sb yields "".
	 */
	public static final String normalizeSpace(StringBuffer buf, StringBuffer sb) {
		if (sb.length() > 0) {
			buf.setLength(0);
			char prevChar = '\0';
			for (int i = 0; i < sb.length(); i++) {
				char ch = sb.charAt(i);
				switch (ch) {
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					if (prevChar == ' ')
						continue;
					ch = ' ';
					// fall through

				default:
					buf.append(ch);
					prevChar = ch;
					break;
				}
			}

			sb = buf;
		}
		return sb.toString();
	}

	/**
	 * True only when the text parses as a URI and has a scheme; unparseable text counts as not
	 * absolute.
	 */
	public static boolean isAbsoluteUri(String uri) {
		try {
            return new URI(uri).isAbsolute();
        } catch (URISyntaxException e) {
			return false;
        }
	}

	/**
	 * Absolute URIs are returned unchanged; others are resolved against base, so base /a/b with
	 * uri c gives /a/c.
	 */
	public static String resolveUri(String base, String uri) throws XQueryException {
		if (isAbsoluteUri(uri))
			return uri;
		try {
			URI u = new URI(base);
			u = u.resolve(uri);
			return u.toString();
        } catch (URISyntaxException | IllegalArgumentException e) {
			// Raised for a malformed base as well as for a uri that URI.resolve rejects; the
			// message names only uri.
			throw new XQueryException(787203, "err:XPTY0004", "Invalid URI " + uri);
		}
	}

	/**
	 * pubSys[0] is the public identifier and pubSys[1] the system identifier, giving " SYSTEM s"
	 * or " PUBLIC p s"; both values are appended exactly as given, without added quotes.
	 */
	protected static void writeDoctype(TextBuffer buf, String pubSys[]) {
		buf.append(' ');
		if (pubSys[0] == null)
			buf.append("SYSTEM");
		else {
			buf.append("PUBLIC");
			buf.append(' ');
			buf.append(pubSys[0]);
		}
		buf.append(' ');
		buf.append(pubSys[1]);
	}

	public static String resolveEntity(String publicId, String systemId) throws XQueryException {
		return null;
	}

	// an empty string followed by a marker byte of 1 stands for null
	public static String readNullableString(DataInput in) throws IOException {
		String s = in.readUTF();
		// The marker byte is read only after an empty string, and writeNullableString writes 0
		// there for a real empty string, so each case consumes exactly the bytes that were
		// written.
		if (s.length() == 0 && in.readByte() == 1) { return null; }
		return s;
	}

	/**
	 * Non-empty strings carry no marker byte; writeUTF limits the encoded string to 65535 bytes.
	 */
	public static void writeNullableString(DataOutput out, String s) throws IOException {
		if (null == s) {
			out.writeUTF("");
			out.writeByte(1);
		} else if (s.length() == 0) {
			out.writeUTF("");
			out.writeByte(0);
		} else {
			out.writeUTF(s);
		}
	}

	/**
	 * Scans the children from the last one backward and stops at the first TextNode.
	 */
	public static boolean hasTextChild(XmlNode x) {
		boolean txt = false;
		for (int i = x.getChildCount() - 1; i >= 0; i--)
			if (x.getChild(i) instanceof TextNode) {
				txt = true;
				break;
			}
		return txt;
	}

	/**
	 * Builds a declaration plus an empty root element, such as <?xml version="1.0"
	 * encoding="UTF-8"?><doc/>, and encodes it to bytes; opts must not be null.
	 */
	public static byte[] toBytes(String docElement, ConnectOptions opts) throws SQLException {
		TextBuffer buf = new TextBuffer();
		buf.append("<?xml version=\"");
		int version = 10;
		// Version 1.1 is chosen only when property versionNumber is exactly "1.1"; anything else,
		// including absent properties, gives 1.0.
		if (opts.properties != null && "1.1".equals(opts.properties.getProperty("versionNumber"))) version = 11;
		switch (version) {
		case 10:
			buf.append("1.0");
			break;

		case 11:
			buf.append("1.1");
			break;
		}
		buf.append("\"");
		String file_encoding = opts.encoding;
		if (file_encoding != null) {
			buf.append(" encoding=\"");
			buf.append(file_encoding);
			buf.append("\"");
		}
		buf.append("?>");
		buf.append("<");
		buf.append(docElement);
		buf.append("/>");
		// Without an encoding, the declaration omits that attribute and the bytes are encoded as
		// ISO8859_1.
		if (file_encoding == null)
			file_encoding = "ISO8859_1";
		return EncodingUtil.toBytes(buf, file_encoding);
	}

	/**
	 * The header carries the given encoding and no standalone value; a root element is attached
	 * only when root is non-null.
	 */
	public static DocumentBody createDocument(String root, String encoding) {
		XmlDeclaration d = new XmlDeclaration();
		d.encoding = encoding;
		DocumentBody doc = new DocumentBody();
		doc.header = d;
		if (root != null) {
			XmlNode n = new XmlNode(root);			
			doc.setDelegate(n);
		}
		return doc;
	}

	/**
	 * Builds the same document shape as createDocument but with standalone set to TRUE, then hands
	 * it to a FileSource together with the same encoding.
	 */
	public static FileSource createParser(String docElement, FileObject source, FileHandle fix, ConnectOptions opts, String encoding) {
        XmlDeclaration d = new XmlDeclaration();
		d.encoding = encoding;
		d.standalone = Boolean.TRUE;
		DocumentBody doc = new DocumentBody();
		doc.header = d;
		if (docElement != null) {
			XmlNode n = new XmlNode(docElement);
			doc.setDelegate(n);
		}
		return new FileSource(doc, source, fix, opts, encoding);
	}

    /**
     * Tries the text as a complete document first, returning the document when it has a trailer
     * and its root delegate otherwise. If the wrapped retry also fails, that exception propagates.
     */
    public static Object parseValue(String text, ConnectOptions opts) throws SQLException {
		if (text == null)
            return null;
        if (opts == null)
            opts = new ConnectOptions(0, null, null, null);
        com.valsalia.sql.NodeTreeBuilder sp = new com.valsalia.sql.NodeTreeBuilder(null, opts);
		try {
			DocumentBody document = (DocumentBody) sp.createCommand(text);
			if (document.trailer != null)
				return document;
			return document.getDelegate();
		} catch (SQLException e) {
            // not a well-formed document: parse it as element content instead
            return sp.createCommand("<CONTENT>" + text +"</CONTENT>").getDelegate().getContent();
        }
	}

    public static DocumentBody parseStream(InputStream is, ConnectOptions opts) throws SQLException {
		try {
            if (opts == null)
                opts = new ConnectOptions(0, null, null, null);
			com.valsalia.sql.NodeTreeBuilder sp = new com.valsalia.sql.NodeTreeBuilder(null, opts);
            return (DocumentBody) sp.parseStream(is);
		} catch (SQLException e) {
			// Codes 787201, 787202 and 787203 are rethrown as they are; any other SQLException is
			// replaced by a new one with the same message and code 139264.
			switch (e.getErrorCode()) {
			case 787201:
			case 787202:
			case 787203:
				break;
			default:
                e = ExceptionFactory.create(e.getMessage(),139264);
				break;
			}
			throw e;
		}
	}
    
	public static DocumentBody parseDocument(String document, ConnectOptions opts) throws SQLException {
		try {
            if (opts == null)
                opts = new ConnectOptions(0, null, null, null);
            com.valsalia.sql.NodeTreeBuilder sp = new com.valsalia.sql.NodeTreeBuilder(null, opts);
            return (DocumentBody) sp.createCommand(document);
		} catch (SQLException e) {
			switch (e.getErrorCode()) {
			case 787201:
			case 787202:
			case 787203:
				break;
			default:
                e = ExceptionFactory.create(e.getMessage(),139264);
				break;
			}
			throw e;
		}
	}

	public static Object parseFragmentValue(String document, ConnectOptions opts) throws SQLException {
		try {
            if (opts == null)
                opts = new ConnectOptions(0, null, null, null);
            com.valsalia.sql.NodeTreeBuilder sp = new com.valsalia.sql.NodeTreeBuilder(null, opts);
			// Wrapping in a CONTENT element lets a fragment with several top-level items parse,
			// and the wrapper's content is returned in place of the element.
			return sp.createCommand("<CONTENT>" + document + "</CONTENT>").getDelegate().getContent();
		} catch (SQLException e) {
			switch (e.getErrorCode()) {
			case 787201:
			case 787202:
			case 787203:
				break;
			default:
                e = ExceptionFactory.create(e.getMessage(),139264);
				break;
			}
			throw e;
		}
	}

	/**
	 * Unlike the parse helpers, opts is passed on without a default, and includeDocumentNodes goes
	 * straight to openReader.
	 */
	public static FileSource createIncrementalParser(FileObject source, FileHandle fix, boolean includeDocumentNodes, ConnectOptions opts) throws SQLException {
		com.valsalia.sql.NodeTreeBuilder p = new com.valsalia.sql.NodeTreeBuilder(null, opts);
		return p.openReader(source, fix, includeDocumentNodes);
	}
}
