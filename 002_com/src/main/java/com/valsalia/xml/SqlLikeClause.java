/*
 * Text node that writes its text to sql between % and ; and then calls XmlUtil.flushText; null
 * text writes nothing.
 */
package com.valsalia.xml;

import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;

import java.sql.SQLException;

class SqlLikeClause
		extends XmlTextNode implements XmlWritable {
	SqlLikeClause(String text) {
		super(text);
	}

	public void writeSql(ChunkBuffer xml, TextWriter sql, String xqElement)
			throws SQLException {
		if (text != null) {
			sql.write("%");
			sql.write(text);
			sql.write(";");
			XmlUtil.flushText(xml, sql, xqElement);
		}
	}
}
