package com.valsalia.sql;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ConnectionSettings;

/**
 * The base of the engine's index files (IndexTag, FileTable), written from them: an index definition (ColumnDef)
 * whose header page is read from and written to at an offset of one of the table's streams, in the table's
 * charset.
 */
public abstract class BaseNode extends ColumnDef {

	protected final AbstractLobStream[] streams;

	protected final int streamNo;

	/** Where the header page starts in the stream. */
	protected long offset;

	/** The header page; null where the index is built rather than read. */
	protected byte[] bufferAt;

	/** The charset the expressions in the header are held in. */
	protected String encoding;

	protected BaseNode(AbstractLobStream[] streams, int streamNo, long offset, byte[] header, int columnIndex,
			ConnectionSettings settings, String encoding) {
		this.streams = streams;
		this.streamNo = streamNo;
		this.offset = offset;
		this.bufferAt = header;
		this.encoding = encoding;
	}

	/** The stream the index file is held in. */
	protected final AbstractLobStream stream() {
		return streams[streamNo];
	}
}
