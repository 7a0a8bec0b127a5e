/*
 * Backs a SQL table with a *.DB data file that also carries the primary index, an optional *.MB
 * blob file and optional secondary index files. Instances come from a static pool keyed by path
 * and lock mode. initialize() loads the header, record buffers and blob store once, and
 * ensureIndexes() attaches the index files afterwards. Inserts, updates and deletes change the
 * data file first, queue undo entries when the transaction asks for them, and then keep the
 * secondary indexes in step. Values are encoded and decoded here, with long blob values spilling
 * into the blob file, and optimizeIndexedUpdate turns comparison conditions into index lookups.
 */
package com.valsalia.sql.paradox;

import com.valsalia.storage.StorageFile;
import com.valsalia.storage.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.Convert;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.SessionContext;
import com.valsalia.sql.IndexQuery;
import com.valsalia.sql.IndexCondition;
import com.valsalia.sql.IndexExpression;
import com.valsalia.sql.RowCursor;
import com.valsalia.sql.UndoEntry;
import com.valsalia.sql.RecordUndo;
import com.valsalia.sql.ExpressionUtil;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.Transaction;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.SqlConnection;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * The internal implement of table - opening, locking, decoding etc
 */
class ParadoxTableFile extends com.valsalia.sql.AbstractTable {
	/**
	 * Files opened for table
	 */
	private static transient com.valsalia.storage.TablePool openTables = new com.valsalia.storage.TablePool(
			new ParadoxTableFactory());

	/**
	 * The *.DB data file, which also holds the primary index
	 */
	private ParadoxIndex dataFile = null;

	/** Load state: 1 not loaded, 2 loading, 3 loaded, 4 closing */
	private int state = 1;

	/** The blob (*.MB) file, if the table has blob columns */
	private LobStore blobFile = null;

	/**
	 * Returns null once dispose or closeTable has dropped the data file.
	 */
	public StorageFile getPath() {
		return dataFile != null ? dataFile.file : null;
	}

	protected com.valsalia.storage.TablePool getOpenTables() {
		return openTables;
	}

	protected final static void clearOpenTables() {
		openTables.clear();
	}

	/**
	 * The key combines path and lock mode, so the same file opened under a different lock mode
	 * gets a separate pool entry. The pool returns null when it can't hand out the table within
	 * options.lockTimeout, and that null is reported as a timeout.
	 */
	protected final static ParadoxTableFile openTable(int lockMode, StorageFile path, int accessMode,
			ConnectionConfig options) throws SQLException {
		String tableID = buildTableKey(path, lockMode);
		Object table = openTables.acquire(tableID, lockMode, path, accessMode, options);
		if (table == null)
			throw SQLState.SQLException(
					"Timeout Interrupted Exception: beyond " + options.lockTimeout
							+ " msecs to open a table of " + path.getName() + ".", 721152);
		return (ParadoxTableFile) table;
	}

	/**
	 * The fields are cleared in finally, so even a failing close leaves the object without its
	 * data file and index registry.
	 */
	public void dispose() throws SQLException {
		try {
			super.dispose();
			closeTable();
		} finally {
			dataFile = null;
			indexRegistry = null;
		}
	}

	/**
	 * Maps the code page number stored in the header to a Java charset name. 0 yields null, which
	 * loadTable replaces with the connection's encoding. Most numbers take the "Cp" prefix, so
	 * 1252 gives "Cp1252", while 932 gives "MS932" and a few numbers map to named charsets. Any
	 * number not listed throws, so a table with an unlisted code page can't be loaded.
	 */
	protected final static String codePageName(int codePage) throws SQLException {
		final String name;
		switch (codePage) {
		case 0:
			name = null;
			break;

		case 620:
		case 895:
			name = "Cp" + codePage;
			break;

		case 592:
			name = "ISO8859-2";
			break;

		case 10007:
			name = "KOI8_R";
			break;

		case 10006:
			name = "MacGreek";
			break;

		case 10029:
			name = "MacCentralEurope";
			break;

		case 936:
			name = "GBK";
			break;

		case 950:
			name = "Big5_HKSCS";
			break;

		case 932:
			name = "MS" + codePage;
			break;

		case 10000:
			name = "MacSymbol";
			break;

		case 37:
			name = "Cp037";
			break;

		case 277:
		case 278:
		case 280:
		case 284:
		case 285:
		case 297:
		case 420:
		case 424:
		case 437:
		case 500:
		case 737:
		case 775:
		case 838:
		case 850:
		case 852:
		case 855:
		case 856:
		case 857:
		case 858:
		case 860:
		case 861:
		case 862:
		case 863:
		case 864:
		case 865:
		case 866:
		case 868:
		case 869:
		case 870:
		case 871:
		case 874:
		case 875:
		case 918:
		case 921:
		case 922:
		case 930:
		case 933:
		case 935:
		case 937:
		case 939:
		case 942:
		case 943:
		case 948:
		case 949:
		case 964:
		case 970:
		case 1006:
		case 1025:
		case 1026:
		case 1046:
		case 1097:
		case 1098:
		case 1112:
		case 1122:
		case 1123:
		case 1124:
		case 1140:
		case 1141:
		case 1142:
		case 1143:
		case 1144:
		case 1145:
		case 1146:
		case 1147:
		case 1148:
		case 1149:
		case 1250:
		case 1251:
		case 1252:
		case 1253:
		case 1254:
		case 1255:
		case 1256:
		case 1257:
		case 1258:
		case 1381:
		case 1383:
		case 33722:
			name = "Cp" + codePage;
			break;

		default:
			throw SQLState
					.SQLException(
							"Paradox driver doesn't know what's the meaning of codePageID "
									+ codePage
									+ ". Please email webmaster@acme-driver.example a paradox sample file and tell him what's your local charset for support.",
							786688);
		}

		return name;
	}

	/**
	 * Does the reverse of codePageName when a header is written. A name with no special case that
	 * starts with "Cp" or "MS" loses those two letters and any trailing "C" before parsing. For
	 * example, "Cp1250" gives 1250 and "Cp1386C" gives 1386. null and unrecognised names give 0.
	 */
	protected final static int codePageId(String charset) throws SQLException {
		if (charset == null)
			return 0;

		if (charset.equals("GBK") || charset.equals("MS936") || charset.equals("GB18030"))
			return 936;

		if (charset.equals("Cp950") || charset.equals("BIG5") || charset.equals("Big5_HKSCS"))
			return 950;

		if (charset.equals("MS932"))
			return 932;

		if (charset.equals("MacSymbol"))
			return 10000;

		if (charset.equals("MacGreek"))
			return 10006;

		if (charset.equals("KOI8_R"))
			return 10007;

		if (charset.equals("MacCentralEurope"))
			return 10029;

		if (charset.equals("ISO8859-2"))
			return 592;

		if (charset.startsWith("Cp") || charset.startsWith("MS")) {
			String p4 = charset.substring(2);
			if (p4.endsWith("C"))
				p4 = p4.substring(0, p4.length() - 1);

			return Convert.parseInt(p4, charset);
		}

		return 0;
	}

	/**
	 * State 4 marks the table as closing while its files are shut, and finally puts it back to 1
	 * so a later initialize() loads everything again. An error closing the data file propagates,
	 * but dataFile is still nulled. Errors from the blob file are ignored.
	 */
	private synchronized void closeTable() throws SQLException {
		try {
			state = 4;
			if (dataFile != null) {
				try {
					dataFile.close();
				} finally {
					dataFile = null;
				}
			}

			if (blobFile != null) {
				try {
					blobFile.close();
				} catch (Exception e) {
				} finally {
					blobFile = null;
				}
			}

			clearIndexes();
		} finally {
			state = 1;
		}
	}

	/**
	 * Closes every secondary index, ignoring close errors, and drops the array. The primary index
	 * child of the data file is closed by clearIndexes instead.
	 */
	private void closeIndexes() {
		if (secondaryIndexes != null) {
			try {
				for (int i = 0; i < secondaryIndexes.length; i++) {
					if (secondaryIndexes[i] != null) {
						try {
							secondaryIndexes[i].close();
						} catch (Exception e) {
						}
						secondaryIndexes[i] = null;
					}
				}
			} catch (Exception e) {
			} finally {
				secondaryIndexes = null;
			}
		}
	}

	protected ParadoxIndex getDataFile() {
		return dataFile;
	}

	/**
	 * Works only while dataFile is set, so callers must have the table open.
	 */
	protected ParadoxHeader getHeader() {
		return dataFile.header;
	}

	/**
	 * Creates the data file, an optional blob file and the index files for a new table, and
	 * returns how many files were written. It returns 0 when ifNotExists is set and the path
	 * already holds a file. An existing zero-length file whose name starts with "TMP" is reused
	 * instead of rejected. Any other existing file, or a directory with that name, throws.
	 */
	protected final static int createTable(boolean ifNotExists, StorageFile path,
			ObjectList columns, int primaryKey[][] /* 2-level PK */, byte pm, int blockSize, int lockMode,
			ConnectionConfig options) throws SQLException {
		if (path.exists()) {
			if (!path.isFile())
				throw SQLState.SQLException("Failed to create table "
						+ path + " because there is a directory with the same name.", 245760);
			if (ifNotExists)
				return 0;
			if (path.getName().startsWith("TMP") && path.length() <= 0)
				;
			else
				throw SQLState.SQLException("Failed to create table " + path
						+ " because it exists.", 786710);
		}

		final String tableID = buildTableKey(path, lockMode);
		try {
			// Reserving the pool key keeps other openers off this path until the finally releases
			// it. If the key can't be reserved within lockTimeout, creation fails as "open".
			if (!openTables.reserve(tableID, options.lockTimeout))
				throw SQLState.SQLException("Failed to create table " + path
						+ " because it's open.", 4097);
			byte isABS = 0;
			// When a sibling file with extension VAL exists, its first byte selects the type bytes
			// passed to the header setup. Otherwise 0 is used.
			if (path.resolve("", "VAL").isFile()) {
				com.valsalia.storage.RandomFile valss = com.valsalia.storage.FileFactory
						.open(path.resolve("", "VAL"), 6, lockMode, options);
				try {
					isABS = (byte) valss.readByte(0L);
				} finally {
					valss.close();
					valss = null;
				}
			}

			// remapColumns runs before keyCount is taken and before p1 copies the first keyCount
			// columns. The key columns therefore have to sit at the front of the list afterwards.
			ParadoxHeader.remapColumns(columns, primaryKey);
			// primaryKey[0] lists the primary key columns. primaryKey[1] lists the columns that
			// each get a one-column secondary index. Either entry may be null.
			final int keyCount = primaryKey != null && primaryKey[0] != null ? primaryKey[0].length
					: 0;
			ParadoxHeader prototype = new ParadoxHeader();
			prototype.setup(columns, keyCount, (byte) 2, pm, blockSize,
					ParadoxHeader.typeBytes(isABS),
					com.valsalia.global.TextCodec.encode(path.getName(), options.encoding), null,
					options.encoding);

			/* Create the database file, i.e. *.db file. */
			com.valsalia.storage.FileFactory.create(path, null, lockMode, options);
			// The new header is written through a separate handle, and that handle is closed
			// before any index file is built.
			com.valsalia.storage.RandomFile finalDBFile = com.valsalia.storage.FileFactory.open(path, 1,
					lockMode, options);
			try {
				ParadoxIndex.initHeader(finalDBFile, prototype);
			} finally {
				finalDBFile.close();
				finalDBFile = null;
			}
			int dbIndex = 1;

			/* A table with blob columns gets an *.MB file */
			if (prototype.nullableKeys) {
				// nullableKeys marks a header with blob columns. Only then is an *.MB file
				// created, and dbIndex counts it.
				com.valsalia.storage.FileFactory.create(
						path.resolve("", "MB"),
						LobFile.createHeader(), lockMode,
						options);
				dbIndex += 1;
			}

			/* p1: primary key columns */
			ObjectArrayList p1 = null;
			if (keyCount > 0) {
				p1 = new ObjectArrayList(keyCount);
				p1.addRange(columns, 0, keyCount);
			}

			/* p2: secondary index columns */
			ObjectArrayList p2 = null;
			if (primaryKey != null && primaryKey[1] != null) {
				p2 = new ObjectArrayList(primaryKey[1].length);
				for (int i = 0; i < primaryKey[1].length; i++) {
					int i1 = primaryKey[1][i];
					ObjectArrayList keyRow = new ObjectArrayList(1);
					// Each secondary index gets its own copy of the column, so setting fieldId
					// leaves the prototype unchanged. fieldId is 1-based, so column 0 gets 1.
					ParadoxColumn nwfd = new ParadoxColumn(prototype.columns[i1]);
					nwfd.fieldId = i1 + 1; // start 1;
					keyRow.add(nwfd);
					p2.add((Object) keyRow);
				}
			}

			return dbIndex
					+ ArrayUtil
							.countElements(ParadoxIndexHelper.writeIndexes(ifNotExists, path,
									prototype, p1, p2, null, blockSize, lockMode,
									options).toArray(new StorageFile[0][]));
		} finally {
			openTables.release(tableID);
		}
	}

	/**
	 * Creates a table by copying a complete data file image from the stream, starting at offset 0,
	 * and returns 1 for that single file. No header is built, and no index or blob file is
	 * created. The existence checks are the same as in createTable.
	 */
	protected final static int createTableFromStream(boolean ifNotExists, StorageFile db,
			InputStream stream, int lockMode, ConnectionConfig options) throws SQLException {
		if (db.exists()) {
			if (!db.isFile())
				throw SQLState.SQLException("Failed to create table " + db
						+ " because there is a directory with the same name.", 245760);
			if (ifNotExists)
				return 0;
			if (db.getName().startsWith("TMP") && db.length() <= 0)
				;
			else
				throw SQLState.SQLException("Failed to create table " + db
						+ " because it exists.", 786710);
		}

		final String tableID = buildTableKey(db, lockMode);
		try {
			if (!openTables.reserve(tableID, options.lockTimeout))
				throw SQLState.SQLException("Failed to create table " + db
						+ " because it's open.", 4097);
			/* Create the database file, i.e. *.db file. */
			com.valsalia.storage.FileFactory.create(db, null, lockMode, options);
			com.valsalia.storage.RandomFile fcopy = com.valsalia.storage.FileFactory.open(db, 1,
					lockMode, options);
			try {
				fcopy.write(0L, stream);
			} finally {
				fcopy.close();
				fcopy = null;
			}
			return 1;
		} finally {
			openTables.release(tableID);
		}
	}

	/**
	 * Returns the decoded value of a column in a record.
	 */
	protected Object decodeField(byte[] httpUploadHeader, com.valsalia.sql.common.BaseColumn sf, int mode,
			String charset) throws SQLException {
		// Cursor field wrappers are unwrapped to their column first, so both kinds of field decode
		// the same way.
		if (sf instanceof ParadoxField)
			sf = ((ParadoxField) sf).column;
		return decodeFieldBytes(httpUploadHeader, (ParadoxColumn) sf, mode, charset);
	}

	/**
	 * Columns flagged nullable are decoded as blob-style values with deserialisation enabled.
	 * Every other column goes through the fixed-width reader of the index class, honouring mode.
	 */
	private Object decodeFieldBytes(byte[] httpUploadHeader, ParadoxColumn column, int mode,
			String charset) throws SQLException {
		checkOpen();
		if (column.nullable)
			return decodeFieldValue(httpUploadHeader, 0, column, true, charset);
		return ParadoxIndex.readColumn(httpUploadHeader, 0, column, mode, charset);
	}

	/**
	 * For java.sql.Types LONGVARBINARY (-4) and BLOB (2004), the stored bytes are turned back into
	 * the object that toFieldBytes serialised. Other types, and results that are not byte[], are
	 * returned unchanged.
	 */
	private final Object decodeFieldValue(byte[] httpUploadHeader, int offset,
			ParadoxColumn column, boolean deserialize, String charset) throws SQLException {
		Object pq = readFieldBytes(httpUploadHeader, offset, column, charset);
		if (deserialize && pq instanceof byte[]) {
			switch (column.getSqlType()) {
			case -4:
			case 2004:
				return Convert.deserialize((byte[]) pq);
			default:
				break;
			}
		}
		return pq;
	}

	/**
	 * Columns shorter than 10 bytes hold plain bytes, with trailing zeros trimmed. A longer column
	 * keeps len-10 bytes for inline data beside a blob reference. If the reference size fits in
	 * that space, the value is read from the record; otherwise it is read from the blob file.
	 * Example: a 30-byte column holds up to 20 inline bytes, so a size of 15 is read inline and a
	 * size of 40 from the blob file.
	 */
	private final Object readFieldBytes(byte[] httpUploadHeader, int offset, ParadoxColumn column,
			String charset) throws SQLException {
		int i0 = offset + column.position;
		final int len = column.getSize();
		final int sqlType = column.getSqlType();
		if (len < 10) {
			return com.valsalia.util.Bytes.copyTrimmed(httpUploadHeader, i0, len, (byte) 0);
		}

		final BlobReference blr = new BlobReference();
		blr.readFrom(httpUploadHeader, i0, len);
		if (blr.type == 255)
			;
		/* The data is all in the record */
		if (blr.size <= len - 10) {
			// A zero size means the column holds no value, so null is returned.
			if (blr.size == 0L)
				return null;
			/* 1113 values carry an 8-byte leading header */
			if (sqlType == 1113) {
				// For SQL type 1113, the first 8 bytes are the header added by toFieldBytes, so
				// they are skipped and the size reduced. If nothing remains, null is returned.
				i0 += 8;
				blr.size -= 8L;
			}

			if (blr.size <= 0L)
				return null;
			return ArrayUtil.subarray(httpUploadHeader, i0, (int) blr.size);
		}

		return blobFile.readBlob(column, blr.type, blr.offset, blr.size, charset);
	}

	protected ParadoxTableFile(String id, StorageFile path, int nm, int lockMode,
			int pk, int uk, int flags) throws SQLException {
		super(id, path.getName(), nm, lockMode, pk, uk, flags);
		// Only the data file object is created here. Nothing is opened until initialize().
		dataFile = new ParadoxIndex(path);
	}

	/**
	 * Loads the table once per open. State 1 starts a load, 3 means loaded, and 2 or 4 means a
	 * load or close is in progress, in which case the call polls every 20 ms. Example: with
	 * lockTimeout 1000 it gives up after the 51st sleep, when waited reaches 1020. A failed load
	 * resets state to 1, so the next call retries.
	 */
	protected synchronized void initialize(ConnectionConfig options)
			throws SQLException {
		checkOpen();
		int waited = 0;
		while (state != 3) {
			if (state == 1) {
				state = 2;
				try {
					loadTable(options);
					state = 3;
				} finally {
					if (state != 3)
						state = 1;
				}
			} else {
				try {
					Thread.sleep(20L);
					waited += 20;
				} catch (InterruptedException interruptedexception) {
				}
				if (waited > options.lockTimeout)
					throw SQLState.SQLException(
							"Timeout Interrupted Exception: beyond "
									+ options.lockTimeout + " msecs to initialize a table of "
									+ getName() + ".", 721152);
				else
					continue;
			}
		}
	}

	protected int getPageCapacity() {
		// Uses half the header block count, or 8 when that comes out as zero or less. For example,
		// 20 header blocks give 10 and 1 block gives 8.
		int cacheSize = getHeader().headerBlocks / 2;
		if (cacheSize <= 0)
			cacheSize = 8;
		return cacheSize;
	}

	/**
	 * Changes the access mode of the table and of its blob and index files.
	 *
	 * @throws SQLException
	 */
	public synchronized void setAccessMode(int mode)
			throws SQLException {
		try {
			// Nothing happens when the mode is unchanged. The data file is asked first. Only when
			// it reports success do accessMode, the blob file and each secondary index take the
			// new mode. Any SQLException is rethrown wrapped, with the original chained.
			if (accessMode != mode) {
				checkOpen();
				if (dataFile.removeRecord(mode)) {
					accessMode = mode;
					if (blobFile != null)
						blobFile.setLockMode(mode);
					if (secondaryIndexes != null) {
						for (int i = 0; i < secondaryIndexes.length; i++) {
							secondaryIndexes[i]
									.markRecord(mode);
						}
					}
				}
			}
		} catch (SQLException e) {
			SQLException s4 = SQLState.SQLException(
					"Failed to upgrade the access mode of " + getName()
							+ " table from \"r\" to \"rw\"", 393216);
			s4.setNextException(e);
			throw s4;
		}
	}

	protected int getRecordLength() {
		return getHeader().recordSize;
	}

	public int getColumnCount() {
		return getHeader().fieldCount;
	}

	/**
	 * The data file must be open before the primary index file is looked up, because that index is
	 * opened against it. The charset comes from the header code page and falls back to
	 * options.encoding for code page 0. The three record buffers are sized to recordSize, and
	 * blankRecord gets each column's empty value. Any failure is wrapped with the cause chained.
	 */
	private void loadTable(ConnectionConfig options)
			throws SQLException {
		try {
			dataFile.open(null, accessMode, lockType, options);

			StorageFile primaryIndex = ParadoxIndexHelper.getPrimaryKeyFile(
					dataFile, lockType, options);
			if (primaryIndex != null)
				new ParadoxIndex(primaryIndex).open(dataFile,
						accessMode, lockType, options);

			charsetName = codePageName(getHeader().codePageId);
			if (charsetName == null)
				charsetName = options.encoding;

			/* Record buffers */
			oldRecord = new byte[getHeader().recordSize];
			newRecord = new byte[getHeader().recordSize];
			blankRecord = new byte[getHeader().recordSize];
			// Reset before the scan so a reload doesn't keep an old value. The last auto-increment
			// column of java.sql.Types INTEGER (4) wins.
			autoIncIndex = -1;
			for (int i = 0; i < getHeader().columns.length; i++) {
				ParadoxIndex.clearColumn(blankRecord, 0,
						getHeader().columns[i]);
				if (getHeader().columns[i].isAutoIncrement()
						&& getHeader().columns[i].getSqlType() == 4)
					autoIncIndex = i;
			}

			/*
			 * If a BLOB file is present, open it up.
			 */
			if (getHeader().nullableKeys) {
				// The blob store is opened with the header's encryption key value and the table's
				// current access and lock modes.
				StorageFile mbFile = LobStore.getLobFile(this);
				blobFile = new LobStore(getHeader().encryptionKeyValue, mbFile,
						accessMode, lockType, options);
			}
		} catch (SQLException e) {
			SQLException s1 = SQLState.SQLException("Failed to load table " + getName()
					+ "! For more information, please use SQLException.getNextException().", 393216);
			s1.setNextException(e);
			throw s1;
		}
	}

	protected int truncate(String databaseName, String tableName)
			throws SQLException {
		return truncateTable();
	}

	/**
	 * Returns the header's record count as read before the data file flush and the blob store
	 * reinitialisation. Each secondary index is flushed afterwards. Errors are wrapped with the
	 * cause chained.
	 */
	protected int truncateTable() throws SQLException {
		checkOpen();
		try {
			final int recordCount = refreshTable(false, 0);
			dataFile.flush();
			if (blobFile != null)
				blobFile.initialize();
			if (secondaryIndexes != null) {
				for (int i = 0; i < secondaryIndexes.length; i++)
					secondaryIndexes[i].flush();
			}

			return recordCount;
		} catch (SQLException e) {
			SQLException s1 = SQLState.SQLException("Failed to truncate table "
					+ getName() + "! For more information, please use SQLException.getNextException().",
					393216);
			s1.setNextException(e);
			throw s1;
		}
	}

	protected int updateRows(String expr, Object values[], int lockMode,
			final byte[][] recordsToUpdate, ConnectionConfig options)
			throws SQLException {
		return 0;
	}

	protected int alterTable(IntHashMap command, int pm, int lockMode,
			ConnectionConfig options) throws SQLException {
		// Every call throws, so table structure can't be altered through this class.
		throw SQLState.SQLException(
				"Acme Paradox doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
				393216);
	}

	protected final int reindex(String techName, ObjectList indexFileList,
			int pm, int lockMode, ConnectionConfig options, String databaseName)
			throws SQLException {
		// Indexes may not be attached yet, so they are loaded first. If the table still has no
		// index files, a rebuild-all returns 0 and a request naming specific files throws.
		if (indexes == null || indexes.length == 0) {
			ensureIndexes(true, options);
			if (indexes == null || indexes.length == 0) {
				if (indexFileList == null)
					return 0;
				throw SQLState
						.SQLException(
								"Failed to reindex " + techName
										+ " because it hasn't any index files.",
								393216);
			}
		}

		final int[] indexIndexes;
		final StorageFile[][] newIndexes;
		// With indexFileList null, every index is rebuilt. Otherwise each listed name is resolved
		// beside each index file and must match either that index file or its child file, or the
		// call throws. Example: a list naming one secondary index file rebuilds just that index,
		// and the method returns 1.
		if (indexFileList == null) {
			indexIndexes = new int[indexes.length];
			newIndexes = new StorageFile[indexIndexes.length][];
			for (int i = 0; i < indexIndexes.length; i++) {
				indexIndexes[i] = i;
				newIndexes[i] = new StorageFile[] {
						indexes[i].file, indexes[i].child.file };
			}
		} else {
			indexIndexes = new int[indexFileList.size()];
			newIndexes = new StorageFile[indexIndexes.length][];
			for (int i = 0; i < indexFileList.size(); i++) {
				int j;
				for (j = 0; j < indexes.length; j++) {
					StorageFile candidate = indexes[j].file
							.resolveSibling((String) indexFileList.get(i));
					if (indexes[j].file.equals(candidate)
							|| indexes[j].child.file.equals(candidate)) {
						indexIndexes[i] = j;
						newIndexes[i] = new StorageFile[] {
								indexes[j].file, indexes[j].child.file };
						break;
					}
				}

				if (j < indexes.length)
					continue;
				throw SQLState.SQLException("Failed to reindex "
						+ indexFileList.get(i)
						+ " because it isn't an index file of " + techName
						+ ".", 393216);
			}
		}

		// The lock level is raised to 1 for the rebuild and restored in finally, even if the
		// rebuild fails.
		changeLockLevel(pm, 1);
		try {
			setAccessMode(1);
			for (int i = 0; i < indexIndexes.length; i++) {
				final ParadoxIndex index = indexes[indexIndexes[i]];
				// For the data file, the primary index lives in its child, so the child is flushed
				// rather than the data file itself.
				if (index == dataFile)
					index.child.flush();
				else
					index.flush();
			}
			rebuildIndexes(newIndexes, lockMode, options);
		} finally {
			changeLockLevel(1, pm);
		}
		return indexIndexes.length;
	}

	/**
	 * Drops all attached indexes, then handles each file group in turn. A group is either reopened
	 * as the data file's primary index child or loaded as a secondary index, merged through
	 * dataFile.mergeIndex, and closed if it is a secondary index. ensureIndexes runs last, so the
	 * index array and registry are rebuilt from the files on disk.
	 */
	protected void rebuildIndexes(StorageFile[][] newIndexes, int pm, ConnectionConfig options)
			throws SQLException {
		checkOpen();
		try {
			clearIndexes();
			for (int i = 0; i < newIndexes.length; i++) {
				/* The primary index lives with the data file */
				final boolean immeIndex = newIndexes[i].length == 1
						|| newIndexes[i][0] == dataFile.file;
				ParadoxIndex index = immeIndex ? null
						: ParadoxIndexHelper.loadIndex(newIndexes[i],
								dataFile, 1, pm, options);
				if (immeIndex) {
					if (dataFile.child == null)
						new ParadoxIndex(
								newIndexes[i].length == 1 ? newIndexes[i][0]
										: newIndexes[i][1]).open(dataFile,
								1, pm, options);
					index = dataFile.child;
				}

				dataFile.mergeIndex(index, options);
				if (index != dataFile.child)
					index.close();
			}

			ensureIndexes(true, options);
		} catch (SQLException e) {
			SQLException s1 = SQLState.SQLException(
					"Failed to reindex table" + getName()
							+ "! For more information, please use SQLException.getNextException().", 393216);
			s1.setNextException(e);
			throw s1;
		}
	}

	/**
	 * Looks up a column by name. When that fails and the name has the form "Table.Field" with the
	 * table name matching case-insensitively, the prefix is removed from the reference itself and
	 * the lookup retried. Example: table ORDERS with name "orders.ID" leaves the reference named
	 * "ID". Returns null if neither lookup finds a column.
	 */
	protected static ParadoxColumn findField(com.valsalia.expression.FieldReference p4,
			ParadoxTableFile pfPtr, com.valsalia.sql.common.Identifier scope) throws SQLException {
		String pn = p4.getName();
		String tableName = pfPtr.getName();
		ParadoxColumn pf = pfPtr.dataFile
				.findField(pn, pfPtr.charsetName);
		if (pf == null) {
			/* Try name in "TableName"."FieldName" format */
			if (pn.length() > tableName.length() + 1
					&& pn.charAt(tableName.length()) == '.'
					&& tableName.equalsIgnoreCase(pn.substring(0, tableName.length()))) {
				p4.setName(pn.substring(tableName.length() + 1));
				pf = pfPtr.dataFile
						.findField(p4.getName(), pfPtr.charsetName);
			}
		}
		return pf;
	}

	/** blankRecord for insert to resume NULL marks. */
	private byte[] oldRecord, newRecord, blankRecord;

	/**
	 * Holds the column index of the auto-increment INTEGER column set by loadTable, or -1 when the
	 * table has none.
	 */
	private int autoIncIndex = -1;

	/**
	 * Each insert starts from a fresh copy, so the shared blankRecord is never written to.
	 */
	private byte[] copyBlankRecord() {
		byte[] record = new byte[blankRecord.length];
		System.arraycopy(blankRecord, 0, record, 0, blankRecord.length);
		return record;
	}

	/**
	 * Builds a record from blankRecord and inserts it. When the caller omits the auto-increment
	 * column, it is appended with the next header counter. Example: with autoIncValue 41 and the
	 * column omitted, the counter becomes 42 and 42 is written. generatedKeys[0] must come in as a
	 * sorted int[] of requested column indexes, with empty meaning any. When it covers the
	 * auto-increment column, it is replaced by a one-row result set holding the header's counter.
	 */
	protected synchronized byte[] prepareInsert(SqlConnection conn, int fieldIndexes[], Object values[],
			int pm, String charset, Object generatedKeys[]) throws SQLException {
		byte[] record = copyBlankRecord();
		Object allValues[] = values;
		int allFields[] = fieldIndexes;
		if (autoIncIndex >= 0) {
			int autoIncOrig = getHeader().autoIncValue;
			/* An omitted auto-increment column gets the next counter value */
			if (ArrayUtil.indexOf(fieldIndexes, autoIncIndex) < 0) {
				allFields = (int[]) ArrayUtil.resize(fieldIndexes, 0, fieldIndexes.length,
						fieldIndexes.length + 1);
				allFields[allFields.length - 1] = autoIncIndex;
				allValues = (Object[]) ArrayUtil.resize(values, 0, values.length,
						values.length + 1);
				allValues[allValues.length - 1] = new Integer(++getHeader().autoIncValue);
			}
		}

		for (int i = 0; i < allFields.length; i++)
			writeField(record, allFields[i], allValues[i], pm, charsetName);

		/* Report the generated auto-increment value */
		if (autoIncIndex >= 0 && generatedKeys != null) {
			int requested[] = (int[]) generatedKeys[0];
			if (requested.length == 0 || java.util.Arrays.binarySearch(requested, autoIncIndex) >= 0) {
				com.valsalia.sql.common.ResultColumn t2 = new com.valsalia.sql.common.ResultColumn(null,
						0, getHeader().columns[autoIncIndex].getText(charset),
						4, 0, 11, 0, 0, null);
				ObjectArrayList k2 = new ObjectArrayList(1);
				k2.add((Object) new Object[] { Convert
						.toInteger(getHeader().autoIncValue) });
				generatedKeys[0] = new com.valsalia.sql.common.MemoryResultSet(
						new com.valsalia.sql.common.ResultColumn[] { t2 }, k2, null);
			}
		}

		return insertRecord(conn, record, pm, charset);
	}

	/**
	 * The data file insert returns either the rowid or an array whose first element is the rowid.
	 * An undo entry of type 61 is queued only when the transaction has status 0 and mode 1. Each
	 * secondary index then gets a key built from the record number and the record. An index
	 * failure is reported as a duplicate key or corrupted index, after the record is already in
	 * the data file.
	 */
	protected synchronized byte[] insertRecord(SqlConnection conn, byte[] record,
			int pm, String charset) throws SQLException {
		checkOpen();
		prepareTransaction(conn);
		Transaction t = conn.getTransaction();
		Object inserted;
		byte[] rowId;
		try {
			inserted = dataFile.read(record,
					secondaryIndexes);
			ParadoxDatabaseMetaData.markModified(conn, this);
		} catch (SQLException e) {
			SQLException s1 = SQLState
					.SQLException(
							"Failed to insert a new record into table "
									+ getName()
									+ "! For more information, please use SQLException.getNextException().",
							393216);
			s1.setNextException(e);
			throw s1;
		}
		rowId = (byte[]) (inserted instanceof byte[] ? inserted
				: ((Object[]) inserted)[0]);

		if (t.status == 0 && t.mode == 1) {
			RecordUndo undo = new RecordUndo(conn,
					61, rowId, null, record, pm, charset);
			t.addUndo((UndoEntry) undo);
		}

		if (secondaryIndexes != null) {
			try {
				ColumnValue cv2 = (ColumnValue) ((Object[]) inserted)[1];
				ColumnValue cv3 = (ColumnValue) ((Object[]) inserted)[2];
				final int recordId = getRecordId(rowId);
				for (int i = 0; i < secondaryIndexes.length; i++) {
					final byte highestKey[] = secondaryIndexes[i]
							.extractKey(recordId, record, 0);

					secondaryIndexes[i].read(highestKey,
							null);
				}
			} catch (SQLException cce) {
				SQLException s2 = SQLState
						.SQLException(
								"Failed to build index for a new inserted record because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().",
								143360);
				s2.setNextException(cce);
				throw s2;
			}
		}
		return rowId;
	}

	public synchronized boolean supportsUndo(RecordUndo undo)
			throws SQLException {
		// Every undo entry is accepted, and releaseUndo keeps nothing to free.
		return true;
	}

	public synchronized void releaseUndo(RecordUndo undo)
			throws SQLException {
	}

	public synchronized void rollback(RecordUndo undo, boolean relax)
			throws SQLException {
		// Undo type 61 (an insert) is reversed by deleting the row. Type 63 (an update) applies
		// the stored records through applyUpdate. Type 64 (a delete) inserts the stored record
		// again, and other types are ignored. A row that can't be deleted or updated is reported
		// as changed by another transaction, and every failure is rethrown with the cause chained.
		try {
			switch (undo.type) {
			case 61:
				if (!deleteRecord(undo.connection, undo.rowId,
						undo.mode, undo.charset))
					throw SQLState.SQLException(
							"Failed to rollback inserted row "
									+ getRowNumber(undo.rowId) + " of table "
									+ getName()
									+ " for that row has been modified by other transaction or process.",
							262144);

				break;

			case 63:
				if (applyUpdate(undo.connection, undo.rowId, undo.oldRecord,
						undo.newRecord, undo.mode, undo.charset) == null)
					throw SQLState.SQLException(
							"Failed to rollback updated row "
									+ getRowNumber(undo.rowId) + " of table "
									+ getName()
									+ " for that row has been modified by other transaction or process.",
							262144);

				break;

			case 64:
				insertRecord(undo.connection, undo.newRecord,
						undo.mode, undo.charset);
				break;

			default:
				break;
			}
		} catch (SQLException e) {
			SQLException a4 = SQLState
					.SQLException("Failed to rollback Record "
							+ undo.rowId + " of table "
							+ getName()
							+ "! For more information, please use SQLException.getNextException().",
							262144);
			a4.setNextException(e);
			throw a4;
		}
	}

	/**
	 * Reads the current record, writes the new values into a copy and stores the result. Returns
	 * the rowid of the stored row, or null when the rowid no longer holds a record. An unchanged
	 * record returns the rowid without any write. When the leading keyRecordSize bytes change on a
	 * table with a primary index, the row is deleted and inserted again.
	 */
	protected synchronized byte[] updateRecord(SqlConnection conn,
			byte[] rowId, RowBuffer buffer, int fieldIndexes[], Object values[],
			Object blobObjectsToSave[], int blobFields[], boolean deleteFirst, int keyMode, int pm,
			String charset) throws SQLException {
		if (deleteFirst)
			if (!deleteRecordConditional(conn, rowId, false, pm, charset)
					|| values.length == 0)
				return null;

		checkOpen();
		byte[][] records;
		// In transaction mode 0 the shared buffers are reused. Otherwise fresh arrays are taken,
		// because applyUpdate keeps both arrays in its undo entry and later updates must not
		// overwrite them.
		if (conn.getTransaction().mode == 0) {
			records = new byte[][] { oldRecord, newRecord };
		} else {
			records = new byte[][] { new byte[oldRecord.length],
					new byte[newRecord.length] };
		}

		prepareTransaction(conn);
		// searchRecords reports how many records it found; fewer than one means the rowid no
		// longer points at a record.
		if (dataFile.searchRecords(rowId, (byte[][]) null,
				1, new byte[][] { records[1] }, pm) < 1)
			return null;

		// records[0] keeps the record as read, for the comparison below and for undo. The cursor
		// buffer gets the same bytes, with its slot state set to 1.
		System.arraycopy(records[1], 0, records[0], 0, records[0].length);
		System.arraycopy(records[1], 0, buffer.records[buffer.current],
				0, buffer.recordLength);
		buffer.setState(buffer.current, 1);

		if (blobFields != null) {
			for (int i = 0; i < blobFields.length; i++) {
				// Blob values named in blobFields are converted to key form with keyMode,
				// replacing the entries in values at those positions before the fields are
				// written.
				values[blobFields[i]] = com.valsalia.expression.KeyConverter
						.toKey(blobObjectsToSave[blobFields[i]], keyMode, charset);
			}
		}

		/* Modify the columns with the newer values */
		for (int i = 0; i < fieldIndexes.length; i++) {
			writeField(records[1], fieldIndexes[i], values[i], pm, charset);
		}

		/* Nothing changed */
		if (ArrayUtil.compare(records[0], records[1]) == 0) {
			return rowId;
		} else {
			/* A changed primary key needs a delete and an insert */
			if (dataFile.child == null
					|| ArrayUtil.compareRange(records[0], 0,
							dataFile.header.keyRecordSize, records[1], 0,
							dataFile.header.keyRecordSize) == 0) {
				try {
					return applyUpdate(conn, rowId, records[0], records[1], pm, charset);
				} finally {
					// The slot state is set to 1 again after the update, whether or not
					// applyUpdate throws.
					buffer.setState(buffer.current, 1);
				}
			} else {
				boolean deleted = deleteRecordConditional(conn, rowId, true, pm, charset);
				if (deleted) {
					byte[] newRowId = insertRecord(conn, records[1], pm, charset);
					// The buffer's rowid is replaced only when it is the very array passed in, so
					// a slot already pointing elsewhere is left alone.
					if (buffer.rowIds[buffer.current] == rowId)
						buffer.rowIds[buffer.current] = newRowId;
					return newRowId;
				} else {
					return null;
				}
			}
		}
	}

	private synchronized byte[] applyUpdate(SqlConnection conn,
			byte[] rowId, byte[] oldValues, byte[] newValues, int pm, String charset)
			throws SQLException {
		// Holds a record lock for the whole update and releases it in finally. replaceRecord
		// returns the rowid of the stored record, or null if nothing was replaced. The type 63
		// undo entry keeps that rowid and both records.
		Transaction t = conn.getTransaction();
		com.valsalia.storage.RegionLock originLock = lockRecord(t, rowId,
				false, pm);
		try {
			final byte[] updatedRecord = dataFile.replaceRecord(rowId,
					newValues);
			ParadoxDatabaseMetaData.markModified(conn, this);
			if (updatedRecord == null)
				return null;

			if (t.status == 0 && t.mode == 1) {
				RecordUndo undo = new RecordUndo(conn,
						63, updatedRecord, oldValues, newValues, pm, charset);
				t.addUndo((UndoEntry) undo);
			}

			// Only secondary indexes whose key bytes differ over keyRecordSize are touched: the
			// old key is removed and the new one added. An update that leaves indexed columns
			// alone therefore makes no index writes.
			if (secondaryIndexes != null) {
				final int recordId = getRecordId(rowId);
				for (int i = 0; i < secondaryIndexes.length; i++) {
					byte[] oldKeys = secondaryIndexes[i].extractKey(recordId,
							oldValues, 0);
					byte[] newKeys = secondaryIndexes[i].extractKey(recordId,
							newValues, 0);
					if (ArrayUtil.compareRange(oldKeys, 0,
							secondaryIndexes[i].header.keyRecordSize, newKeys, 0,
							secondaryIndexes[i].header.keyRecordSize) != 0) {
						secondaryIndexes[i].readRecord(oldKeys);
						secondaryIndexes[i].read(newKeys, null);
					}
				}
			}

			return updatedRecord;
		} finally {
			releaseRecordLock(rowId, originLock);
		}
	}

	protected boolean deleteRecordConditional(SqlConnection conn,
			byte[] rowId, boolean doDelete, int pm, String charset)
			throws SQLException {
		// With doDelete false nothing is deleted and false is returned; otherwise the result comes
		// from deleteRecord.
		if (doDelete)
			return deleteRecord(conn, rowId, pm, charset);
		return false;
	}

	private synchronized boolean deleteRecord(SqlConnection conn, byte[] rowId,
			int pm, String charset) throws SQLException {
		// Holds a record lock around the delete. readRecord returns the removed record's bytes, or
		// null if the rowid held none. Only for a found record is a type 64 undo entry queued and
		// each secondary index key removed. Returns whether a record was found.
		checkOpen();
		prepareTransaction(conn);
		Transaction t = conn.getTransaction();
		byte[] originRecord;
		com.valsalia.storage.RegionLock originLock = lockRecord(t, rowId,
				false, pm);
		try {
			try {
				originRecord = dataFile.readRecord(rowId);
				ParadoxDatabaseMetaData.markModified(conn, this);

				if (originRecord != null) {
					if (t.status == 0 && t.mode == 1) {
						RecordUndo undo = new RecordUndo(conn,
								64, rowId, originRecord, null,
								pm, charset);
						t.addUndo((UndoEntry) undo);
					}

					if (secondaryIndexes != null) {
						final int recordId = getRecordId(rowId);
						for (int i = 0; i < secondaryIndexes.length; i++) {
							/* Delete related keys for the record */
							final byte highestKey[] = secondaryIndexes[i]
									.extractKey(recordId, originRecord, 0);
							secondaryIndexes[i].readRecord(highestKey);
						}
					}
				}
			} catch (SQLException e) {
				SQLException s1 = SQLState.SQLException("Failed to delete Record "
						+ getRowNumber(rowId) + " of table  "
						+ getName()
						+ "! For more information, please use SQLException.getNextException().",
						393216);
				s1.setNextException(e);
				throw s1;
			}
		} finally {
			releaseRecordLock(rowId, originLock);
		}
		return originRecord != null;
	}

	/**
	 * Writes a blob value into the record, spilling to the blob file when it
	 * doesn't fit into the column.
	 */
	private static void writeBlobValue(byte[] httpUploadHeader, LobStore blobFile, ParadoxColumn column,
			byte[] value, int pm, String charset) throws SQLException {
		// The existing reference is read first, so fields such as its type carry over and only
		// size, plus index when spilling, change. A value longer than the column size minus 10
		// gets a new block number from the blob store counter and is written to the blob file, and
		// its first size-10 bytes are also kept inline. Example: a 50-byte value in a 30-byte
		// column goes to the blob file, with 20 bytes in the record. null writes an empty value.
		final BlobReference blr = new BlobReference();
		blr.readFrom(httpUploadHeader, column.position, column.getSize());
		int size = value == null ? 0 : value.length;
		blr.size = size;
		if (size > column.getSize() - 10) {
			blr.index = blobFile.blobStore.blockCount++;
			blobFile.writeBlob(blr, value, pm);
			size = column.getSize() - 10;
		}
		// copy value data to the record
		if (size > 0) {
			System.arraycopy(value, 0, httpUploadHeader, column.position, size);
		}
		/* Pad the rest of the column with zeros */
		com.valsalia.global.ByteArrays.clear(httpUploadHeader, column.position + size, column.getSize() - 10
				- size);
		blr.writeTo(httpUploadHeader, column.position, column.getSize());
	}

	private void writeField(byte[] httpUploadHeader, int i, Object object,
			int pm, String charset) throws SQLException {
		// Columns flagged nullable go through toFieldBytes and writeBlobValue. All other columns
		// are written at their fixed position by the index class.
		if (getHeader().columns[i].nullable)
			writeBlobValue(httpUploadHeader, blobFile,
					dataFile.header.columns[i],
					toFieldBytes(object,
							dataFile.header.columns[i], charset), pm, charset);
		else
			ParadoxIndex.writeColumn(httpUploadHeader, 0,
					getHeader().columns[i], object, charset);
	}

	private final static byte[] toFieldBytes(Object object, ParadoxColumn column, String charset)
			throws SQLException {
		// Converts a value to the bytes stored in a blob-style column, and null stays null. byte[]
		// passes through unchanged. For LONGVARBINARY and BLOB, Strings and non-Serializable
		// objects are converted with Convert.toBytes, while other Serializable objects are
		// serialised. Every other SQL type uses Convert.toBytes. A value that can't be converted
		// throws.
		byte[] aindex = null;
		if (object != null) {
			if (object instanceof byte[])
				aindex = (byte[]) object;
			else {
				switch (column.getSqlType()) {
				case -4:
				case 2004:
					if (!(object instanceof Serializable)
							|| object instanceof String) {
						try {
							aindex = Convert.toBytes(object, charset);
						} catch (SQLException s1) {
						}
					} else {
						aindex = Convert.serialize((Serializable) object,
								1024);
					}

					if (aindex == null)
						throw SQLState.SQLException(
								column.getDisplayText() + " can't accept "
										+ object.getClass().getName() + ": "
										+ object + " as value.", 139264);
					break;

				default:
					try {
						aindex = Convert.toBytes(object, charset);
					} catch (SQLException s1) {
						throw SQLState.SQLException(column.getDisplayText()
								+ " can't accept " + object.getClass().getName()
								+ ": " + object + " as value.", 139264);
					}
					break;
				}
			}
		}

		// For type 1113, a non-empty value gets an 8-byte header: bytes 0 and 3 are set to 1 and
		// the length goes into bytes 4 to 7. Example: a 5-byte value becomes 13 bytes, with 5 in
		// the length slot. readFieldBytes skips these 8 bytes when reading.
		if (column.getSqlType() == 1113) {
			if (aindex != null && aindex.length > 0) {
				/* Prepend an 8-byte header holding the value length */
				byte[] data = new byte[aindex.length + 8];
				data[3] = 1;
				data[0] = 1;
				com.valsalia.binary.ByteCodec.putInt(aindex.length, data, 4, 4);
				System.arraycopy(aindex, 0, data, 8, aindex.length);
				aindex = data;
			}
		}
		return aindex;
	}

	/** All indexes; index 0 is the data file itself. */
	private ParadoxIndex indexes[] = null;

	/** Secondary index files */
	private ParadoxIndex secondaryIndexes[] = null;

	/**
	 * Nothing happens unless weep is true. The registry maps field names to index positions and is
	 * created, together with the record cache, on first use. Indexes are attached only for header
	 * file type 0 and only while indexes is null. Position 0 is the data file and the following
	 * positions are the secondary index files found for it. Each index registers its key fields
	 * under its own position, which getIndexStatus and optimizeIndexedUpdate read back.
	 */
	protected synchronized void ensureIndexes(boolean weep, ConnectionConfig options)
			throws SQLException {
		if (!weep)
			return;
		if (indexRegistry == null) {
			indexRegistry = new com.valsalia.global.StringIntMap(5, true);
			recordCache = new com.valsalia.global.ObjectCache(200);
		}

		if (weep && getHeader().fileType == 0 && indexes == null) {
			checkOpen();
			synchronized (indexRegistry) {
				indexRegistry.clear();
				if (getPath().isUsable()) {
					secondaryIndexes = ParadoxIndexHelper.findIndexFiles(dataFile,
							accessMode, lockType, options);
				}
				indexes = new ParadoxIndex[1
						+ (secondaryIndexes == null ? 0 : secondaryIndexes.length)];
				for (int i = 0; i < indexes.length; i++) {
					indexes[i] = i == 0 ? dataFile : secondaryIndexes[i - 1];
					indexes[i].createKeyIndex(indexRegistry, i, charsetName);
				}
			}
		}
	}

	/**
	 * Nulling indexes and the registry makes the next ensureIndexes call rescan the index files.
	 */
	private void clearIndexes() {
		closeIndexes();
		if (dataFile != null && dataFile.child != null) {
			dataFile.child.close();
			dataFile.child = null;
		}
		indexes = null;
		indexRegistry = null;
	}

	/**
	 * Returns 0 when there is no registry yet or no index covers the field. Returns 3 when the
	 * registry places the field on position 0, the data file's own index. Returns 1 when another
	 * registered index, or any key position found by findBestIndex, covers it.
	 */
	protected int getIndexStatus(int pm, String fieldName, Object values[])
			throws SQLException {
		checkOpen();
		if (indexRegistry == null)
			return 0;
		final int i = indexRegistry.get(fieldName);
		if (i < 0)
			if (indexes != null && findBestIndex(fieldName) >= 0)
				return 1;
			else
				return 0;
		if (i == 0)
			return 3;
		return 1;
	}

	/**
	 * Takes comparison conditions that an index can answer out of rowForUpdate and rowsForLock and
	 * applies them per index. Each condition is keyed by -position-1 for a field the registry maps
	 * to an index, or by index*1000+key position from findBestIndex. A second condition on the
	 * same key has its weight set to 0 instead. When the indexed field is the second operand,
	 * predicate and group are swapped so it comes first.
	 */
	protected void optimizeIndexedUpdate(final int pm,
			ObjectArrayList rowForUpdate, ObjectArrayList rowsForLock, int lockMode)
			throws SQLException {
		/* No index, so don't optimize. */
		if (indexes == null)
			return;
		IntHashMap keyToRows = new IntHashMap(rowForUpdate.size());
		for (int i = 0; i < rowForUpdate.size(); i++) {
			com.valsalia.sql.ConditionGroup row = (com.valsalia.sql.ConditionGroup) rowsForLock.get(i);
			if (row.fieldPaths == null)
				continue;
			final int pm2 = ExpressionUtil.tableIndex(row.tableRefs);
			// With no single table reference (pm2 negative), only fields missing from the registry
			// that sit at key position 0 of some index are used, since i9 % 1000 == 0. Example:
			// key position 0 of index 2 gives 2000.
			if (pm2 < 0) {
				for (int j = 0; j < row.fieldPaths.length; j++) {
					if (row.weights[j] <= 0
							|| ExpressionUtil.tableIndex(row.fieldPaths[j]) != pm
							|| indexRegistry.get(row.fieldNames[j]) >= 0)
						continue;
					int i9 = findBestIndex(row.fieldNames[j]);
					if (i9 % 1000 == 0) {
						if (keyToRows.get(i9) != null) {
							row.weights[j] = 0;
						} else {
							if (j == 1) {
								((com.valsalia.expression.Predicate) rowForUpdate.get(i)).reverse();
								row.swap();
							}
							keyToRows.put(i9, new Object[] { rowForUpdate.remove(i),
									rowsForLock.remove(i) });
							i--;
							break;
						}
					} else {
						row.weights[j] = 0;
					}
				}
			} else if (pm2 == pm) {
				// A condition whose two sides end at the same field compares a column with itself.
				// Its paths are cleared so it isn't used for an index.
				if (row.fieldPaths.length == 2) {
					int lastOfFirst = row.fieldPaths[0][row.fieldPaths[0].length - 1];
					int lastOfSecond = row.fieldPaths[1][row.fieldPaths[1].length - 1];
					if (lastOfFirst == lastOfSecond) {
						row.fieldPaths = (int[][]) null;
						continue;
					}
				}

				for (int j = 0; j < row.fieldPaths.length; j++) {
					if (row.weights[j] > 0 && ExpressionUtil.tableIndex(row.fieldPaths[j]) == pm) {
						int i9 = Integer.MIN_VALUE;
						int i11 = indexRegistry.get(row.fieldNames[j]);
						if (i11 >= 0)
							i9 = -i11 - 1;
						else
							i9 = findBestIndex(row.fieldNames[j]);
						if (i9 != Integer.MIN_VALUE) {
							if (keyToRows.get(i9) != null) {
								row.weights[j] = 0;
							} else {
								if (j == 1) {
									((com.valsalia.expression.Predicate) rowForUpdate.get(i)).reverse();
									row.swap();
								}
								keyToRows.put(i9, new Object[] { rowForUpdate.remove(i),
										rowsForLock.remove(i) });
								i--;
							}
							break;
						}
					}
				}
			}
		}
		if (keyToRows.size() == 0)
			return;
		RowGroup primaryRowGroup = null;
		ObjectArrayList rowGroupList = new ObjectArrayList(keyToRows.size());
		for (int i = 0; i < indexes.length; i++) {
			// Looks up a registry-keyed condition for index i. If there is one, or no condition on
			// the leading key i*1000, the partial-key conditions for that index go back to the
			// lists with weight 0, since a key lookup needs the leading position. Otherwise the
			// conditions on positions 0 to keyCount-1 form this index's group.
			Object wholeKeyRows[] = (Object[]) keyToRows.remove(-i - 1);
			if (wholeKeyRows != null
					|| keyToRows.get(i * 1000) == null) {
				/* Rows which can't use this index go back to the lists */
				for (int j = 0; j < indexes[i].keyCount; j++) {
					Object row[] = (Object[]) keyToRows
							.remove((i * 1000) + j);
					if (row != null) {
						com.valsalia.sql.ConditionGroup rowsL = (com.valsalia.sql.ConditionGroup) row[1];
						rowsL.weights[0] = 0;
						rowForUpdate.add(row[0]);
						rowsForLock.add(rowsL);
					}
				}
			}
			RowGroup indexRow = null;
			if (wholeKeyRows != null) {
				indexRow = new RowGroup(indexes[i]);
				indexRow.add(0, wholeKeyRows[0], (com.valsalia.sql.ConditionGroup) wholeKeyRows[1]);
			} else if (keyToRows.get(i * 1000) != null) {
				indexRow = new RowGroup(indexes[i]);
				for (int j = 0; j < indexes[i].keyCount; j++) {
					Object row[] = (Object[]) keyToRows
							.remove((i * 1000) + j);
					if (row != null) {
						indexRow.add(j, row[0], (com.valsalia.sql.ConditionGroup) row[1]);
					}
				}
			}
			if (indexRow != null) {
				// The group of the index with no parent is kept aside as primaryRowGroup and
				// handled after the loop, apart from the secondary groups.
				if (indexes[i].parent == null)
					primaryRowGroup = indexRow;
				else
					rowGroupList.add(indexRow);
			}
		}

		/* Every collected row must have been consumed */
		if (keyToRows.size() > 0) {
			throw SQLState.SQLException(
					"Inner error on optimize expression "
							+ keyToRows.keys()[0], 393216);
		}

		// The primary group is merged into every secondary group. With no secondary group, it is
		// applied on its own.
		if (primaryRowGroup != null) {
			if (rowGroupList.size() > 0) {
				for (int i = 0; i < rowGroupList.size(); i++) {
					RowGroup indexRow = (RowGroup) rowGroupList
							.get(i);
					indexRow.merge(primaryRowGroup);
				}
			} else {
				rowGroupList.add(primaryRowGroup);
			}

			primaryRowGroup = null;
		}

		for (int i = 0; i < rowGroupList.size(); i++) {
			RowGroup selectedIndexRow = (RowGroup) rowGroupList
					.get(i);
			// For each group, the assigned slots are ordered by the value getValueAt returns.
			// Their operators and key values are gathered in that order into one IndexCondition
			// and applied.
			IntList indx = new IntList(selectedIndexRow.assigned.length);
			IntList n1 = new IntList(selectedIndexRow.assigned.length);
			for (int j = 0; j < selectedIndexRow.assigned.length; j++)
				if (selectedIndexRow.assigned[j]) {
					indx.add(j);
					n1.add(selectedIndexRow.getValueAt(j));
				}
			int positions[] = n1.toArray();
			java.util.Arrays.sort(positions);
			int operators[] = new int[positions.length];
			Object keyValues[] = new Object[positions.length];
			for (int j = 0; j < positions.length; j++) {
				int i7 = n1.indexOf(positions[j]);
				operators[j] = selectedIndexRow.kinds[indx.get(i7)];
				keyValues[j] = selectedIndexRow.values[indx.get(i7)];
			}
			IndexCondition updt = new IndexCondition(operators, positions, keyValues);
			selectedIndexRow.apply(updt, pm, rowForUpdate,
					rowsForLock, lockMode);
		}
	}

	protected IndexQuery createIndexQuery(int i, IndexExpression revisedExpression,
			String charset) throws SQLException {
		// Builds a condition on the first size fields of index i, all with the same operator. size
		// is the length of an Object[] value, or 1 for a single value. Values are converted to key
		// form with mode 1. Example: a two-element array on a three-field index gives a condition
		// on its first two fields. More values than the index has fields throws.
		final ParadoxIndex index = indexes[i];
		final int size = revisedExpression.value instanceof Object[] ? ((Object[]) revisedExpression.value).length
				: 1;
		if (size > index.indexToField.length)
			throw SQLState.SQLException(
					"Inner error on query optimization with index expression", 393216);
		final int fvcl[] = new int[size];
		final int fvcl2cd[] = new int[fvcl.length];
		final Object fvcl2vl[] = new Object[fvcl.length];
		for (int i7 = 0; i7 < fvcl.length; i7++) {
			fvcl[i7] = index.indexToField[i7];
			fvcl2cd[i7] = revisedExpression.operator;
			if (revisedExpression.value instanceof Object[])
				fvcl2vl[i7] = com.valsalia.expression.KeyConverter.toKey(
						((Object[]) revisedExpression.value)[i7], 1,
						charset);
			else {
				if (fvcl.length == 1) {
					fvcl2vl[i7] = com.valsalia.expression.KeyConverter.toKey(revisedExpression.value,
							1, charset);
				}
			}
		}
		return new IndexCondition(fvcl2cd, fvcl, fvcl2vl);
	}

	protected boolean matchIndex(int i, IndexQuery fieldMatchInxor,
			String charset) throws SQLException {
		// Expects the IndexCondition built by createIndexQuery, as scanIndex below does.
		return indexes[i]
				.fillKeyValues((IndexCondition) fieldMatchInxor, charset);
	}

	protected RowCursor scanIndex(int i, IndexExpression revisedExpression,
			IndexQuery fieldMatchInxor, String charset, String operator)
			throws SQLException {
		return indexes[i].createCursor(revisedExpression,
				(IndexCondition) fieldMatchInxor, charset);
	}

	/**
	 * Finds the index whose key position for the field is smallest, preferring
	 * the index with more fields on a tie. Returns indexNumber * 1000 + key
	 * position, or a negative value if no index covers the field.
	 */
	private int findBestIndex(String fieldName) {
		// Example: a field at key position 0 of index 1 (keyCount 2) and of index 3 (keyCount 3)
		// picks index 3 on the tie and returns 3000. Integer.MIN_VALUE means no index has the
		// field.
		int ki = Integer.MIN_VALUE;
		int smallestIndex = Integer.MIN_VALUE;
		int smallestBlockIndex = Integer.MIN_VALUE;
		for (int i = 0; i < indexes.length; i++) {
			final int key = indexes[i].findKey(fieldName);
			if (key >= 0) {
				final int blockIndex = indexes[i].keyCount;
				if (ki < 0 || key < ki
						|| key == ki && blockIndex > smallestIndex) {
					ki = key;
					smallestIndex = blockIndex;
					smallestBlockIndex = i;
				}
			}
		}
		return ki < 0 ? ki : smallestBlockIndex * 1000 + ki;
	}

	protected ObjectArrayList listIndexRecords(int pm, boolean flush,
			String charset) throws SQLException {
		// The primary index is passed as the data file's child, next to the secondary indexes.
		return ParadoxIndexHelper.getIndexInfo(dataFile.child,
				secondaryIndexes, pm, flush, charset);
	}

	/**
	 * Optionally reloads the header and returns the record count.
	 */
	public synchronized int refreshTable(boolean performReRead, int pm)
			throws SQLException {
		// The header is re-read under a lock on the header marker, unless that marker is already
		// locked, so it is never locked twice. Without performReRead, the cached header count is
		// returned.
		if (performReRead) {
			checkOpen();
			com.valsalia.storage.RegionLock headerLock = null;
			if (!isRecordLocked(com.valsalia.global.RecordMarkers.HEADER))
				headerLock = lockRecord(null,
						com.valsalia.global.RecordMarkers.HEADER, true, pm);
			try {
				dataFile.loadHeader();
			} finally {
				com.valsalia.storage.RegionLock.release(headerLock);
			}
		}

		return getHeader().recordCount;
	}

	protected int lookupRowId(SessionContext session, String devVersion) throws SQLException {
		return dataFile.indexOfField(devVersion, charsetName);
	}

	protected TableCursor getCursor(SessionContext s,
			int lockMode, String charset) throws SQLException {
		return openCursor(s, lockMode, s, lockMode, charset);
	}

	protected com.valsalia.sql.common.BaseColumn getField(int mappedField) {
		return getHeader().columns[mappedField];
	}

	protected ParadoxField newCursor(com.valsalia.sql.Table db, int mode,
			com.valsalia.sql.common.Identifier scope, int pp, String charset) throws SQLException {
		checkOpen();
		return new ParadoxField(db, mode, scope,
				getHeader().columns[pp], charset);
	}

	protected com.valsalia.storage.RegionLock acquireRecordLock(Object obj, byte[] currentRecord,
			boolean exclusive, int pm) throws SQLException {
		// Record locks are byte-range locks on the data file stream, placed by lockOffset and
		// sized by lockLength.
		return getRecordStore().lock(obj, lockOffset(currentRecord), lockLength(), exclusive, pm);
	}

	/**
	 * Only lock type 4096 is known, and any other type throws. Example: record 5 is locked at
	 * offset 2147483641.
	 */
	private long lockOffset(byte[] currentRecord) throws SQLException {
		final int rowid = getRecordId(currentRecord);
		switch (lockType) {
		case 4096:
			/* Record locks are counted down from just below 2 GB */
			return 2147483646 - rowid;
		default:
			throw SQLState.SQLException("An unknown lock type:"
					+ lockType, 393216);
		}
	}

	private long lockLength() throws SQLException {
		switch (lockType) {
		// One byte per record, so neighbouring record numbers lock adjacent bytes.
		case 4096:
			return 1L;
		default:
			throw SQLState.SQLException("An unknown lock type:"
					+ lockType, 393216);
		}
	}

	/**
	 * Returns the main database file.
	 */
	private com.valsalia.storage.RandomFile getRecordStore() throws SQLException {
		// Access is refused once the table is closed or the data file has no open stream.
		if (isClosed() || dataFile == null
				|| dataFile.stream == null) {
			throw SQLState.SQLException("Failed to access table "
					+ getName()
					+ " for it has been closed.", 393216);
		} else
			return dataFile.stream;
	}

	/**
	 * A lock already held through the base class counts. Otherwise the data file stream is asked
	 * whether the record's lock byte is locked.
	 */
	protected boolean isRecordLocked(byte[] httpUploadHeader) throws SQLException {
		checkOpen();
		if (super.isRecordLocked(httpUploadHeader))
			return true;
		return dataFile.stream.isLocked(lockOffset(httpUploadHeader),
				lockLength(), true);
	}

	protected int getFileRecordCount() {
		return dataFile.header.recordCount;
	}

	protected int getRecordId(byte[] httpUploadHeader) {
		// The record number is decoded from the rowid bytes by the data file. getRecordBytes does
		// the reverse for record number recno.
		return dataFile.readBlockNumber(httpUploadHeader);
	}

	protected byte[] getRecordBytes(int recno) {
		return dataFile.encodePointer(recno, 0);
	}

	protected int getRowNumber(byte[] httpUploadHeader) throws SQLException {
		// Counts the records before the rowid. The result appears in error messages above.
		return dataFile.countRecordsBefore(httpUploadHeader);
	}

	protected byte[] fetchRecord(byte[] rowid, int mode)
			throws SQLException {
		return dataFile.seekKey(rowid, mode);
	}

	/**
	 * Reads the record of a rowid into the buffers and returns the number of
	 * records found.
	 */
	protected int gotoRowid(Transaction t, byte[] rowId, int mode,
			byte[][] lastCur, RowBuffer ffs, int pm) throws SQLException {
		checkOpen();
		// In a transaction with a nonzero mode, and with a buffer not yet locked, the row is
		// locked before reading, with 100 passed to lockRow. Errors name the rowid in hexadecimal.
		if (t != null && t.mode != 0 && !ffs.locked) {
			lockRow(t, rowId, 100);
		}

		try {
			return dataFile.searchRecords(rowId, lastCur,
					mode, ffs.records, pm);
		} catch (SQLException e) {
			SQLException s1 = SQLState
					.SQLException("Failed to go Rowid "
							+ java.util.HexFormat.of().formatHex(rowId) + " of table "
							+ getName()
							+ "! For more information, please use SQLException.getNextException().",
							393216);
			s1.setNextException(e);
			throw s1;
		}
	}

	protected boolean hasRecord(byte[] httpUploadHeader) {
		return dataFile.isEmptyBlock(httpUploadHeader);
	}

	protected boolean isRecordValid(byte[] record) {
		return dataFile.isEndMarker(record);
	}

	protected byte[] getDeletedMarker() {
		// Both markers come from the index class: zeroBlock for deleted rows and emptyBlock for
		// null.
		return ParadoxIndex.zeroBlock;
	}

	protected byte[] getNullMarker() {
		return ParadoxIndex.emptyBlock;
	}

	protected static final int dropIndexFile(StorageFile path,
			boolean internalOnly, String charset, ObjectList touchedIndexes, int lockMode,
			ConnectionConfig options) throws SQLException {
		// Opens the table through the pool in access mode 1 and loads it. It then detaches every
		// index, so this table holds no index file open while the helper drops files. release(1,
		// -1) in finally hands the table back to the pool even on failure, and errors are wrapped
		// with the cause chained.
		ParadoxTableFile dummy = null;
		try {
			dummy = openTable(lockMode, path, 1, options);
			dummy.initialize(options);
			dummy.clearIndexes();

			return ParadoxIndexHelper.dropIndex(internalOnly,
					dummy.getDataFile(), dummy.getName(), charset, touchedIndexes, lockMode,
					options);
		} catch (SQLException e) {
			SQLException s1 = SQLState.SQLException(
					"Failed to drop index file for " + e.getMessage(), 393216);
			s1.setNextException(e);
			throw s1;
		} finally {
			if (dummy != null) {
				dummy.release(1, -1);
				dummy = null;
			}
		}
	}
}
