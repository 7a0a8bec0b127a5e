package com.valsalia.sql;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ConnectionSettings;

import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.sql.SqlTypeUtil;
import com.valsalia.charset.CharsetInfo;
import com.valsalia.expression.ColumnReference;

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

	/** The header page, as readHeader reads it. */
	protected byte[] bufferAt;

	/** The charset the expressions in the header are held in. */
	protected String encoding;

	/** Where the root page of the index's tree starts, as the header's first field gives it. */
	protected long rootPointer;

	/** Whether the file has the extended page layout, which its header's first field tells. */
	private boolean extended;

	/** Whether its header stores a valid page size of its own (else the default one is taken). */
	private boolean customBlockSize;

	/** The table's file type (its version byte), which a compound file's tags share with their container. */
	private int tableType;

	/** Whether other processes may write the file too (the connection locks it): a writer then counts its changes in the header and takes new pages at the end. */
	protected final boolean hasCounter;

	/** The collation its keys are compared by, in its charset. */
	protected CharsetInfo charset;

	/** The reader and writer of its tree's pages. */
	protected HeaderWriter accessor;

	/** A node read at the offset of the stream; name is the name its file lists it under (null where it has none). */
	protected BaseNode(AbstractLobStream[] streams, int streamNo, long offset, byte[] name, int columnIndex,
			ConnectionSettings settings, String encoding) throws SQLException {
		this.hasCounter = settings != null && settings.lockMode != ConnectionSettings.LOCK_MODE_NONE;
		this.streams = streams;
		this.streamNo = streamNo;
		this.offset = offset;
		setIndexName(name);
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

	/** Rebuilds the index file in the stream from scratch, for the indexes given, of the table. */
	protected abstract void buildIndex(com.dorlafen.io.ArchiveNode archive, AbstractLobStream stream, BaseNode[] indexes,
			String charset, AbstractTable table) throws SQLException;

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

	public int getTableType() {
		return tableType;
	}

	/** Takes the table's file type. */
	protected void setSettings(int tableType) {
		this.tableType = tableType;
	}

	/** The Visual FoxPro file types (48, 49) whose compound files size their pages by the longest key. */
	protected static boolean isFixedType(int type) {
		return type == 48 || type == 49;
	}

	/** The file type with variable-length fields (50), whose compound files have the extended page layout. */
	protected static boolean isVariableType(int type) {
		return type == 50;
	}

	/** Whether the table's file type is one of those the compound files know. */
	protected boolean isIndexedFormat() {
		return isFixedType(tableType) || isVariableType(tableType);
	}

	/**
	 * A page offset stored at off of the header. In the extended layout the bits below the unit page offsets are
	 * counted in mark the layout and are dropped.
	 */
	protected int readRef(byte[] buf, int off) {
		int ref = ByteCodec.readInt(buf, off, 4);
		return isExtended() ? ref - ref % getEntriesPerPage() : ref;
	}

	/** Writes the start of an index header: its root page (marked in the extended layout), no free page, no changes counted. */
	protected static void writeHeader(long root, byte[] header, int off, int type, int pageSize) {
		ByteCodec.writeLong(isVariableType(type) ? root | 1 : root, header, off, 4);
		ByteCodec.writeLong(0, header, off + 4, 4);
		ByteCodec.writeLong(0, header, off + 8, 4);
	}

	/** The file offset an entry of its tree points to. */
	protected long rowOffset(long ref) {
		return ref;
	}

	/** What an entry holds for a page at the offset. */
	protected long pageRef(int offset) {
		return offset;
	}

	/** Re-reads the header; whether another writer changed it since. A file of one index is not shared so. */
	protected boolean touchHeader() throws SQLException {
		return false;
	}

	/** The name it is listed under in its file, in the charset; null where it has none. */
	protected String findSource(String charset) {
		return getExpressionText(charset);
	}

	/** The byte a key is padded with before its value; a file of one index pads with none. */
	protected byte getPaddingStart() {
		return 0;
	}

	/** The byte a key is padded with after its value. */
	protected byte getPaddingEnd() {
		return 0;
	}

	/** Whether its keys are the rows' ids alone rather than values of its expression: no file here keeps such keys. */
	protected boolean isRowIdOnly() {
		return false;
	}

	/** A key of row ids alone: the row id, four bytes most significant first. */
	protected byte[] encodeWithColumns(int type, int[] columns, Object value, String charset) {
		byte[] key = new byte[4];
		ByteCodec.writeLong(((Number) value).longValue(), key, 0, 4);
		return key;
	}

	/** The places of the table's columns the key expression reads: the one column it names, none for another expression. */
	protected static int[] fieldMapOf(ColumnDef def) {
		com.dorlafen.sql.Column column = ColumnDef.getColumnOf(def);
		return column == null ? new int[0] : new int[] { column.getColumnIndex() };
	}

	/** Whether a key expression gives text, whose keys are padded with blanks. */
	protected static boolean isTextValue(Object expression) {
		int type = SqlTypeUtil.getSqlType(expression);
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
	}

	/** Whether a key expression gives a number as text, STR(...), whose keys are right-aligned. */
	protected static boolean isRightAligned(Object expression) {
		return expression != null && expression.toString().trim().toUpperCase().startsWith("STR(");
	}

	/**
	 * Takes the collation of the charset for its keys; where the tree is already open (not while its header is
	 * first read), its page accessor is told through setCharset.
	 */
	protected void applyEncoding(String encoding, boolean opening) throws SQLException {
		charset = new CharsetInfo(encoding);
		if (!opening)
			setCharset(charset);
	}

	/** Hands its page accessor the collation it compares keys by. */
	public abstract void setCharset(CharsetInfo charset) throws SQLException;

	/** The rows whose keys meet the condition against the first of the key values, at its key length. */
	public ResultRows evaluate(Estimable table, FilterCondition condition, Object value, String key,
			ConnectionSettings settings, String context) throws SQLException {
		return evaluateColumn(table, length, condition, ((IndexKey) value).values[0], key, settings, context);
	}

	/**
	 * The rows, in the index's order, whose keys compare with the value's key (of the length given) as the
	 * condition's operator asks: 1031 greater, 1032 less, 1033 not less, 1034 not greater, 1035 unequal, 1036 equal.
	 * The keys are the entries its accessor reads, a tree of one page; blanks and zero bytes that end a key do not
	 * count.
	 */
	public ResultRows evaluateColumn(Estimable table, int length, FilterCondition condition, Object value, String key,
			ConnectionSettings settings, String context) throws SQLException {
		byte[] wanted = trimKey(encodeValue(length, value, encoding));
		com.dorlafen.global.LongArrayList rows = new com.dorlafen.global.LongArrayList();
		com.dorlafen.global.ObjectArrayList keys = accessor.getPages();
		for (int i = 0; i < keys.size(); i++) {
			byte[] k = trimKey((byte[]) keys.get(i));
			int cmp = compareBytes(k, 0, k.length, wanted);
			boolean meets;
			switch (condition.operator) {
			case 1031:
				meets = cmp > 0;
				break;
			case 1032:
				meets = cmp < 0;
				break;
			case 1033:
				meets = cmp >= 0;
				break;
			case 1034:
				meets = cmp <= 0;
				break;
			case 1035:
				meets = cmp != 0;
				break;
			default:
				meets = cmp == 0;
			}
			if (meets)
				rows.onValue(rowOffset(accessor.getChildOffsets().get(i)));
		}
		return new ScanResult(key, rows, 0);
	}

	private static byte[] trimKey(byte[] key) {
		int n = key.length;
		while (n > 0 && (key[n - 1] == 0 || key[n - 1] == 0x20))
			n--;
		return java.util.Arrays.copyOf(key, n);
	}
}
