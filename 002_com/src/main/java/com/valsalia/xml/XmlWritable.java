/*
 * Contract for nodes that write themselves into SQL text, given the XML buffer and an element
 * name.
 */
package com.valsalia.xml;

import com.valsalia.collect.TextWriter;
import com.valsalia.concurrent.ChunkBuffer;

import java.sql.SQLException;

interface XmlWritable {
	public void writeSql(ChunkBuffer xml, TextWriter sql, String xqElementName)
			throws SQLException;
}
