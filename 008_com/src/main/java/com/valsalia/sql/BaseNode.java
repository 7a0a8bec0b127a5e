package com.valsalia.sql;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ConnectionSettings;

import java.sql.SQLException;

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

	/** Where the root page of the index's tree starts, as the header's first field gives it. */
	protected long rootPointer;

	/** Whether the file has the extended page layout, which its header's first field tells. */
	private boolean extended;

	/** Whether its header stores a valid page size of its own (else the default one is taken). */
	private boolean customBlockSize;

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

	/** The largest value (length or number) a key of the given type takes. */
	public abstract long getMaxValue(int dataType);

	/** The precision reported for a key of the given type. */
	public abstract int getPrecision(int dataType);

	public abstract int getPageSize();

	/** The SQL type of the key expression. */
	public abstract int getDataType();

	/** A free block or page for the index to write to. */
	public abstract long getNextValue() throws SQLException;

	/** Records the block or page handed back as free. */
	public abstract void setNextValue(int free) throws SQLException;

	/** Writes the header where it changed; whether it was written. */
	public abstract boolean flushPending(boolean force) throws SQLException;

	public abstract void readHeader() throws SQLException;

	/** Writes the key expression and filter into the header. */
	public abstract void writeHeaderExpression() throws SQLException;

	/** A key value as the index stores it. */
	protected abstract byte[] encodeValue(int length, Object value, String encoding) throws SQLException;

	protected void setCustomBlockSize(boolean custom) {
		this.customBlockSize = custom;
	}

	protected void setPageSizeFlag(boolean extended) {
		this.extended = extended;
	}

	protected boolean isExtended() {
		return extended;
	}

	/**
	 * The unit its pages' offsets are counted in, the page size over the page's divisor (IndexTag's extended pages
	 * hold four): a file whose pages are not divided has its page size.
	 */
	public int getEntriesPerPage() {
		return getPageSize();
	}

	/**
	 * Compares len bytes of the key from off with the other key, bytes unsigned: where one is the start of the
	 * other, the longer sorts last. A null other key sorts first (equal to a null key). IndexTag's extended text keys
	 * sort their zero bytes last instead.
	 */
	public int compareBytes(byte[] key, int off, int len, byte[] other) {
		if (other == null)
			return key == null ? 0 : Integer.MAX_VALUE;
		int n = len < other.length ? len : other.length;
		for (int i = 0; i < n; i++) {
			int a = key[off + i] & 0xff;
			int b = other[i] & 0xff;
			if (a != b)
				return a - b;
		}
		if (len == other.length)
			return 0;
		return len > other.length ? Integer.MAX_VALUE : Integer.MIN_VALUE;
	}

	/** A new page of the size at the end of the file: the stream is extended by it; where it starts. */
	protected int allocatePage(int size) throws SQLException {
		long at = stream().getLength();
		stream().trimTo(at + size);
		return (int) at;
	}

	/** The bytes an entry of a page holds beside its key: the four of its row number or child page. */
	protected int getRecordOverhead() {
		return 4;
	}

	/** The bytes right-aligned in targetLen bytes, the padding before them; the first targetLen where longer. */
	protected static byte[] padLeft(byte[] value, int targetLen, byte padding) {
		byte[] rc = new byte[targetLen];
		int n = value.length <= targetLen ? value.length : targetLen;
		java.util.Arrays.fill(rc, 0, targetLen - n, padding);
		System.arraycopy(value, 0, rc, targetLen - n, n);
		return rc;
	}
}
