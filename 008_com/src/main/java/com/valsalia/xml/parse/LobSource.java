package com.valsalia.xml.parse;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.ValueWrapper;
import com.valsalia.xml.XmlException2;

import java.sql.SQLException;

/**
 * A document's text read from its file or stream in its charset, through the XmlInputReader that opens it; the XML
 * and JSON parsers read it and a lazy node reads its range of it again.
 */
public class LobSource extends ResultSource {
	final ValueWrapper document;

	private final XmlInputReader reader;

	public LobSource(ValueWrapper document, ArchiveNode file, AbstractLobStream stream, ConnectionSettings session,
			String encoding) throws SQLException {
		this.document = document;
		try {
			this.reader = new XmlInputReader(file, stream, session, encoding);
		} catch (XmlException2 e) {
			throw com.dorlafen.global.SqlErrors.create(e.getErrorId() + " " + e.getMessage(), e.getErrorCode());
		}
	}

	/** The document the parser reads the text into. */
	public ValueWrapper getRoot() {
		return document;
	}

	@Override
	public void open(boolean forRead, XmlReaderPool pool) throws SQLException {
		reader.open(pool);
		buffer = reader.getReader();
		opened = true;
	}

	@Override
	public void close() throws SQLException {
		if (opened) {
			opened = false;
			reader.close();
			buffer = null;
		}
	}
}
