package com.valsalia.sql.dbf;

import com.valsalia.util.ByteBuilder;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.sql.CachedTable;
import com.valsalia.sql.ColumnDefinitionInfo;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.HeaderInfo;
import com.valsalia.sql.TableMetaData;

import java.io.File;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A DBFTable refers to a physical database file and the attached memo file.
 */
class DBFTable extends CachedTable
{

	/**
	 * Constructs a DBFTable instance.
	 *
	 * @param dbfFile the physical database file.
	 * @param workAreaId the work area id.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param charset the character set.
	 * @param rowLimit the row limit.
	 * @param fullInit if true initialize the fields shared by many 
	 *        records of the database file.
	 * @param upgrade passed on to the share table when it is fully initialized.
	 * @throws SQLException if this method fails.
	 */
	protected DBFTable(
		DbFile dbfFile,
		int workAreaId,
		int openOptions,
		int lockMode,
		String charset,
		int rowLimit,
		boolean fullInit,
		boolean upgrade)
		throws SQLException
	{
		// Delegates with a fresh TableMetaData built from the file's base name.
		this(
			dbfFile,
			new TableMetaData(dbfFile.getBaseName()),
			workAreaId,
			openOptions,
			lockMode,
			charset,
			rowLimit,
			fullInit,
			upgrade);
	}

	/**
	 * Constructs a DBFTable instance.
	 *
	 * @param dbfFile the physical database file.
	 * @param tableInfo the table information.
	 * @param workAreaId the work area id.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param charset the character set.
	 * @param rowLimit the row limit.
	 * @param fullInit if true initialize the fields shared by many 
	 *        records of the database file.
	 * @param upgrade passed on to the share table when it is fully initialized.
	 * @throws SQLException if this method fails.
	 */
	protected DBFTable(
		DbFile dbfFile,
		TableMetaData tableInfo,
		int workAreaId,
		int openOptions,
		int lockMode,
		String charset,
		int rowLimit,
		boolean fullInit,
		boolean upgrade)
		throws SQLException
	{
		setName(dbfFile.getBaseName());
		setAlias(tableInfo.getAlias());
		this.workAreaId = workAreaId;
		this.lockMode = lockMode;
		// fullInit reaches openShareTable as its upgrade argument, which decides whether columns
		// and record buffers are built. This constructor's upgrade reaches it as autoGenerateIndex
		// and only matters when fullInit is true.
		shareTable =
			openShareTable(
				this,
				tableInfo,
				dbfFile,
				charset,
				rowLimit,
				workAreaId,
				openOptions,
				lockMode,
				fullInit,
				upgrade);
	}

	//------------------------------ Data methods to information manager ------------------------------//
	/**
	 * Adds the column information to the given ObjectList.
	 *
	 * @param connection the database connection to find the file type.
	 * @param list the ObjectList containing the columns() information.
	 * @param catalog the name of catalog.
	 * @param schema the name of schema.
	 * @param currentDir the directory to be searched.
	 * @param pattern the pattern used to match a column.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param charset the character set.
	 * @param recordType the record layout, 1 or 2.
	 * @throws SQLException if this method fails.
	 */
	protected static final void addColumnInfo(
		DBFConnection connection,
		ObjectList list,
		String catalog,
		String schema,
		File currentDir,
		String pattern,
		int openOptions,
		int lockMode,
		String charset,
		int recordType)
		throws SQLException
	{

		int workAreaId = 6;
		DbFile dbfFile = new DbFile(currentDir, connection.getExtension());		
		// A recordLimit of 0 makes openShareTable size the buffers from the share table's block
		// size. fullInit must be true, or the columns read below are never built.
		DBFTable dbTable =
			new DBFTable(
				dbfFile,
				workAreaId,
				openOptions,
				lockMode,
				charset,
				0,
				true,
				false);
		Object[] array = null;
		String tableName = dbTable.getName();
		for (int i = 0; i < dbTable.getFieldCount(); i++)
		{
			DBFColumn column = (DBFColumn)dbTable.getColumnMeta(i);
			if (DBFConnection.matchesPattern(column.getName(), pattern))
			{
				switch (recordType)
				{
					case 1 :
						// A new array is needed per matching column because the list keeps a
						// reference to each row.
						array = new Object[18];
						array[0] = catalog;
						array[1] = schema;
						array[2] = tableName;
						array[3] = column.getName();
						array[4] = new Integer(column.getType());
						array[5] = ColumnMetaData.getTypeName(column.getType());
						array[6] = new Integer(column.getSize());
						array[7] = null;
						array[8] = new Integer(column.getScale());
						array[9] = new Integer(10); // always 10
						array[10] = new Integer(1);
						array[11] = null;
						array[12] = String.valueOf(column.getTypeKey());
						array[13] = null; // reserved
						array[14] = null; // reserved
						array[15] = new Integer(254);
						// Field numbers are zero-based, so the reported ordinal position starts at
						// 1.
						array[16] = new Integer(column.getFieldNumber() + 1);
						array[17] = column.isNullable() ? "YES" : "NO";
						break;
					case 2 :
						array = new Object[8];
						array[0] = catalog;
						array[1] = schema;
						array[2] = tableName;
						array[3] = column.getName();
						array[4] = null;
						array[5] = "";
						array[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
						array[7] = "YES";
						break;
					default :
						// never reach
						throw new SQLException(
							"Pleae report this bug in addColumnInfo",
							"System errors",
							393216);
				}
				list.append(array);
			}
		}
		dbTable.deleteRecord(0);
		dbTable = null;
	}
	/**
	 * Adds one meta record to the multi-index table(INDICES) of the
	 * given database file.  If the predefined index file doesn't
	 * exist, creates it automatically. If an entry with the same name
	 * exists in the INDICES table, it is marked deleted first.
	 *
	 * @param dbfFile the INDICES table file.
	 * @param indexFileName the predefined index file name.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @return int the count of the added predefined(multi-index) files.
	 * @throws SQLException if it fails to create the table or insert the data.
	 */
	protected static final int addIndexFile(
		DbFile dbfFile,
		String indexFileName,
		int openOptions,
		int lockMode)
		throws SQLException
	{
		int addedNum = 0;
		DBFColumn column;
		DBFTable mdxFile;
		// For an existing INDICES table, live rows holding the same name are marked deleted before
		// the value is written below.
		if (dbfFile.isFile())
		{
			// A recordLimit of 1 buffers a single record, which is enough because the rows are
			// only scanned one at a time.
			mdxFile =
				new DBFTable(
					dbfFile,
					3,
					openOptions,
					lockMode,
					null,
					1,
					true,
					false);
			column =
				(DBFColumn)mdxFile.getColumnMetaByName(
					"INDEXFILES");
			if (column == null)
			{
				throw new SQLException(
					"Failed to find a INDEXFILES column in "
						+ dbfFile
						+ ".",
					"Data exception",
					139264);
			}
			if (!isCharOrBinaryType(column.getType()))
			{
				throw new SQLException(
					"INDEXFILES column of "
						+ dbfFile
						+ " had a error data type.",
					"Data exception",
					139264);
			}
			// if exists, mark it delete.
			while (mdxFile.go(mdxFile.RECNO() + 1))
			{
				if (!mdxFile.deleted())
				{
					String value =
						mdxFile.getStringValue(column, 601);
					if (indexFileName.equals(value))
					{
						mdxFile.markDeleted(mdxFile.RECNO(), true);
					}
				}
			}
		}
		else
		{
			ColumnDefinitionInfo mdxTableField =
				new ColumnDefinitionInfo("INDEXFILES", 1, 50, 0, null);
			ObjectList fieldInfoList = ObjectList.createList(1);
			fieldInfoList.append(mdxTableField);
			// File type 48 makes createTable treat the table as Visual FoxPro, so the header gets
			// the 263-byte label area and the code page byte.
			createTable(
				dbfFile,
				fieldInfoList,
				(short)48,
				(short)64,
				openOptions,
				lockMode,
				null);
			mdxFile =
				new DBFTable(
					dbfFile,
					3,
					openOptions,
					lockMode,
					null,
					1,
					true,
					false);
			column =
				(DBFColumn)mdxFile.getColumnMetaByName(
					"INDEXFILES");
			// addedNum counts only a newly created INDICES file, so an existing one yields 0.
			addedNum++;
		}
		int fieldNumbers[] = new int[1];
		String valuesInChar[] = new String[1];
		// Both branches arrive here with mdxFile open and column pointing at INDEXFILES.
		fieldNumbers[0] = column.getFieldNumber();
		valuesInChar[0] = indexFileName;
		mdxFile.fetchIntoValues(fieldNumbers, valuesInChar, null);
		mdxFile.deleteRecord(0);
		mdxFile = null;
		return addedNum;
	}

	/**
	 * Physically creates a new empty database file. Adds "\0D" to the
	 * end of the field descriptors, initializes the file header and
	 * creates the memo file if needed.
	 *
	 * @param dbfFile the database file to be created.
	 * @param fieldInfoList all column information.
	 * @param fileType the file type byte.
	 * @param blockSize the block size.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param charset the character set.
	 * @return the count of the physically created files.
	 * @throws SQLException if this method fails.
	 */
	protected static final int createTable(
		DbFile dbfFile,
		ObjectList fieldInfoList,
		short fileType,
		short blockSize,
		int openOptions,
		int lockMode,
		String charset)
		throws SQLException
	{
		// 1, Checks whether the file exists.
		if (dbfFile.exists())
		{
			if (dbfFile.isFile())
			{
				throw new SQLException(
					"Failed to create table " + dbfFile + " because it exists.",
					"Duplicate cursor name",
					245760);
			}
			else
			{
				throw new SQLException(
					"Failed to create table "
						+ dbfFile
						+ " because there is a directory with the same name.",
					"Duplicate cursor name",
					245760);
			}
		}
		// 2a, Builds the registry key of the table.
		String systemFileName = DBFShareTable.makeRegistryKey(dbfFile,
			openOptions);
		// The name stays claimed for the whole creation and is released in the finally block, so a
		// failing write does not leave it claimed. A table already open under the same key makes
		// the claim fail.
		int closedFilesNum;
		try
		{
		// 2b, ensures the name is unique.
			if (!DBFShareTable.claimName(systemFileName, lockMode))
			{
				throw new SQLException(
						"Failed to create table "
							+ dbfFile
							+ " because it's open.",
						"Cursor operation conflict",
						4097);
			}
		// 2c, initializes the file header.
		byte codePageId =
			(byte)DBFShareTable.charsetToCodePage(charset);
		boolean foxBase = false;
		boolean isVisualFoxPro = false;
		boolean isDBase5 = false;
		// Types 48 and 245 fall through into case 2, so Visual FoxPro tables also get the FoxBase
		// handling of field flags and nullable columns. Types 3 and 131 only get the field offset
		// written.
		switch (fileType)
		{
			case 48 :
			case 245 :
				isVisualFoxPro = true;
			case 2 :
				foxBase = true;
				break;
			case 3 :
			case 131 :
				isDBase5 = true;
				break;
			default :
				break;
		}
		boolean containMemoFields = false;
		int byteCountInARecord = 1; // fields start after the first byte of a record
		int byteCountInAHeader = 0;
		int nullFieldSize = 0;
		int nullFieldCount = 0;
		ColumnDefinitionInfo columnDefinition = null;
		// 3, Writes the column definition list.
		RandomAccessStore accessor = 
			DbFile.open(
				dbfFile,
				0,
				openOptions,
				lockMode,
				1024);
		// This reserves the 32-byte table header with zeros. It is rewritten in step 6, once the
		// header and record lengths are known.
		byte[] recordInBytes = new byte[32];
		accessor.writeRange(
			0L,
			recordInBytes,
			0,
			32);
		byteCountInAHeader = recordInBytes.length;
		for (int i = 0; i < fieldInfoList.size(); i++)
		{
			// The buffer is reused for every descriptor, so it is cleared first and unused name
			// bytes stay zero.
			ByteUtils.zeroAll(recordInBytes);
		// 3a, writes the field name.
			columnDefinition = (ColumnDefinitionInfo)fieldInfoList.get(i);
			// The upper-cased name and any forced size or scale are written back into the caller's
			// ColumnDefinitionInfo objects.
			columnDefinition.name = columnDefinition.name.toUpperCase();
			byte[] columnNameInBytes = TextUtil.encodeString(
				columnDefinition.name,
				charset);
			// Names longer than 11 bytes are truncated. An 11-byte name leaves no zero byte before
			// the type byte.
			int copyFieldNameBytes =
				columnNameInBytes.length < 11
					? columnNameInBytes.length
					: 11;
			for (int segment = 0;
				segment < copyFieldNameBytes;
				segment++)
			{
				recordInBytes[segment] = columnNameInBytes[segment];
			}
			// columnFlag reaches the file only for FoxBase and Visual FoxPro types (step 3d).
			byte columnFlag = 0;
		// 3b, writes the field type in a specific encoding scheme.
			int dbfType;
			switch (columnDefinition.type)
			{
				case Types.BIT :
				case Types.BOOLEAN :
					dbfType = 'L';
					columnDefinition.size = 1;
					break;
				case Types.CHAR :
				case Types.VARCHAR :
					dbfType = 'C';
					break;
				case Types.NUMERIC :
					dbfType = 'N';
					// NUMERIC and DECIMAL with size 0 default to 10 bytes. CHAR and VARCHAR keep
					// the caller's size as given, while every other type has its size forced.
					if (columnDefinition.size == 0)
					{
						columnDefinition.size = 10;
					}
					break;
				case Types.DECIMAL :
					dbfType = 'F';
					if (columnDefinition.size == 0)
					{
						columnDefinition.size = 10;
					}
					break;
				case Types.INTEGER :
					dbfType = 'I';
					columnDefinition.size = 4;
					columnFlag |= 4;
					break;
				case Types.FLOAT :
					dbfType = 'B';
					columnDefinition.size = 8;
					columnFlag |= 4;
					break;
				case Types.DATE :
					dbfType = 'D';
					columnDefinition.size = 8;
					break;
				case Types.TIMESTAMP :
					dbfType = 'T';
					columnDefinition.size = 8;
					columnFlag |= 4;
					break;
				case Types.OTHER :
					// Types.OTHER is accepted only with subType Currency, which also forces scale
					// 4. Any other subType fails.
					if ("Currency".equalsIgnoreCase(columnDefinition.subType))
					{
						dbfType = 'Y';
						columnDefinition.size = 8;
						columnFlag |= 4;
						columnDefinition.scale = 4;
						break;
					}
					throw new SQLException(
						"DBF driver don't know the SQL type "+columnDefinition.subType+" of "+columnDefinition.name,
						"Data exception",
						139264);
				case Types.JAVA_OBJECT :
				case Types.BLOB :
					dbfType = 'G';
					// Memo and general fields take 4 bytes in Visual FoxPro tables and 10
					// otherwise.
					if (isVisualFoxPro)
					{
						columnDefinition.size = 4;
					}
					else
					{
						columnDefinition.size = 10;
					}
					containMemoFields = true;
					columnFlag |= 4;
					break;
				case Types.CLOB :
					dbfType = 'M';
					if (isVisualFoxPro)
					{
						columnDefinition.size = 4;
					}
					else
					{
						columnDefinition.size = 10;
					}
					containMemoFields = true;
					columnFlag |= 4;
					break;
				default:
					throw new SQLException(
						columnDefinition.name + " has an unsupported SQL type.",
						"Data exception",
						139264);
			}
			recordInBytes[11] = (byte)dbfType;
		// 3c, writes the offset of field in record to the 12~15 bytes. 
			if (isVisualFoxPro || isDBase5)
			{
				ByteUtils.writeIntLE(
					byteCountInARecord,
					recordInBytes,
					12,
					4);
			}
		// 3d, writes the field flag and counts the nullable fields.
			if (foxBase)
			{
				// Only FoxBase-family tables count nullable columns, so other types ignore
				// nullable and never get a _NullFlags field.
				if (columnDefinition.nullable)
				{
					columnFlag |= 2;
					nullFieldCount++;
				}
				recordInBytes[18] = columnFlag;
			}
		// 3e, writes column size(field length) and decimal count. 
			byteCountInARecord += columnDefinition.size;
			recordInBytes[16] = (byte)columnDefinition.size;
			recordInBytes[17] = (byte)columnDefinition.scale;
			// For sizes above 255, byte 16 keeps the low byte and byte 17 takes the high byte in
			// place of the scale. For example, size 300 gives 44 and 1.
			if (columnDefinition.size > 0xFF)
			{
				recordInBytes[17] =
					(byte)(columnDefinition.size >>> 8);
			}
			accessor.writeRange(
				byteCountInAHeader,
				recordInBytes,
				0,
				32);
			byteCountInAHeader += 32;
		}
		// 4, adds the _NullFlags field for nullable columns.
		int totalColumnCount = fieldInfoList.size();
		if (nullFieldCount > 0)
		{
			totalColumnCount++;
			// Exactly 10 encoded bytes are copied, so the charset must encode "_NullFlags" in at
			// least 10 bytes.
			byte[] nullFieldNameInBytes = TextUtil.encodeString("_NullFlags", charset);
			for (int j = 0; j < 10; j++)
			{
				recordInBytes[j] = nullFieldNameInBytes[j];
			}
			// Clears the tail left over from the last field descriptor.
			for (int j = 10;
				j < 32;
				j++)
			{
				recordInBytes[j] = 0;
			}
			recordInBytes[11] = 48;
			ByteUtils.writeIntLE(
				byteCountInARecord,
				recordInBytes,
				12,
				4);
			// One bit per nullable column, rounded up to whole bytes: 9 nullable columns give
			// (9-1)/8+1 = 2 bytes.
			nullFieldSize = (nullFieldCount - 1) / 8 + 1;
			byteCountInARecord += nullFieldSize;
			recordInBytes[16] =
				(byte)nullFieldSize;
			recordInBytes[18] = 1;
			accessor.writeRange(
				byteCountInAHeader,
				recordInBytes,
				0,
				32);
			byteCountInAHeader += 32;
		}
		// 5, Write the ending character;
		accessor.writeByte(byteCountInAHeader++, 13);
		int bodyBeginningOffset = byteCountInAHeader;
		// Writes the label of the table to file used by FoxPro.
		if (isVisualFoxPro)
		{
			byte[] comment = new byte[263];
			if (dbfFile.getLabel() != null)
			{
				ByteUtils.copyInto(
					TextUtil.encodeString(dbfFile.getLabel(), charset),
					comment,
					0);
			}
			accessor.writeBytes(byteCountInAHeader, comment);
			bodyBeginningOffset += comment.length;
		}
		// Types other than 48 signal memo fields through bit 0x80 of the type byte, so 3 becomes
		// 131, 2 becomes 130 and 245 is unchanged. Type 48 signals them through flag 2 at byte 28
		// instead. dropTable reads both back.
		switch (fileType)
		{
			case 48 :
				break;
			default :
				if (containMemoFields)
				{
					fileType |= 0x80;
				}
				break;
		}
		// 6, Writes the table property.
		ByteUtils.zeroAll(recordInBytes);
		recordInBytes[0] = (byte)fileType;
		Date date = new Date(System.currentTimeMillis());
		// The year is stored as an offset from 1900.
		recordInBytes[1] = (byte)(DateUtil.getYear(date) - 1900);
		recordInBytes[2] = (byte)DateUtil.getMonth(date);
		recordInBytes[3] = (byte)DateUtil.getDayOfMonth(date);
		// Lengths up to 65535 go little-endian into two bytes, and the (short) cast keeps the low
		// 16 bits, so 40000 is stored intact. Larger values are written big-endian as four bytes
		// at offsets 12 and 16 instead.
		if (bodyBeginningOffset > 65535)
		{
			ByteUtils.writeIntBE(
				bodyBeginningOffset,
				recordInBytes,
				12,
				4);
		}
		else
		{
			ByteUtils.writeShortLE(
				(short)bodyBeginningOffset,
				recordInBytes,
				8);
		}
		if (byteCountInARecord > 65535)
		{
			ByteUtils.writeIntBE(
				byteCountInARecord,
				recordInBytes,
				16,
				4);
		}
		else
		{
			ByteUtils.writeShortLE(
				(short)byteCountInARecord,
				recordInBytes,
				10);
		}
		byte flag = 0;
		switch (fileType)
		{
			case 48 :
				if (containMemoFields)
				{
					flag |= 2;
				}
				recordInBytes[28] = flag;
				recordInBytes[29] = codePageId;
				break;
			default :
				break;
		}
		// The zero placeholder is overwritten only now, once every descriptor and the record
		// length are final.
		accessor.writeRange(
			0L,
			recordInBytes,
			0,
			32);
		accessor.close();
		accessor = null;
		// 7, Creates the memo file.
		closedFilesNum = 1; // physical file number
		if (containMemoFields)
		{
			DbFile memoFile = null;
			// FPT for Visual FoxPro tables, DBT otherwise
			switch (fileType)
			{
				case 48 :
				case 245 :
					memoFile =
						dbfFile.siblingWithExtension(
							"FPT",
							false);
					break;
				default :
					memoFile =
						dbfFile.siblingWithExtension(
							"DBT",
							false);
					break;
			}
			// The result counts the table file plus whatever createMemoFile reports.
			closedFilesNum +=
				DBFMemo.createMemoFile(
				null,
					memoFile,
					fileType,
					blockSize,
					openOptions,
					lockMode);
		}
		}
		finally
		{
		DBFShareTable.unclaimName(systemFileName);
		}
		// ------------------------------------ Done ---------------------------//
		return closedFilesNum;
	}

	/**
	 * Creates an index file for the given database (and/or index) file.
	 *
	 * @param mdxTable the table to be indexed.
	 * @param unique if true, the created index file will be unique.
	 * @param keyType the key type.
	 * @param indexFileName identifies a new index file.
	 * @param keyExpression a valid expression to create the index.
	 * @param grow if true creates a growing index file.
	 * @param headerInfoList the index information.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param charset the character set.
	 * @return the count of the physically created index files.
	 * @throws SQLException if this method fails.
	 */
	protected static final int createIndex(
		DBFTable mdxTable,
		boolean unique,
		short keyType,
		String indexFileName,
		String keyExpression,
		boolean grow,
		HeaderInfo[] headerInfoList,
		int openOptions,
		int lockMode,
		String charset)
		throws SQLException
	{
		return DBFIndex.createIndex(
			(DBFShareTable)mdxTable.getOpenShareTable(),
			mdxTable.getName(),
			unique,
			keyType,
			indexFileName,
			keyExpression,
			grow,
			headerInfoList,
			openOptions,
			lockMode,
			charset);
	}

	//------------------------------ Data methods to DBF records----------------------------//
	/**
	 * Tests whether the record has been marked "deleted".
	 *
	 * @return boolean true if the current record has been marked "deleted".
	 */
	public boolean deleted()
	{
		// The flag is the first byte of the current record inside the multi-record buffer.
		return DBFShareTable.isDeletedByte(
			recordBuffer[getBufferByteOffset()]);
	}

	/**
	 * Drops (physically deletes) a table including the database file
	 * and the associated files such as index files and the memo file.
	 *
	 * @param dbfFile the file to be dropped.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @return the count of the deleted files.
	 * @throws SQLException if it fails to drop the table.
	 */
	protected static final int dropTable(
		DbFile dbfFile,
		int openOptions,
		int lockMode)
		throws SQLException
	{
		if (!dbfFile.exists())
		{
			throw new SQLException(
				"Failed to drop table "
					+ dbfFile
					+ " because it doesn't exist.",
				"Invalid cursor name",
				212992);
		}
		else if (!dbfFile.isFile())
		{
			throw new SQLException(
				"Failed to drop table "
					+ dbfFile
					+ " because it is a directory, not a file.",
				"Invalid cursor name",
				212992);
		}
		DBFShareTable refTable = null;
		ObjectList droppingQueue = ObjectList.createList(5);
		try
		{
			refTable =
				DBFShareTable.openTable(
					openOptions,
					dbfFile,
					1,
					lockMode);
			refTable.initialize(true, lockMode);
			// The table file is queued first, and memo and index files follow.
			droppingQueue.append(dbfFile);
			// reads the file type and the table flags
			RandomAccessStore tempFile =
				DbFile.open(
					dbfFile,
					4,
					openOptions,
					lockMode,
					0);
			// These header bytes are read as createTable writes them. Type 48 with flag 2, or any
			// type with bit 0x80, has a memo file. Memo type 1 is used for types 48 and 245 and 2
			// for the rest, matching createTable's FPT and DBT choice.
			short fileType = ByteUtils.unsignedByte(tempFile.readByteAt(0L));
			byte tableFlags = tempFile.readByteAt(28L);
			// Bit value 1 of byte 28, or type 245, becomes the sort argument passed to
			// collectTableFiles.
			boolean createdByVisualFoxPro = (tableFlags & 1) != 0;
			boolean containMemoFile = false;
			int dbfMemoType = 0;
			switch (fileType)
			{
				case 48 :
					if ((tableFlags & 2) != 0)
					{
						containMemoFile = true;
						dbfMemoType = 1;
					}
					break;
				default :
					if ((fileType & 0x80) != 0)
					{
						containMemoFile = true;
						if (fileType == 245)
						{
							dbfMemoType = 1;
							createdByVisualFoxPro = true;
							break;
						}
						dbfMemoType = 2;
					}
					break;
			}
			tempFile.close();
			if (containMemoFile)
			{
				droppingQueue.append(
					DBFMemo.openMemoFile(refTable, dbfMemoType));
			}
			// deal with index file
			collectTableFiles(
				droppingQueue,
				refTable,
				createdByVisualFoxPro,
				openOptions,
				lockMode,
				true);
		}
		finally
		{
			// The share table is released before anything is deleted. Deletion starts only after
			// the try block, so a failure while collecting leaves every file in place.
			if (refTable != null)
			{
				refTable.release(1, 0);
				refTable = null;
			}
		}
		for (int i = 0; i < droppingQueue.size(); i++)
		{
			DbFile.delete((DbFile)droppingQueue.get(i));
		}
		// Returns the number of queued files.
		return droppingQueue.size();
	}

	/**
	 * Drops the given index of the table and collects the files to be
	 * deleted into the droppingQueue.
	 *
	 * @param mdxTable the indexed table.
	 * @param indexFileName the index to be dropped.
	 * @param droppingQueue all the physical files to be deleted.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @throws SQLException if this method fails.
	 */
	protected static final int collectIndexFiles(
		DBFTable mdxTable,
		String indexFileName,
		ObjectList droppingQueue,
		int openOptions,
		int lockMode)
		throws SQLException
	{
		return DBFIndex.dropIndex(
			(DBFShareTable)mdxTable.getOpenShareTable(),
			mdxTable.getName(),
			indexFileName,
			droppingQueue,
			openOptions,
			lockMode);
	}

	//------------------------------ Basic service methods ------------------------------//
		/**
		 * Opens a ShareTable containing the meta data of a table file
		 * and, if requested, initializes the buffers of the given DBFTable.
		 *
		 * @param dbfTable the DBFTable instance to be bound to; may be null.
		 * @param tableInfo the table information.
		 * @param dbfFile the database file to be opened.
		 * @param charset the character set.
		 * @param recordLimit the maximal number of records buffered at a time;
		 *        a non-positive number uses the share table's block size.
		 * @param workAreaId the work area id.
		 * @param openOptions the open options.
		 * @param lockMode the lock mode.
		 * @param upgrade whether the table buffers are initialized.
		 * @param autoGenerateIndex whether generating non-exist index file automatically.
		 * @return the DBFShareTable instance.
		 * @throws SQLException if it fails to create a ShareTable.
		 */
		private static final DBFShareTable openShareTable(
			DBFTable dbfTable,
			TableMetaData tableInfo,
			DbFile dbfFile,
			String charset,
			int recordLimit,
			int workAreaId,
			int openOptions,
			int lockMode,
			boolean upgrade,
			boolean autoGenerateIndex)
			throws SQLException
		{
			DBFShareTable sTable =
				DBFShareTable.openTable(
					openOptions,
					dbfFile,
					workAreaId,
					lockMode);
			// Without a DBFTable the share table is returned uninitialized.
			if (dbfTable == null)
			{
				return sTable;
			}
			sTable.initialize(upgrade, lockMode);
			// Without upgrade, dbfTable gets no columns, charset or buffers.
			if (!upgrade)
			{
				return sTable;
			}
			sTable.upgradeAccessMode(workAreaId);
			sTable.ensureIndex(autoGenerateIndex, lockMode);
			// A charset recorded in the file overrides the caller's for decoding, and
			// filterExpression holds the charset that is chosen.
			if (sTable.charset != null)
			{
				dbfTable.filterExpression = sTable.charset;
			}
			else
			{
				dbfTable.filterExpression = charset;
			}
			// position is the number of records buffered at once.
			dbfTable.position =
				recordLimit > 0 ? recordLimit : sTable.computeBlockSize();
			dbfTable.columns = new DBFColumn[sTable.FCOUNT()];
			dbfTable.columnIndexMap = new IntHashMap(dbfTable.columns.length, true);
			for (int i = 0; i < dbfTable.columns.length; i++)
			{
				dbfTable.columns[i] =
					sTable.createColumn(tableInfo, i, dbfTable, charset);
				dbfTable.
					columnIndexMap.
					put(
					dbfTable.columns[i].getName(),
					dbfTable.columns[i].getFieldNumber());
			}
			// Every per-record array has one slot per buffered record. For example, RECSIZE 100
			// with 50 buffered records gives a 5000-byte recordBuffer.
			dbfTable.changedFlags =
				new boolean[dbfTable.columns.length][dbfTable.position];
			dbfTable.valueCache =
				new Object[dbfTable.columns.length][dbfTable.position];
			dbfTable.recordBuffer =
				new byte[sTable.RECSIZE() * dbfTable.position];
			sTable.getRECCOUNT(true);
			return sTable;
		}

	//------------------------------ Get type methods ------------------------------//
	protected String getStringValue(DBFColumn column, int mode)
		throws SQLException
	{
		Object columnValue = getColumnValue(column, mode);
		// Raw bytes are decoded with the charset chosen in openShareTable. Null stays null, and
		// other objects use toString.
		if (columnValue instanceof byte[])
		{
			return TextUtil.decodeBytes(
				(byte[])columnValue,
				filterExpression);
		}
		else if (columnValue == null)
		{
			return null;
		}
		else
		{
			return columnValue.toString();
		}
	}

	/**
	 * Gets information according to the specifed schemaType.
	 *
	 * @param connection the database connection to find the file type.
	 * @param schemaType 3 or 4.
	 * @param informationType not used.
	 * @param subDir the sub directory to be searched; may be empty.
	 * @param tableName the table to be searched.
	 * @param currentDir the directory to be searched.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param charset the character set.
	 * @return the ObjectList instance.
	 * @throws SQLException if this method fails.
	 */
	protected static final ObjectList getTableInfo(
		DBFConnection connection,
		int schemaType,
		String informationType,
		String subDir,
		String tableName,
		File currentDir,
		int openOptions,
		int lockMode,
		String charset)
		throws SQLException
	{
		ObjectList list = null;
		// A missing subdirectory gives an empty list instead of an error.
		if (subDir != null && subDir.length() > 0)
		{
			currentDir = new File(currentDir, subDir);
			if (!currentDir.isDirectory())
			{
				return ObjectList.createList(0);
			}
		}
		DBFTable refTable = null;
		try
		{
			// upgrade is true here, so true is passed as autoGenerateIndex to ensureIndex before
			// the headers are read.
			refTable =
				new DBFTable(
					new DbFile(
						currentDir,
						tableName,
						connection.getExtension(),
						true),
					6,
					openOptions,
					lockMode,
					charset,
					0,
					true,
					true);
			switch (schemaType)
			{
				case 3 :
				case 4 :
					list = ((DBFShareTable) refTable.getOpenShareTable()).getIndexHeaders(schemaType);
					break;
				default :
					throw new SQLException(
						"Internal Error in getTableInfo: " + schemaType);
			}
		}
		finally
		{
			if (refTable != null)
			{
				// This runs in finally, so the temporary table is finished even when the header
				// lookup throws.
				refTable.deleteRecord(0);
				refTable = null;
			}
		}
		return list;
	}

	/**
	 * Reads a value of the given column from the current record buffer.
	 *
	 * @param columnMetaData the column meta data.
	 * @param action the read mode.
	 * @return the field value of the column.
	 */
	public Object getValue(ColumnMetaData columnMetaData, int action)
		throws SQLException
	{
		return getColumnValue((DBFColumn)columnMetaData, action);
	}

	/**
	 * Gets one column value of the current record. Values are cached
	 * per buffered record, except CHAR values read in mode 602.
	 *
	 * @param column the column meta data.
	 * @return the value in current record of a specific column.
	 * @throws SQLException if this method failed.
	 */
	private Object getColumnValue(DBFColumn column, int action)
		throws SQLException
	{
		try
		{
			// CHAR values read in mode 602 bypass the cache and are not stored, so a later read in
			// another mode decodes again.
			if (action == 602
				&& column.getType() == Types.CHAR)
			{
				return ((DBFShareTable) shareTable).readValue(
					recordBuffer,
					getBufferByteOffset(),
					column,
					action,
					filterExpression);
			}
			// changedFlags marks that valueCache holds the decoded value for this field and the
			// buffered record at bufferOffset.
			if (!changedFlags[column.getFieldNumber()][bufferOffset])
			{
				valueCache[column.getFieldNumber()][bufferOffset] =
					((DBFShareTable)shareTable).readValue(
						recordBuffer,
						getBufferByteOffset(),
						column,
						action,
						filterExpression);
				changedFlags[column.getFieldNumber()][bufferOffset] = true;
			}
			return valueCache[column.getFieldNumber()][bufferOffset];
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			throw new SQLException(
				"Maybe you are trying to access a closed table.",
				"System errors",
				393216);
		}
	}

	//------------------------------ Meta column information and system methods handling ------------------------------//

	/**
	 * Tests whether a given datatype is a char or binary type.
	 *
	 * @param type the datatype in Types to check.
	 * @return boolean true if the given type is a char or any binary type.
	 */
	private static final boolean isCharOrBinaryType(int type)
	{
		return type == Types.VARCHAR
			|| type == Types.CHAR
			|| type == Types.BINARY
			|| type == Types.LONGVARCHAR
			|| type == Types.VARBINARY
			|| type == Types.LONGVARBINARY;
	}

	//------------------------------ Index handling methods ------------------------------//
	/**
	 * Rebuilds the indexes of the given table.
	 *
	 * @return the count of the processed index files.
	 */
	protected static final int addIndexes(
		DBFTable mdxTable,
		ObjectList indexList,
		int openOptions,
		int lockMode,
		int reindexType,
		String charset)
		throws SQLException
	{
		return DBFIndex.reindex(
			(DBFShareTable)mdxTable.getOpenShareTable(),
			mdxTable.getName(),
			indexList,
			openOptions,
			lockMode,
			reindexType,
			charset);
	}
	/**
	 * Collects all physical files related to the given database file.
	 *
	 * @param droppingQueue the deleting queue.
	 * @param table the table whose files are collected.
	 * @param sort passed to DBFIndex.findIndexFile when no other index file is found.
	 * @param openOptions the open options.
	 * @param lockMode the lock mode.
	 * @param getMultiIndexTable whether the INDICES or CGP file itself is collected.
	 */
	protected static final void collectTableFiles(
		ObjectList droppingQueue,
		DBFShareTable table,
		boolean sort,
		int openOptions,
		int lockMode,
		boolean getMultiIndexTable)
		throws SQLException
	{
		// With memo flags 2 only a DCX file is collected. Neither INDICES nor CGP is consulted,
		// and no fallback index is added.
		if (table.getMemoFlags() == 2) // dcx
		{
			DbFile dcxFile =
				table.getFileInfo().siblingWithExtension(
					"DCX",
					true);
			if (dcxFile.isFile() && !droppingQueue.contains(dcxFile))
			{
				droppingQueue.append(dcxFile);
			}
		}
		else
		{
			int fileFound = 0;
			DbFile multiIndexTableFile =
				table.getFileInfo().siblingWithExtension(
					"INDICES",
					true);
			if (multiIndexTableFile.isFile())
			{
				// Entries listed in INDICES are collected even when the INDICES file itself is not
				// queued.
				if (getMultiIndexTable)
				{
					droppingQueue.append(multiIndexTableFile);
				}
				DBFTable mdxFile =
					new DBFTable(
						multiIndexTableFile,
						3,
						openOptions,
						lockMode,
						null,
						1,
						true,
						false);
				DBFColumn column =
					(DBFColumn)mdxFile.getColumnMetaByName(
						"INDEXFILES");
				if (column != null && isCharOrBinaryType(column.getType()))
				{
					while (mdxFile.go(mdxFile.RECNO() + 1))
					{
						if (!mdxFile.deleted())
						{
							String mdxName =
								mdxFile.getStringValue(
									column,
									601);
							// Empty entries are skipped without being marked deleted.
							if (mdxName == null || mdxName.length() == 0)
							{
								continue;
							}
							DbFile mdxFile2 =
								multiIndexTableFile.sibling(mdxName);
							if (mdxFile2.isFile()
								&& !droppingQueue.contains(mdxFile2))
							{
								droppingQueue.append(mdxFile2);
								fileFound++;
							}
							else
							{
								// missing or duplicated entries are marked deleted
								mdxFile.markDeleted(mdxFile.RECNO(), true);
							}
						}
					}
				}
				mdxFile.deleteRecord(0);
				mdxFile = null;
			}
			else
			{
				DbFile mdxFile2 =
					table.getFileInfo().siblingWithExtension(
						"CGP", 
						true);
				if (mdxFile2.isFile())
				{
					if (getMultiIndexTable)
					{
						droppingQueue.append(mdxFile2);
					}
					RandomAccessStore accessor =
						DbFile.open(
							mdxFile2,
							6,
							openOptions,
							lockMode,
							1024);
					// Lines are read one after another from the file start. lineLength is how far
					// the offset advances, and the loop stops once it is not positive.
					int indexFileListFileOffset = 0;
					ByteBuilder vary = new ByteBuilder(100);
					int lineLength;
					while ((lineLength = 
								accessor.readLines(
										indexFileListFileOffset,
										vary))>0)
					{
						indexFileListFileOffset += lineLength;
						String mdxFileName = vary.decode(table.charset);
						// The builder is reset so the next line is not appended to this one.
						vary.reset();
						if (mdxFileName == null || mdxFileName.length() == 0)
						{
							continue;
						}
						DbFile mdxFile = null;
						// A dot after the first character means the name already has an extension.
						// Otherwise siblingNamed is given NTX, so a leading dot counts as no
						// extension.
						if(mdxFileName.indexOf('.')>0)
						{
							mdxFile = multiIndexTableFile.sibling(mdxFileName);
						}
						else
						{
							mdxFile = 
								multiIndexTableFile.siblingNamed(
									mdxFileName, 
									"NTX",
									true);
						}
						if (mdxFile.isFile()
							&& !droppingQueue.contains(mdxFile))
						{
							droppingQueue.append(mdxFile);
							fileFound++;
						}
					}
					accessor.close();
					accessor = null;
				}
			}
			// The fallback runs when neither INDICES nor CGP yielded a file, including when both
			// are absent. multiIndexTableFile is the INDICES path even in the CGP case.
			if (fileFound == 0) // add indexFile anyway
			{
				DbFile
					indexFile =
					DBFIndex.findIndexFile(
						multiIndexTableFile,
						sort);
				if (indexFile != null && !droppingQueue.contains(indexFile))
				{
					droppingQueue.append(indexFile);
				}
			}
		}
	}

	/**
	 * Each row of the multi-index table represents one index file;
	 * if that file doesn't exist, the row is marked deleted.
	 *
	 * @param dbfFile the multi-index table file.
	 * @return int count of deleted rows.
	 */
	protected static final int removeStaleIndexes(DbFile dbfFile)
		throws SQLException
	{
		int openOptions = 256;
		int lockMode = 500;
		int markedDeleted = 0;
		String indexFileName = null;
		if (dbfFile.isFile())
		{
			DBFTable mdxTable =
				new DBFTable(
					dbfFile,
					3,
					openOptions,
					lockMode,
					null,
					1,
					true,
					false);
			DBFColumn column =
				(DBFColumn)mdxTable.getColumnMetaByName(
					"INDEXFILES");
			if (column == null)
			{
				throw new SQLException(
					"Failed to find a INDEXFILES column in "
						+ dbfFile
						+ ".",
					"Data exception",
					139264);
			}
			if (!isCharOrBinaryType(column.getType()))
			{
				throw new SQLException(
					"INDEXFILES column of "
						+ dbfFile
						+ " had a error data type.",
					"Data exception",
					139264);
			}
			while (mdxTable.go(mdxTable.RECNO() + 1))
			{
				if (!mdxTable.deleted())
				{
					indexFileName =
						mdxTable.getStringValue(column, 601);
					// Names resolve relative to the directory of the INDICES file.
					if (!dbfFile.sibling(indexFileName).isFile())
					{
						mdxTable.markDeleted(mdxTable.RECNO(), true);
						markedDeleted++;
					}
				}
			}
			mdxTable.deleteRecord(0);
		}
		// Without an INDICES file nothing is opened and 0 is returned.
		return markedDeleted;
	}
}
