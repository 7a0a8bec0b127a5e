package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.StorageFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.IntBuffer;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StreamValueIO;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractResultSetImpl;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.RecordNumberCursor;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.ChunkedSource;
import com.valsalia.sql.ExpressionNode2;
import com.valsalia.sql.QueryResultSet;
import com.valsalia.sql.Row;
import com.valsalia.sql.RowCursor3;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.ValueReader;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.TableInfo;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An open DBF table file: its header (version, record count, header and record sizes, table
 * flags, code page), its field descriptors, its records (a deletion flag byte, then the fields),
 * its memo file and its index files. One table file is opened once and shared through the table
 * cache; each opener takes its lock mode (LockableObject) and gives it back with setRange.
 */
final class DbfTableFile extends BaseTable {
	private static final ObjectCache tableOpener = new ObjectCache(new DBFTableLoader());

	private static final int LOCK_BASE = 0x40000000; // record locks are taken past the data

	private static final int JULIAN_1970 = 2440588;

	private final int usageFlags;

	private AbstractStorage storage;

	private CacheConfig config;

	private String charsetName;

	/** The code page mark of the header (byte 29), which the index files also record. */
	protected short codePageId;

	private int version;

	private int recordCount;

	private int headerSize;

	private int recordSize;

	private int headerFlags; // byte 28: 1 structural index, 2 memo, 4 database container

	private DbfField[] fields;

	private int lockMode;

	private MemoFile memo;

	private DBFIndex index;

	private ObjectArrayList indexDefs;

	private String[] indexExtensions;

	private short indexTagFlag;

	protected DbfTableFile(String path, VirtualFile file, int usageFlags, int mode, String tempDir,
			int maxCacheSize) throws SQLException {
		super(path, file, mode, DEFAULT_LIMIT, 0, maxCacheSize);
		this.usageFlags = usageFlags;
		this.lockMode = mode;
	}

	protected ObjectCache getManager() {
		return tableOpener;
	}

	/**
	 * The shared table of a file, opened with lock mode tableFlags; the caller gives the mode back
	 * with setRange(tableFlags, delay).
	 */
	protected static DbfTableFile openTable(int usageFlags, VirtualFile file, int tableFlags, CacheConfig config)
			throws SQLException {
		DbfTableFile t = (DbfTableFile) tableOpener.getOrLoad(file.getCanonicalPath(), tableFlags, file, usageFlags,
				config);
		if (t == null) {
			throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + config.lockTimeout
					+ " msecs to open table " + file + ".", 721152);
		}
		return t;
	}

	/** Closes every cached table (the driver's releaseAll). */
	protected static void clearTableCache() {
		tableOpener.clear();
	}

	/**
	 * Takes lock mode for an opener; a table the cache hands out again takes its new opener's
	 * mode for its file too (0 to 3 read and write, 4 to 6 read only).
	 */
	public void setCacheSize(int mode) throws SQLException {
		super.setCacheSize(mode);
		unlock(mode);
	}

	/** The storage option of the lockType property: 8192 for "MultiJVM", else 4096. */
	protected static int dbfTypeFlagFor(String lockType) {
		return (lockType == null || lockType.length() < 3 ? 4096 : (lockType.equalsIgnoreCase("MultiJVM") ? 8192 : 4096));
	}

	protected static boolean isDeletedFlag(byte flag) {
		return flag == '*';
	}

	// ----- Header and fields -----

	/** Opens the file and reads its header and field descriptors, once. */
	protected synchronized void ensureInitialized(CacheConfig config) throws SQLException {
		if (storage != null) {
			return;
		}
		this.config = config;
		this.charsetName = config.charSet;
		AbstractStorage s = StorageFactory.open(getVirtualFile(), lockMode, usageFlags, config);
		try {
			byte[] head = new byte[32];
			if (s.readAt(0L, head) < 32) {
				throw SQLState.SQLException(getVirtualFile() + " isn't a DBF file.", 212992);
			}
			version = head[0] & 0xFF;
			recordCount = BinaryCodec.readIntLE(head, 4, 4);
			headerSize = BinaryCodec.readIntLE(head, 8, 2);
			recordSize = BinaryCodec.readIntLE(head, 10, 2);
			headerFlags = head[28] & 0xFF;
			codePageId = (short) (head[29] & 0xFF);
			if (headerSize < 33 || recordSize < 1) {
				throw SQLState.SQLException(getVirtualFile() + " isn't a DBF file.", 212992);
			}
			byte[] descriptors = new byte[headerSize - 32];
			s.readAt(32L, descriptors);
			ObjectArrayList list = new ObjectArrayList(descriptors.length / 32);
			int offset = 1;
			for (int p = 0; p + 32 <= descriptors.length && descriptors[p] != 0x0D; p += 32) {
				int length = descriptors[p + 16] & 0xFF;
				byte type = descriptors[p + 11];
				if (type == 'C' && !isVisualFoxPro()) {
					length += (descriptors[p + 17] & 0xFF) << 8; // long character fields
				}
				DbfField f = new DbfField(-1, length); // its column number is set below
				int nameLength = 0;
				while (nameLength < 11 && descriptors[p + nameLength] != 0) {
					nameLength++;
				}
				f.nameBytes = new byte[nameLength];
				System.arraycopy(descriptors, p, f.nameBytes, 0, nameLength);
				f.fieldType = type;
				f.flags = (short) (descriptors[p + 18] & 0xFF);
				f.hidden = (f.flags & 0x01) != 0;
				f.nullableFlag = (f.flags & 0x02) != 0;
				f.position = offset; // where the field starts in a record
				f.setType(DbfIndexField.toSqlType(type, false, (short) version));
				f.setSize(length);
				f.setDefaultDisplaySize(length);
				f.setScale(type == 'C' ? 0 : descriptors[p + 17] & 0xFF);
				f.setNullable(f.nullableFlag ? 1 : 0);
				f.setAutoIncrement((f.flags & 0x0C) == 0x0C);
				list.add(f);
				offset += length;
			}
			ObjectArrayList visible = new ObjectArrayList(list.size());
			for (int i = 0; i < list.size(); i++) {
				if (!((DbfField) list.get(i)).hidden) {
					((DbfField) list.get(i)).offset = visible.size();
					visible.add(list.get(i));
				}
			}
			fields = new DbfField[visible.size()];
			visible.copyInto(fields);
			storage = s;
		} catch (SQLException e) {
			s.close();
			throw e;
		}
	}

	private boolean isVisualFoxPro() {
		return version == 0x30 || version == 0x31 || version == 0x32;
	}

	protected String getCharsetName() {
		return charsetName;
	}

	/** 2 for a database container (a .DBC table, whose memo is .DCT and index .DCX). */
	protected int getTableFlags() {
		return "DBC".equalsIgnoreCase(getVirtualFile().getExtension()) ? 2 : 0;
	}

	protected boolean getHasMemo() {
		for (int i = 0; i < fields.length; i++) {
			if (DbfIndexField.isMemoType(fields[i].fieldType, false, (short) version, fields[i].length)) {
				return true;
			}
		}
		return (headerFlags & 0x02) != 0 || (version & 0x80) != 0;
	}

	/** 2 DBT for dBASE, 1 FPT for FoxPro and Visual FoxPro. */
	protected int getMemoType() {
		switch (version) {
		case 0x83:
		case 0x8B:
		case 0x8E:
		case 0x7B:
			return 2;
		default:
			return 1;
		}
	}

	protected boolean getProductionIndex() {
		return (headerFlags & 0x01) != 0;
	}

	/** Sets or clears the structural index flag of the header (byte 28). */
	protected synchronized void setProductionIndex(boolean production) throws SQLException {
		headerFlags = production ? headerFlags | 0x01 : headerFlags & ~0x01;
		storage.writeByteAt(28L, headerFlags);
	}

	public int getColumnCount() {
		return fields.length;
	}

	protected int getRecordSize() {
		return recordSize;
	}

	public VirtualFile getVirtualFile() {
		return lockManager;
	}

	protected int findColumn(String name) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].resolveTypeName(charsetName).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	protected ColumnBase getLock(int position) {
		return fields[position];
	}

	protected Row createColumn(ValueReader reader, int position, TableInfo info, int column,
			String path2Table) throws SQLException {
		return new DbfIndexField(reader, position, info, fields[column], path2Table);
	}

	protected int countRows(AbstractResultSetImpl resultSet, String name) throws SQLException {
		return findColumn(name);
	}

	protected Row openColumn(AbstractResultSetImpl resultSet, int index, String orderings)
			throws SQLException {
		return createColumn(resultSet, index, resultSet, index, charsetName);
	}

	/** Sets the mode the table's file is used in (0 to 3 read and write, 4 to 6 read only). */
	protected synchronized void unlock(int mode) throws SQLException {
		this.lockMode = mode;
		if (storage != null) {
			storage.setAccessMode(mode);
		}
	}

	// ----- Records -----

	/** The record count; refresh reads it again from the header. */
	public synchronized int openStream(boolean refresh, int lockFlags) throws SQLException {
		checkOpen();
		if (refresh) {
			byte[] count = new byte[4];
			storage.readAt(4L, count);
			recordCount = BinaryCodec.readIntLE(count, 0, 4);
		}
		return recordCount;
	}

	private long recordPosition(int recordNumber) {
		return headerSize + (long) (recordNumber - 1) * recordSize;
	}

	protected int readRecords(TransactionContext context, int recordNumber, int count, ByteBlock block, int limit)
			throws SQLException {
		if (recordNumber < 1) {
			return 0;
		}
		int n = Math.min(count, Math.min(block.rows, recordCount - recordNumber + 1));
		if (n <= 0) {
			return 0;
		}
		storage.readRangeAt(recordPosition(recordNumber), block.buffer, 0, n * recordSize);
		return n;
	}

	private byte[] readRecord(int recordNumber) throws SQLException {
		if (recordNumber < 1 || recordNumber > recordCount) {
			throw SQLState.SQLException("Record " + recordNumber + " of " + getName() + " doesn't exist.", 393216);
		}
		byte[] record = new byte[recordSize];
		storage.readAt(recordPosition(recordNumber), record);
		return record;
	}

	protected boolean skipRecord(ByteBlock block, int row) throws SQLException {
		return isDeletedFlag(block.buffer[row * block.elemSize]);
	}

	protected boolean compareKeyBytes(byte[] record, int offset) throws SQLException {
		return isDeletedFlag(record[offset]);
	}

	protected LockHandle lockRecord(Object owner, int recordNumber, boolean shareLock, int timeout)
			throws SQLException {
		return storage.lock(owner, LOCK_BASE + (long) recordNumber, 1L, shareLock, timeout);
	}

	private DbfField fieldOf(ColumnBase column) {
		return column instanceof DbfIndexField ? ((DbfIndexField) column).index : (DbfField) column;
	}

	/** The value of column in the record at offset of data; blank fields are null. */
	protected Object decodeField(byte[] data, int offset, ColumnBase column, int flags, String encoding)
			throws SQLException {
		DbfField f = fieldOf(column);
		int p = offset + f.position;
		switch (f.fieldType) {
		case 'I':
		case '+':
			return ValueConverter.boxInt(BinaryCodec.readIntLE(data, p, 4));
		case 'Y':
			return BigDecimal.valueOf(BinaryCodec.readLongLE(data, p, 8), 4);
		case 'O':
			return ValueConverter.doubleObject(Double.longBitsToDouble(BinaryCodec.readLongLE(data, p, 8)));
		case 'T':
		case '@': {
			int day = BinaryCodec.readIntLE(data, p, 4);
			if (day == 0) {
				return null;
			}
			long millis = (long) (day - JULIAN_1970) * 86400000L + BinaryCodec.readIntLE(data, p + 4, 4);
			Calendar c = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(millis);
			Calendar local = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					c.get(Calendar.SECOND));
			return new Timestamp(local.getTimeInMillis());
		}
		case 'B':
			if (isVisualFoxPro()) {
				return ValueConverter.doubleObject(Double.longBitsToDouble(BinaryCodec.readLongLE(data, p, 8)));
			}
			return readMemoField(data, p, f, encoding);
		case 'M':
		case 'G':
		case 'P':
		case 'W':
			return readMemoField(data, p, f, encoding);
		}
		String text = trimmed(data, p, f.length, encoding);
		if (text == null) {
			return null;
		}
		switch (f.fieldType) {
		case 'N':
		case 'F':
			try {
				BigDecimal number = new BigDecimal(text.trim());
				return f.getScale() == 0 && f.length < 10 ? (Object) ValueConverter.boxInt(number.intValue()) : number;
			} catch (NumberFormatException e) {
				return null;
			}
		case 'D':
			if (text.length() < 8) {
				return null;
			}
			try {
				return java.sql.Date.valueOf(text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6, 8));
			} catch (IllegalArgumentException e) {
				return null;
			}
		case 'L':
			switch (Character.toUpperCase(text.charAt(0))) {
			case 'T':
			case 'Y':
				return Boolean.TRUE;
			case 'F':
			case 'N':
				return Boolean.FALSE;
			default:
				return null;
			}
		default:
			return text;
		}
	}

	/** The text of a field with its trailing blanks and zeros cut; null when nothing is left. */
	private static String trimmed(byte[] data, int p, int length, String encoding) {
		int end = p + length;
		while (end > p && (data[end - 1] == ' ' || data[end - 1] == 0)) {
			end--;
		}
		return end == p ? null : StringCodec.decode(data, p, end - p, encoding);
	}

	private Object readMemoField(byte[] data, int p, DbfField f, String encoding) throws SQLException {
		int block;
		if (f.length == 4) {
			block = BinaryCodec.readIntLE(data, p, 4);
		} else {
			String text = trimmed(data, p, f.length, encoding);
			if (text == null) {
				return null;
			}
			try {
				block = Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (block <= 0) {
			return null;
		}
		byte[] content = getMemo().readMemo(block, -1);
		if (content == null) {
			return null;
		}
		return f.fieldType == 'M' ? (Object) StringCodec.decode(content, encoding) : content;
	}

	private synchronized MemoFile getMemo() throws SQLException {
		if (memo == null) {
			memo = new MemoFile(getMemoType(), MemoFile.openMemoFile(this, getMemoType()), lockMode,
					usageFlags, config);
		}
		return memo;
	}

	/** Writes value into the field of record at offset in the DBF form of its type. */
	private void encodeField(byte[] record, DbfField f, Object value, String encoding) throws SQLException {
		int p = f.position;
		switch (f.fieldType) {
		case 'I':
		case '+':
			BinaryCodec.writeIntLE(value == null ? 0 : ValueConverter.toInt(value, encoding), record, p, 4);
			return;
		case 'Y':
			BinaryCodec.writeLongLE(value == null ? 0L
					: ValueConverter.toBigDecimal(value, encoding).movePointRight(4).longValue(), record, p, 8);
			return;
		case 'O':
			BinaryCodec.writeLongLE(Double.doubleToLongBits(value == null ? 0d
					: ValueConverter.toDoubleValue(value, encoding)), record, p, 8);
			return;
		case 'B':
			if (isVisualFoxPro()) {
				BinaryCodec.writeLongLE(Double.doubleToLongBits(value == null ? 0d
						: ValueConverter.toDoubleValue(value, encoding)), record, p, 8);
				return;
			}
			writeMemoField(record, f, value, encoding);
			return;
		case 'M':
		case 'G':
		case 'P':
		case 'W':
			writeMemoField(record, f, value, encoding);
			return;
		case 'T':
		case '@': {
			if (value == null) {
				BinaryCodec.writeLongLE(0L, record, p, 8);
				return;
			}
			Calendar c = new GregorianCalendar();
			c.setTime(ValueConverter.toTimestamp(value, encoding));
			Calendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			int day = (int) (utc.getTimeInMillis() / 86400000L) + JULIAN_1970;
			int millis = ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
					+ c.get(Calendar.SECOND)) * 1000;
			BinaryCodec.writeIntLE(day, record, p, 4);
			BinaryCodec.writeIntLE(millis, record, p + 4, 4);
			return;
		}
		}
		String text;
		boolean rightAligned = false;
		if (value == null) {
			text = "";
		} else {
			switch (f.fieldType) {
			case 'N':
			case 'F':
				text = ValueConverter.toScaledBigDecimal(value, f.getScale(), encoding).toPlainString();
				rightAligned = true;
				break;
			case 'D': {
				Calendar c = new GregorianCalendar();
				c.setTime(ValueConverter.toTimestamp(value, encoding));
				text = pad(c.get(Calendar.YEAR), 4) + pad(c.get(Calendar.MONTH) + 1, 2)
						+ pad(c.get(Calendar.DAY_OF_MONTH), 2);
				break;
			}
			case 'L':
				text = ValueConverter.toBoolean(value) ? "T" : "F";
				break;
			default:
				text = ValueConverter.asString(value, encoding);
			}
		}
		byte[] bytes = StringCodec.encode(text, encoding);
		if (bytes.length > f.length) {
			if (rightAligned) {
				throw SQLState.SQLException("Value " + text + " is too long for field "
						+ f.resolveTypeName(encoding) + " of " + getName() + ".", 139264);
			}
			System.arraycopy(bytes, 0, record, p, f.length);
			return;
		}
		int pad = f.length - bytes.length;
		for (int i = 0; i < f.length; i++) {
			record[p + i] = ' ';
		}
		System.arraycopy(bytes, 0, record, p + (rightAligned ? pad : 0), bytes.length);
	}

	private static String pad(int value, int width) {
		String s = String.valueOf(value);
		while (s.length() < width) {
			s = "0" + s;
		}
		return s;
	}

	private void writeMemoField(byte[] record, DbfField f, Object value, String encoding) throws SQLException {
		int block = 0;
		if (value != null) {
			byte[] content = value instanceof byte[] ? (byte[]) value : StringCodec.encode(
					ValueConverter.asString(value, encoding), encoding);
			block = getMemo().writeMemo((byte) (f.fieldType == 'M' ? 1 : 0), content, config.lockTimeout);
		}
		if (f.length == 4) {
			BinaryCodec.writeIntLE(block, record, f.position, 4);
		} else {
			String text = block == 0 ? "" : String.valueOf(block);
			for (int i = 0; i < f.length; i++) {
				record[f.position + i] = ' ';
			}
			byte[] bytes = text.getBytes();
			System.arraycopy(bytes, 0, record, f.position + f.length - bytes.length, bytes.length);
		}
	}

	private void writeRecord(int recordNumber, byte[] record) throws SQLException {
		storage.writeAt(recordPosition(recordNumber), record);
		notifyTriggers(recordNumber, record);
	}

	/** Writes the record count and today's date into the header. */
	private void writeHeaderCount() throws SQLException {
		byte[] head = new byte[8];
		Calendar now = new GregorianCalendar();
		head[0] = (byte) version;
		head[1] = (byte) (now.get(Calendar.YEAR) - 1900);
		head[2] = (byte) (now.get(Calendar.MONTH) + 1);
		head[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		BinaryCodec.writeIntLE(recordCount, head, 4, 4);
		storage.writeAt(0L, head);
	}

	/** Appends a record with values at columns; gives its record number. */
	protected synchronized int fetchRows(QueryResultSet resultSet, int[] columns, Object[] values, Object[] bounds,
			int limit, String encoding) throws SQLException {
		checkOpen();
		byte[] record = new byte[recordSize];
		for (int i = 0; i < record.length; i++) {
			record[i] = ' ';
		}
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].fieldType == 'I' || fields[i].fieldType == '+' || fields[i].fieldType == 'T' || fields[i].fieldType == '@'
					|| fields[i].fieldType == 'Y'
					|| fields[i].fieldType == 'O' || (fields[i].fieldType == 'B' && isVisualFoxPro()) || fields[i].length == 4
					&& DbfIndexField.isMemoType(fields[i].fieldType, false, (short) version, 4)) {
				encodeField(record, fields[i], null, encoding);
			}
		}
		for (int i = 0; i < columns.length; i++) {
			encodeField(record, fields[columns[i]], values[i], encoding);
		}
		int recordNumber = openStream(true, limit) + 1;
		if (index != null) {
			index.checkDuplicateKeys(resultSet, recordNumber, null, record, lockMode, encoding);
		}
		storage.writeAt(recordPosition(recordNumber), record);
		storage.writeByteAt(recordPosition(recordNumber + 1), 0x1A);
		recordCount = recordNumber;
		writeHeaderCount();
		if (index != null) {
			index.insertRecord(recordNumber, record, 0, lockMode, encoding);
		}
		notifyTriggers(recordNumber, record);
		return recordNumber;
	}

	/** Writes values at columns into record recordNumber, or marks it deleted when delete is set. */
	protected synchronized boolean scanRecords(QueryResultSet resultSet, int recordNumber, ByteBlock block,
			int[] columns, Object[] values, Object[] bounds, int[] flags, boolean delete, int start, int limit,
			String encoding) throws SQLException {
		checkOpen();
		byte[] old = readRecord(recordNumber);
		byte[] record = old.clone();
		if (delete) {
			record[0] = '*';
		} else {
			for (int i = 0; i < columns.length; i++) {
				encodeField(record, fields[columns[i]], values[i], encoding);
			}
			if (index != null) {
				index.checkDuplicateKeys(resultSet, recordNumber, old, record, lockMode, encoding);
			}
		}
		writeRecord(recordNumber, record);
		if (index != null) {
			index.updateRecord(recordNumber, old, 0, record, 0, lockMode, encoding);
		}
		return true;
	}

	/** Marks record recordNumber deleted (deleted true) or recalls it. */
	protected synchronized boolean openRecordScan(QueryResultSet resultSet, int recordNumber, boolean deleted,
			int limit, String encoding) throws SQLException {
		checkOpen();
		byte[] old = readRecord(recordNumber);
		byte[] record = old.clone();
		record[0] = (byte) (deleted ? '*' : ' ');
		writeRecord(recordNumber, record);
		if (index != null) {
			index.updateRecord(recordNumber, old, 0, record, 0, lockMode, encoding);
		}
		return true;
	}

	/** A pending change can apply while its record still exists. */
	public boolean applyChange(RowCursor3 cursor) throws SQLException {
		return cursor.cursorId > 0 && cursor.cursorId <= openStream(true, 0);
	}

	/** Writes the change's new record image. */
	public synchronized void writeRow(RowCursor3 cursor) throws SQLException {
		if (cursor.valueBytes != null) {
			byte[] old = readRecord(cursor.cursorId);
			writeRecord(cursor.cursorId, cursor.valueBytes);
			if (index != null) {
				index.updateRecord(cursor.cursorId, old, 0, cursor.valueBytes, 0, lockMode, charsetName);
			}
		}
	}

	/** Undoes the change: its original record image is written back. */
	public synchronized void commitChange(RowCursor3 cursor, boolean committed) throws SQLException {
		if (cursor.keyBytes != null) {
			byte[] current = readRecord(cursor.cursorId);
			writeRecord(cursor.cursorId, cursor.keyBytes);
			if (index != null) {
				index.updateRecord(cursor.cursorId, current, 0, cursor.keyBytes, 0, lockMode, charsetName);
			}
		}
	}

	/** Option 82 asks the lock state of record id (0 the header): 2 when it is locked, else 0. */
	protected int executeOption(int option, String id, Object[] opts) throws SQLException {
		if (option == 82) {
			return isLocked(id == null || id.length() == 0 ? 0 : Integer.parseInt(id.trim())) ? 2 : 0;
		}
		throw SQLState.SQLException("Table option " + option + " isn't supported for " + getName() + ".", 393216);
	}

	/** Removes every record (the table keeps its fields) and empties its indexes; gives the count removed. */
	protected synchronized int countEntries(String name, String encoding) throws SQLException {
		checkOpen();
		int removed = openStream(true, 0);
		recordCount = 0;
		storage.truncateAt(headerSize);
		storage.writeByteAt(headerSize, 0x1A);
		writeHeaderCount();
		if (index != null) {
			DBFIndex.reindex(this, name, null, indexExtensions, indexTagFlag, lockMode, usageFlags, config);
		}
		return removed;
	}

	// ----- Indexes -----

	/** Opens the table's index files (its production index and those listed for it). */
	protected synchronized void loadIndexes(String[] extensions, short defaultType, boolean forUpdate,
			CacheConfig config) throws SQLException {
		if (index != null) {
			index.close();
			index = null;
		}
		this.indexExtensions = extensions;
		this.indexTagFlag = defaultType;
		if (extensions == null) {
			return;
		}
		indexDefs = new ObjectArrayList();
		if (pool == null) {
			pool = new StreamValueIO(16, true);
		} else {
			pool.clear();
		}
		index = DBFIndex.open(this, indexDefs, pool, true, extensions, defaultType, usageFlags, usageFlags, config);
	}

	protected DBFIndex openIndex(String[] extensions, short defaultType, CacheConfig config) throws SQLException {
		loadIndexes(extensions, defaultType, true, config);
		return index;
	}

	/** Fills new index files with the keys of every record, then opens all indexes again. */
	protected synchronized void updateIndexFiles(VirtualFile[] files, String[] extensions, short defaultType,
			int permission, CacheConfig config) throws SQLException {
		DBFIndex built = new DBFIndex(this, null, null, files, extensions, permission, usageFlags, config);
		try {
			int count = openStream(true, 0);
			for (int recno = 1; recno <= count; recno++) {
				built.insertRecord(recno, readRecord(recno), 0, lockMode, charsetName);
			}
		} finally {
			built.close();
		}
		loadIndexes(extensions, defaultType, true, config);
	}

	/** The index information rows of DatabaseMetaData (fields 3) or the primary key rows (4). */
	protected ObjectArrayList findRecordIds(int fields, boolean uniqueOnly) throws SQLException {
		return index == null ? new ObjectArrayList(0) : index.getIndexInfo(fields, uniqueOnly);
	}

	private DbfIndexBase indexAt(int indexKind) {
		Object def = indexDefs.get(indexKind);
		return def instanceof NodeCursor ? ((NodeCursor) def).node : (DbfIndexBase) def;
	}

	/** The low and high key of value in index indexKind (a prefix key for a leading column). */
	protected byte[][] encodeKey(int indexKind, Object value, String encoding) throws SQLException {
		Object def = indexDefs.get(indexKind);
		if (def instanceof NodeCursor) {
			byte[] key = StringCodec.encode(ValueConverter.asString(value, encoding), encoding);
			byte[] prefix = new byte[((NodeCursor) def).position];
			for (int i = 0; i < prefix.length; i++) {
				prefix[i] = i < key.length ? key[i] : (byte) ' ';
			}
			return new byte[][] {prefix, prefix};
		}
		DbfIndexBase idx = (DbfIndexBase) def;
		return idx.computeIndexValues(idx.extraInfo, value, encoding);
	}

	/** The records whose keys in index indexKind satisfy condition between keys. */
	protected ChunkedSource openIndexScan(int indexKind, ExpressionNode2 condition, byte[][] keys, String cacheKey,
			int limit, boolean ordered) throws SQLException {
		DbfIndexBase idx = indexAt(indexKind);
		IntBuffer found = new IntBuffer(64);
		LockHandle lock = idx.openIndex(usageFlags, true, limit);
		try {
			idx.loadRoot().collect(found, condition, keys, keys.length);
		} finally {
			LockHandle.release(lock);
		}
		IntList rows = new IntList(found.size());
		for (int i = 0; i < found.size(); i++) {
			rows.add(found.get(i));
		}
		return new RecordNumberCursor(cacheKey, rows, condition.priority);
	}

	// ----- Whole-table operations -----

	/**
	 * Drops the deleted records, then rebuilds the indexes; gives the number of records left.
	 */
	protected synchronized int packTable(String name, String[] extensions, short defaultType, int rows,
			ByteBlock block, CacheConfig config) throws SQLException {
		checkOpen();
		int count = openStream(true, 0);
		int kept = 0;
		for (int recno = 1; recno <= count; recno += rows) {
			int n = readRecords(null, recno, rows, block, 0);
			for (int i = 0; i < n; i++) {
				if (!skipRecord(block, i)) {
					kept++;
					if (kept != recno + i) {
						storage.writeRangeAt(recordPosition(kept), block.buffer, i * recordSize, recordSize);
					}
				}
			}
		}
		recordCount = kept;
		storage.truncateAt(recordPosition(kept + 1));
		storage.writeByteAt(recordPosition(kept + 1), 0x1A);
		writeHeaderCount();
		if (index != null) {
			DBFIndex.reindex(this, name, null, extensions, defaultType, lockMode, usageFlags, config);
		}
		return kept;
	}

	/**
	 * ALTER TABLE: a rename (key 70) is done by the caller on the files; the column actions come
	 * from the parser's action kinds, which the empty grammar tables don't give.
	 */
	protected int alterTable(IntHashMap spec, short blockSize, int flags, CacheConfig config) throws SQLException {
		int[] kinds = spec.keys();
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i] != 70) {
				throw SQLState.SQLException("Failed to alter table " + getVirtualFile() + ": action " + kinds[i]
						+ " isn't supported.", 212992);
			}
		}
		return 0;
	}

	/** Writes the stream as the new table file. */
	protected static int createTableFromStream(boolean strict, VirtualFile table, InputStream in, int flags,
			CacheConfig config) throws SQLException {
		if (table.exists()) {
			if (strict) {
				throw SQLState.SQLException("Failed to create table " + table + " because it exists.", 212992);
			}
			return 0;
		}
		AbstractStorage out = StorageFactory.open(table, 1, flags, config);
		try {
			out.writeStreamAt(0L, in);
		} finally {
			out.close();
		}
		return 1;
	}

	/**
	 * Writes a new table file of version versionNumber with the columns (ColumnBase: name, SQL type,
	 * size, scale), and its empty memo file when a column needs one.
	 */
	protected static int createTable(boolean strict, VirtualFile table, ObjectArrayList columns, short versionNumber,
			short blockSize, boolean db2k, int flags, CacheConfig config) throws SQLException {
		if (table.exists()) {
			if (strict) {
				throw SQLState.SQLException("Failed to create table " + table + " because it exists.", 212992);
			}
			return 0;
		}
		int v = versionNumber & 0xFF;
		boolean vfp = v == 0x30 || v == 0x31 || v == 0x32;
		int headerLength = 32 + 32 * columns.size() + 1 + (vfp ? 263 : 0);
		byte[] header = new byte[headerLength + 1];
		int offset = 1;
		boolean memoFields = false;
		for (int i = 0; i < columns.size(); i++) {
			ColumnBase c = (ColumnBase) columns.get(i);
			int p = 32 + 32 * i;
			byte[] name = StringCodec.encode(c.getTypeName().toUpperCase(), config.charSet);
			System.arraycopy(name, 0, header, p, Math.min(10, name.length));
			byte type;
			int length;
			int scale = 0;
			switch (c.getType()) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				type = (byte) (vfp ? 'I' : 'N');
				length = vfp ? 4 : 11;
				break;
			case Types.BIGINT:
				type = 'N';
				length = 20;
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				type = 'N';
				length = c.getSize() > 0 ? Math.min(c.getSize() + (c.getScale() > 0 ? 2 : 1), 20) : 10;
				scale = c.getScale();
				break;
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				type = (byte) (vfp ? 'B' : 'F');
				length = vfp ? 8 : 20;
				scale = vfp ? c.getScale() : 10;
				break;
			case Types.DATE:
				type = 'D';
				length = 8;
				break;
			case Types.TIMESTAMP:
			case Types.TIME:
				type = (byte) (vfp ? 'T' : 'D');
				length = 8;
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				type = 'L';
				length = 1;
				break;
			case Types.LONGVARCHAR:
			case Types.CLOB:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				type = (byte) (c.getType() == Types.LONGVARCHAR || c.getType() == Types.CLOB ? 'M' : (vfp ? 'W' : 'B'));
				length = vfp ? 4 : 10;
				memoFields = true;
				break;
			default:
				type = 'C';
				length = c.getSize() > 0 ? Math.min(c.getSize(), 254) : 10;
			}
			header[p + 11] = type;
			if (vfp) {
				BinaryCodec.writeIntLE(offset, header, p + 12, 4);
				if (c.getNullable() == 1) {
					header[p + 18] |= 0x02;
				}
			}
			header[p + 16] = (byte) length;
			header[p + 17] = (byte) scale;
			offset += length;
		}
		header[0] = (byte) (memoFields && !vfp ? 0x83 : (v == 0 ? 3 : v));
		Calendar now = new GregorianCalendar();
		header[1] = (byte) (now.get(Calendar.YEAR) - 1900);
		header[2] = (byte) (now.get(Calendar.MONTH) + 1);
		header[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		BinaryCodec.writeIntLE(headerLength, header, 8, 2);
		BinaryCodec.writeIntLE(offset, header, 10, 2);
		header[28] = (byte) (vfp && memoFields ? 0x02 : 0);
		header[32 + 32 * columns.size()] = 0x0D;
		header[headerLength] = 0x1A;
		AbstractStorage out = StorageFactory.open(table, 1, flags, config);
		try {
			out.writeAt(0L, header);
		} finally {
			out.close();
		}
		if (memoFields) {
			VirtualFile memoFile = table.getMember(vfp ? "FPT" : "DBT");
			StorageFactory.writeContents(memoFile, MemoFile.buildHeader(null, (short) (header[0] & 0xFF), blockSize),
					flags, config);
		}
		return 1;
	}

	/**
	 * DROP INDEX: opens the table alone, deletes the named index file (or the tag's compound file)
	 * and clears the production flag when its file is gone.
	 */
	protected static int dropIndex(VirtualFile table, boolean ifExist, String tagName, ObjectArrayList indexNames,
			String[] extensions, short defaultType, int flags, CacheConfig config) throws SQLException {
		DbfTableFile t = openTable(flags, table, 1, config);
		try {
			t.ensureInitialized(config);
			return DBFIndex.dropIndex(ifExist, t, table.getBaseName(), tagName, indexNames, extensions, defaultType,
					flags, config);
		} finally {
			t.setRange(1, -1);
		}
	}

	// ----- Release -----

	public void release() throws SQLException {
		try {
			super.release();
		} finally {
			synchronized (this) {
				if (index != null) {
					index.close();
					index = null;
				}
				if (memo != null) {
					memo.close();
					memo = null;
				}
				if (storage != null) {
					storage.close();
					storage = null;
				}
			}
		}
	}
}
