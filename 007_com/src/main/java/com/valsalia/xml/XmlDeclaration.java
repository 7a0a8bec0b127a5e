/*
 * Renders an XML declaration from its version, encoding and standalone values, writing each one
 * only when it is non-null. Because those fields are transient, private writeObject and readObject
 * serialize them by hand.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharSink;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.StreamSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * XML declaration header. Its transient fields are serialized by hand in writeObject and
 * readObject.
 */
public class XmlDeclaration implements StreamSource, Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_VERSION = "1.0";
	public transient String version;
	public transient String encoding;
	public transient Boolean standalone;

	/**
	 * With these defaults the rendered text begins <?xml version="1.0"?>, with no encoding or
	 * standalone part.
	 */
	public XmlDeclaration() {
		this.version = "1.0";
		this.encoding = null;
		this.standalone = null;
	}
	
	public String toString() {
		TextBuffer s = new TextBuffer();
		try {
			// No sink or indent is passed; the SQLException that writeTo declares is rethrown as
			// an Error carrying its message.
			this.writeTo(null, s, null);
		} catch (SQLException e) {
			throw new Error(e.getMessage());
		}
		return s.toString();
	}

	public void writeTo(CharSink cx, TextBuffer buf, String indent) throws SQLException {
		buf.append("<?xml");
		if (this.version != null) {
			buf.append(" version=\"");
			buf.append(this.version);
			buf.append("\"");
		}
		if (this.encoding != null) {
			buf.append(" encoding=\"");
			buf.append(this.encoding);
			buf.append("\"");
		}
		if (this.standalone != null) {
			buf.append(" standalone=\"");
			// Boolean.TRUE renders as yes and Boolean.FALSE as no.
			buf.append(this.standalone.booleanValue()?"yes":"no");
			buf.append("\"");
		}
		buf.append("?>");
		TextBuffer.writeLineEnd(cx, buf, indent);
	}

	/**
	 * Field order must match readObject exactly: version, encoding, standalone.
	 */
	private synchronized void writeObject(ObjectOutputStream oos) throws IOException {
		XmlUtils.writeNullableString(oos, this.version);
		XmlUtils.writeNullableString(oos, this.encoding);
		oos.writeObject(this.standalone);
	}
	
	private synchronized void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// readNullableString turns the null marker that writeNullableString wrote back into null,
		// so absent fields survive a round trip.
		this.version = XmlUtils.readNullableString(ois);
		this.encoding = XmlUtils.readNullableString(ois);
		this.standalone = (Boolean) ois.readObject();
	}
}
