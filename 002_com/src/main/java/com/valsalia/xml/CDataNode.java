/*
 * Writes its text as a CDATA section through the TextWriter, then flushes the buffered text into
 * the ChunkBuffer in the given encoding.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.collect.TextWriter;

class CDataNode extends XmlTextNode implements XmlWritable {

	CDataNode(String text) {
		super(text);
	}

	public void writeSql(ChunkBuffer output, TextWriter texter, String encoding)
			throws java.sql.SQLException {
		texter.write("<![CDATA[");
		// Null text still writes both markers, giving an empty section.
		if (text != null) {
			texter.write(text);
		}
		texter.write("]]>");
		XmlUtil.flushText(output, texter, encoding);
	}

}
