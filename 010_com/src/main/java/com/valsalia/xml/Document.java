package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.TextBuffer;
import com.valsalia.storage.PositionedStorage;

/**
 * A parsed XML document: its declaration, document type and root element.
 */
public class Document
{
	public DocumentRef ref;
	public DocType docType;
	public XmlElement root;

	/**
	 * Writes the document as text into STORAGE at its position, in ENCODING (the declared one
	 * when null), BUF holding the text on the way.
	 */
	public void writeTo(PositionedStorage storage, TextBuffer buf, String encoding) throws SQLException
	{
		buf.reset();
		if (encoding == null && ref != null)
		{
			encoding = ref.encoding;
		}
		if (ref != null)
		{
			String declared = ref.encoding;
			ref.encoding = encoding;
			buf.append(ref.toString());
			ref.encoding = declared;
			buf.append("\r\n");
		}
		if (docType != null)
		{
			docType.writeXml(null, buf, "\r\n");
		}
		if (root != null)
		{
			root.writeXml(null, buf, "\r\n");
		}
		byte[] bytes = ObjectUtil.toBytes(buf, encoding == null ? "UTF-8" : encoding);
		storage.write(bytes, 0, bytes.length);
	}
}
