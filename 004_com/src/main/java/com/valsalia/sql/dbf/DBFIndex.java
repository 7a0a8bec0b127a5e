/*
 * Opens, maintains, creates, rebuilds and drops the index files of a DBF table, and picks each
 * file's format (CDX, MDX, NTX, NDX or IDX) from its extension. An instance keeps three arrays
 * indexed by file position: the open block stores, the file handles and the entries read from each
 * file. It also keeps a flat list of every entry, which each row change walks. Row changes first
 * lock each distinct file, then evaluate each entry's key and optional filter against the shared
 * indexSession loaded with the record image; inserts and deletes undo earlier steps when a later
 * entry fails. The static methods build empty file headers byte by byte for each format, merge new
 * tags into existing compound files, and register or unregister standalone files with the
 * companion file from findMemoFile.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ObjectIntMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.StringCodec;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.ConnectionSpec;
import com.valsalia.concurrent.LockToken;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.Expressions;
import com.valsalia.expression.OperatorExpression;
import com.valsalia.sql.BaseIndex;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.ExpressionBinder;
import com.valsalia.sql.IndexExpressionBase;
import com.valsalia.sql.ResolvingStatement;
import com.valsalia.sql.RowContext;
import com.valsalia.sql.common.KeyPrecision;
import com.valsalia.time.Dates;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class DBFIndex extends BaseIndex
{

	/**
	 * The TYPE constants double as indexes into DEFAULT_EXTENSIONS and into any array from
	 * getDefaultExtensions, so their values must follow the extension order.
	 */
	protected static final int TYPE_CDX = 0; // .cdx
	protected static final int TYPE_MDX = 1; // .mdx
	protected static final int TYPE_NTX = 2; // .ntx
	protected static final int TYPE_NDX = 3; // .ndx
	protected static final int TYPE_IDX = 4; // .idx
	/**
	 * AUTO_TYPE and UNKNOWN_TYPE lie past the end of the extension arrays and serve only as
	 * markers. This is why createIndex leaves its naming block before it would append
	 * extensions[indexType] for them.
	 */
	protected static final int AUTO_TYPE = 5;
	protected static final int UNKNOWN_TYPE = 6;
	protected static final String[] DEFAULT_EXTENSIONS = new String[] { "CDX", "MDX", "NTX", "NDX", "IDX" };
	/**
	 * findMemoFile passes this extension to withExtension; index files that are not the production
	 * file are registered with, or unregistered from, the file it names.
	 */
	private static final String MEMO_FILE_NAME = "CGP";

	/**
	 * Parallel to indexFiles: slot i holds the open store for file i. releaseResources nulls this
	 * array and indexFiles together.
	 */
	protected ConcurrentFile[] blockStores = null;
	protected VirtualFile[] indexFiles = null;
	/**
	 * Row i holds every entry read from file i: one for NTX and NDX, one or more for compound
	 * files.
	 */
	protected transient DbfIndex[][] indexEntries = null;

	/**
	 * A single row context shared by all entries and by the duplicate check. Callers load a record
	 * image and evaluate expressions while holding its monitor, so the loaded row is only
	 * meaningful inside those blocks.
	 */
	protected RowContext indexSession = null;

	/**
	 * Every entry of every file, in file order; insertKeys, removeKeys and updateKeys walk this
	 * list.
	 */
	private ObjectList entryList = new ObjectList(20);
	/**
	 * Holds only the entries of kind 3, which checkDuplicateKeys consults.
	 */
	private ObjectList uniqueEntries = new ObjectList(2);
	/**
	 * Set at construction and passed to lockIndex whenever an entry is locked.
	 */
	private int bufferSize;

	/**
	 * Holds IndexWarning records for filtered entries; it is emptied at the start of each
	 * buildIndexEntries.
	 */
	protected ObjectList messages = new ObjectList();

	/**
	 * Registers the files named from position 2 onward of fileNames, because positions 0 and 1
	 * hold the directory and table name in main's argument layout. Names that don't resolve to an
	 * existing file are reported and skipped. Nothing is registered when none remain. Block size
	 * 512 * 8 = 4096 goes to registerIndexFiles.
	 */
	protected static void addIndexFiles(VirtualFile table, String[] fileNames) throws SQLException
	{
		int blockSize = 512 * 8;
		ObjectList indexFiles = new ObjectList(10);
		int cnt = 0;
		for (int i=2; i<fileNames.length; i++)
		{
			VirtualFile f2 = table.resolve(fileNames[i]);
			if (f2.isFile())
			{
				indexFiles.add(f2);
				cnt++;
			}
			else
				System.out.println("A warning: " + f2 + " doesn't exist.");
		}
		if (cnt > 0)
			BaseIndex.registerIndexFiles(indexFiles, DBFIndex.findMemoFile(table), blockSize, null);
	}

	/**
	 * Command-line entry. It needs a directory, a table name and at least one index file; with
	 * fewer than three arguments it prints usage and returns. Any failure is printed rather than
	 * rethrown.
	 */
	public static void main(String[] args)
	{
		try
		{
			int bufferSize = 512 * 8;
			int maxCount = 500;
			switch (args.length)
			{
			case 0:
			case 1:
			case 2:
				System.out.println("Use it to supply existent index files");
				System.out
						.println(
								"Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");

				System.out
						.println("An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
				return;
			default:
				ConnectionSpec p = new ConnectionSpec(0, null, null, null);
				// The table name is resolved inside the directory with the "dbf" extension before
				// the check that it is a regular file.
				VirtualFile d = new VirtualFile(new File(args[0])).resolve(args[1], "dbf");
				if (!d.isFile())
					throw ExceptionFactory.create(d + " doesn't exist or isn't a file.", 212992);
				addIndexFiles(d, args);
				break;
			}
		} catch (Exception androidDeviceException)
		{
			System.out.println(androidDeviceException.toString());
		}
	}

	/**
	 * Returns the shared default array when properties is null. Otherwise it copies the array and
	 * lets each Default...Extension property replace its slot, so overrides never alter
	 * DEFAULT_EXTENSIONS. Example: DefaultNTXExtension=CLX yields {"CDX","MDX","CLX","NDX","IDX"}.
	 */
	protected static String[] getDefaultExtensions(Properties properties)
	{
		if (properties == null)
			return DEFAULT_EXTENSIONS;
		String[] extensions = new String[DEFAULT_EXTENSIONS.length];
		System.arraycopy(DEFAULT_EXTENSIONS, 0, extensions, 0, DEFAULT_EXTENSIONS.length);
        String t = properties.getProperty("DefaultCDXExtension");
		if (t != null)
            extensions[TYPE_CDX] = t;
        t = properties.getProperty("DefaultMDXExtension");
		if (t != null)
            extensions[TYPE_MDX] = t;
        t = properties.getProperty("DefaultNTXExtension");
		if (t != null)
            extensions[TYPE_NTX] = t;
        t = properties.getProperty("DefaultNDXExtension");
		if (t != null)
            extensions[TYPE_NDX] = t;
        t = properties.getProperty("DefaultIDXExtension");
		if (t != null)
            extensions[TYPE_IDX] = t;
		return extensions;
	}

	/**
	 * Tries dbf's sibling with each extension, in array order when ascend is true and in reverse
	 * otherwise, and returns the first one that is an existing file; it returns null when none
	 * exists. With the default array, ascending order prefers CDX and descending order prefers
	 * IDX.
	 */
	protected final static VirtualFile findExistingIndex(VirtualFile dbf, boolean ascend, String[] extensions, int driverCharacteristic) throws SQLException
	{
		VirtualFile indexFile = null;
		if (ascend)
			for (int i = 0; i < extensions.length; i++)
			{
				indexFile = dbf.withExtension(extensions[i]);
				if (indexFile.isFile())
					return indexFile;
			}
		else
			for (int i = extensions.length - 1; i >= 0; i--)
			{
				indexFile = dbf.withExtension(extensions[i]);
				if (indexFile.isFile())
					return indexFile;
			}
		return null;
	}

	protected static VirtualFile findMemoFile(VirtualFile dbf) throws SQLException
	{
		return dbf.withExtension(MEMO_FILE_NAME);
	}

	/**
	 * Builds metadata rows for all entries of all files; uniqueOnly keeps only kinds 2 and 3.
	 * Filter 3 gives a full toIndexInfoRow for each entry not of kind 3. Filter 4 gives, for each
	 * kind-3 entry, a six-slot row holding only the expression text (slot 3) and the name (slot
	 * 5). Any other filter throws, but only once some entry passes the uniqueOnly test, so with no
	 * entries the list comes back empty.
	 */
	protected ObjectList getIndexInfo(int indexInfoFilter, boolean uniqueOnly) throws SQLException
	{
		Object[] r;
		ObjectList base = new ObjectList(indexEntries.length * 4);

		for (int i = 0; i < indexEntries.length; i++)
			for (int j = 0; j < indexEntries[i].length; j++)
				if (!uniqueOnly || indexEntries[i][j].kind == 2
						|| indexEntries[i][j].kind == 3)
					switch (indexInfoFilter)
					{
					case 3:
						if (indexEntries[i][j].kind != 3)
							base.add(toIndexInfoRow(indexEntries[i][j]));
						break;
					case 4:
						if (indexEntries[i][j].kind == 3)
						{
							r = new Object[6];
							r[3] = indexEntries[i][j].parsedExpression.toString();
							r[5] = indexEntries[i][j].getName((String) null);
							base.add(r);
						}
						break;
					default:
						throw ExceptionFactory.create("Internal Error in getIndexInfo: " + indexInfoFilter,
								393216);
					}
		return base;
	}

	/**
	 * Builds a thirteen-slot row. Slot 3 is TRUE unless kind is 2 or 3, slot 9 is "D" or "A" from
	 * the first descending flag, and slot 12 carries the raw filter text. Slots not set here stay
	 * null.
	 */
	private final static Object[] toIndexInfoRow(DbfIndex index) throws SQLException
	{
		Object[] r;
		r = new Object[13];
		r[3] = index.kind != 2
				&& index.kind != 3 ? Boolean.TRUE : Boolean.FALSE;
		r[4] = index.getFile().toString();
		r[5] = index.getName((String) null);
		r[6] = new Short((short) 3);
		r[7] = new Short((short) index.length);
		r[8] = index.parsedExpression.toString();
		r[9] = index.descending[0] ? "D" : "A";
		r[12] = index.secondExpression;
		return r;
	}

	/**
	 * Delegates to releaseResources, which does nothing once the stores are already gone.
	 */
	@Override
	protected void finalize() throws SQLException
	{
		releaseResources();
	}

	/**
	 * Drops the entries, then closes each non-null store and clears both arrays; because
	 * blockStores becomes null, a second call does nothing. The null-slot check matters for a
	 * failed construction, where later slots were never opened.
	 */
	@Override
	protected synchronized void releaseResources() throws SQLException
	{
		indexEntries = null;
		if (this.blockStores != null)
		{
			for (int i = 0; i < blockStores.length; i++)
				if (blockStores[i] != null)
				{
					blockStores[i].close();
					blockStores[i] = null;
				}
			this.blockStores = null;
			this.indexFiles = null;
		}
	}

	/**
	 * Returns a fixed key width per JDBC type. BIT gives 1 and small integers give 4. BIGINT, type
	 * 1112, numeric, floating and temporal types give 8. Character and binary types give 0, which
	 * makes createIndex take the length from the expression instead. Unlisted types throw. The
	 * result depends only on dataType.
	 */
	private final static int getKeyLength(int dataType, int indexType) throws SQLException
	{
		switch (dataType)
		{
		case java.sql.Types.BIT:
			return 1;
		case java.sql.Types.TINYINT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
			return 4;
		case java.sql.Types.BIGINT:
		case 1112:
			return 8;
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.BINARY:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			return 0;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			return 8;
		default:
			throw ExceptionFactory.create("Failed to get key length for data type: " + dataType + ".",
					139264);
		}

	}

	/**
	 * Forwards recno to every open store; indexFiles and blockStores have the same length. Both
	 * arrays are null after releaseResources, so this must run before that.
	 */
	protected synchronized void setRecordNumber(final int recno) throws SQLException
	{
		for (int i=0; i<indexFiles.length; i++)
		blockStores[i].setRecordNumber(recno);
	}

	/**
	 * Maps an extension to a TYPE constant by a case-insensitive match, searching from the end so
	 * that the higher slot wins when two slots hold the same text. Example: if the CDX slot is
	 * overridden to "IDX", "idx" still gives TYPE_IDX (4). null gives AUTO_TYPE, "DCX" gives
	 * TYPE_CDX only when no slot claims it, and anything else gives UNKNOWN_TYPE.
	 */
	private final static int indexOfExtension(String indexExtension, String[] extensions)
	{
		if (indexExtension == null)
			return AUTO_TYPE;
		for (int i = extensions.length - 1; i >= 0; i--)
			if (extensions[i].equalsIgnoreCase(indexExtension))
				return i;
		if ("DCX".equalsIgnoreCase(indexExtension))
			return TYPE_CDX;
		return UNKNOWN_TYPE;
	}

	/**
	 * The arrays are sized from indexFiles before buildIndexEntries fills them. If building fails,
	 * releaseResources closes exactly the stores opened so far, and the original exception is
	 * rethrown unchanged.
	 */
	protected DBFIndex(DbfFile table, ObjectList messages, ObjectIntMap dirContents,
			VirtualFile[] indexFiles, String[] extensions, int driverCharacteristic, int bufferSize, 
			ConnectionSpec overriddenP) throws SQLException
	{
		this.bufferSize = bufferSize;
		this.indexSession = new RowContext(table);
		this.indexFiles = indexFiles;
		this.blockStores = new ConcurrentFile[indexFiles.length];
		this.indexEntries = new DbfIndex[indexFiles.length][];
		try
		{
			buildIndexEntries(table, messages, dirContents, extensions, driverCharacteristic, bufferSize, overriddenP);
		} catch (SQLException exception)
		{
			releaseResources();
			throw exception;
		}
	}

	/**
	 * Works in two passes. The first pass opens each file, reads its entries and binds each key
	 * and filter expression to the table through indexSession. It records each entry in entryList,
	 * and kind-3 entries also in uniqueEntries. The second pass adds IndexHint objects for leading
	 * column prefixes of chained string expressions.
	 */
	private void buildIndexEntries(DbfFile table, ObjectList messages, ObjectIntMap dirContents,
			String[] extensions, int driverCharacteristic, int bufferSize, ConnectionSpec overriddenP)
			throws SQLException
	{
		this.messages.clear();
		for (int i=0; i<indexFiles.length; i++)
		{
			// The type chosen here decides which reader createEntries uses for this file.
			int idxType = indexOfExtension(indexFiles[i].getExtension(), extensions);
			this.blockStores[i] = ConcurrentFile.open(indexFiles[i], driverCharacteristic, bufferSize, overriddenP, 512 * 4);
			this.indexEntries[i] = createEntries(idxType, table, blockStores, i);

			for (int j=0; j<this.indexEntries[i].length; j++)
			{		
				ExpressionBinder.bind(this.indexSession, table, this.indexFiles[i].toString(), this, this.indexEntries[i][j],
						this.indexEntries[i][j].parsedExpression, this.indexEntries[i][j].parsedSecondExpression);
				if (this.indexEntries[i][j] instanceof CdxIndex)
				{
					((CdxIndex) this.indexEntries[i][j]).setBufferSize(bufferSize);
				}
				this.entryList.add(this.indexEntries[i][j]);
				if (this.indexEntries[i][j].kind == 3)
					this.uniqueEntries.add(this.indexEntries[i][j]);
				// When dirContents is given, the entry's expression text, with " AND " and the
				// filter text appended when filtered, is mapped to messages.size() before the
				// entry is added. The recorded number is therefore the entry's own position in
				// messages.
				if (dirContents != null)
				{
					StringBuffer expressBuffer = Expressions.appendTo(new StringBuffer(),
							this.indexEntries[i][j].parsedExpression);
					if (this.indexEntries[i][j].parsedSecondExpression != null)
					{
						StringBuffer filterSB = Expressions.appendTo(new StringBuffer(),
								this.indexEntries[i][j].parsedSecondExpression);
						// The position given to IndexWarning is the one the entry is about to take
						// in the caller's messages list, not a position in this.messages.
						this.messages.add(new IndexWarning(messages.size(),
								this.indexEntries[i][j].parsedExpression, expressBuffer.toString(),
								this.indexEntries[i][j].parsedSecondExpression, filterSB.toString()));
						expressBuffer.append(" AND ");
						expressBuffer.append(filterSB);
					}
					dirContents.put(expressBuffer.toString(), messages.size());
					messages.add(this.indexEntries[i][j]);
				}
			}
		}
		// Runs over the caller's list, not this.messages; the lookups below go to dirContents.
		if (messages != null)
		{
			// count is read once, so IndexHint objects appended during this pass are not
			// revisited; every element below count is cast to DbfIndex.
			int count = messages.size();
			for (int i = 0; i < count; i++)
			{
				DbfIndex entry = (DbfIndex) messages.get(i);
				// Only entries whose countRecords() equals Types.VARCHAR, whose expression is an
				// operator-20 chain and which have no filter are expanded.
				if (entry.countRecords() != java.sql.Types.VARCHAR)
					continue;
				if (!(entry.parsedExpression instanceof OperatorExpression))
					continue;
				OperatorExpression chainExpression = (OperatorExpression) entry.parsedExpression;
				if (chainExpression.operator != 20)
					continue;

				if (entry.parsedSecondExpression != null)
					continue;
				// collect the operands of the chained expression
				ObjectList allIndependentParms = new ObjectList();
				// Example: for (A op B) op C with A and B VARCHAR columns, the collected list is
				// [A, (A op B), whole chain]. Dropping the last element leaves the prefixes "A"
				// and "A op B" as candidate keys.
				collectChainedKeys(allIndependentParms, chainExpression);
				// drop the whole chain itself
				if ((allIndependentParms.size() > 0)
						&& (allIndependentParms.get(allIndependentParms.size() - 1) == chainExpression))
					allIndependentParms.remove(allIndependentParms.size() - 1);
				// The first operand that is neither a VARCHAR column nor a chain node whose right
				// side is a VARCHAR column stops the loop. Only an unbroken leading run of string
				// columns gets hints.
				for (int k = 0; k < allIndependentParms.size(); k++)
				{
					Object p = allIndependentParms.get(k);
					if (p instanceof ColumnReference)
					{
						if (((ColumnReference) p).getDataType() != java.sql.Types.VARCHAR)
							break;
					} else if (p instanceof OperatorExpression)
					{
						OperatorExpression chainedKey = (OperatorExpression) p;
						if (!(chainedKey.right instanceof ColumnReference)
								|| ((ColumnReference) chainedKey.right).getDataType() != java.sql.Types.VARCHAR)
							break;
					} else
						break;
					StringBuffer expressBuffer = Expressions.appendTo(new StringBuffer(), p);
					String key = expressBuffer.toString();
					// A non-negative result means the text already maps to an entry or a hint, so
					// no second hint is made for it.
					if (dirContents.get(key) >= 0)
						continue;

					dirContents.put(key, messages.size());
					int start = 1;
					// The hint records the source entry and the length of the prefix expression
					// from Expressions.getLength.
					messages.add(new IndexHint(entry, Expressions.getLength(p, start)));
				}
			}
		}
	}

	/**
	 * Chooses the entry reader by type. CDX and IDX share CdxIndex.openSegments, MDX uses
	 * MdxIndex.openTables, and NDX and NTX each wrap a single entry. AUTO_TYPE and UNKNOWN_TYPE
	 * leave the result null. Each reader gets the whole store array together with the slot index
	 * i.
	 */
	private final static DbfIndex[] createEntries(int indexType, DbfFile table, ConcurrentFile[] blockStores, int i)
			throws SQLException
	{
		DbfIndex[] entries = null;
		if (indexType == TYPE_CDX || indexType == TYPE_IDX)
			entries = CdxIndex.openSegments(blockStores, i, table.getCharset(), table.codePage);
		else if (indexType == TYPE_MDX)
			entries = MdxIndex.openTables(blockStores, i, table.getCharset(), table.codePage);
		else if (indexType == TYPE_NDX)
			entries = new DbfIndex[] { new NdxIndex(blockStores, i, table.getCharset(), table.codePage) };
		else if (indexType == TYPE_NTX)
			entries = new DbfIndex[] { new NtxIndex(blockStores, i, table.getCharset(), table.codePage) };
		return entries;
	}

	/**
	 * Walks the left spine of an operator-20 chain and appends, bottom-up, the leftmost column and
	 * then each enclosing chain node. A node is appended only when the last element is its own
	 * left child. So a chain whose leftmost operand is not a column, or whose inner node uses
	 * another operator, yields nothing.
	 */
	private static void collectChainedKeys(ObjectList results, OperatorExpression chainedExpression)
	{
		if (chainedExpression.operator != 20)
			return;
		if (chainedExpression.left instanceof OperatorExpression)
			collectChainedKeys(results, (OperatorExpression) chainedExpression.left);
		else if (chainedExpression.left instanceof ColumnReference)
			results.add(chainedExpression.left);
		if ((results.size() > 0)
				&& (results.get(results.size() - 1) == chainedExpression.left))
			results.add(chainedExpression);
	}

	/**
	 * Collects the table's index files through DbfIndexTable and opens them all as one DBFIndex,
	 * returning null when there are none. overriddenA becomes the instance's bufferSize.
	 */
	protected final static DBFIndex open(DbfFile table, ObjectList messages,
			ObjectIntMap dirContents, boolean removeExisting, String[] extensions,
			short characteristic, int overriddenA, int driverCharacteristic, ConnectionSpec overriddenP)
			throws SQLException
	{
		ObjectList list = new ObjectList();
		DbfIndexTable.collectIndexFiles(list, table, extensions, characteristic, driverCharacteristic, overriddenP, false);
		if (list.size() == 0)
			return null;
		VirtualFile[] indexFiles = new VirtualFile[list.size()];
		list.copyInto((Object[]) indexFiles);
		return new DBFIndex(table, messages, dirContents, indexFiles, extensions, overriddenA, driverCharacteristic, overriddenP);
	}

	/**
	 * Writes a single-tag header. A 512-byte block starts with the ints 512, -1 and 1024 (twice
	 * the block length), then the key size, the option byte, the key expression at 0x10 and any
	 * filter at 236. Each text is limited to 220 bytes. An empty node block built by
	 * CdxIndexNode.writeHeader is written after it in the same call.
	 */
	private final static void writeCdxHeader(ConcurrentFile blocks,
			boolean duplicateAllowed, IndexExpressionBase def, int bufferSize, String charset)
			throws SQLException
	{
		byte[] headerBuf = new byte[512 * 1];

		ByteCodec.writeInt(headerBuf.length, headerBuf, 0, 4);
		ByteCodec.writeInt(-1, headerBuf, 4, 4);
		ByteCodec.writeInt(2 * headerBuf.length, headerBuf, 8, 4);
		// 12...13 key size
		ByteCodec.writeInt(def.keyLength, headerBuf, 12, 2);
		// 14 index options
		byte co = 0;
		// Option bit 1 marks duplicates allowed or kind 2, bit 4 marks kind 3 and bit 8 a filter.
		// duplicateAllowed takes precedence, so kind 3 gets bit 4 only when duplicates are not
		// allowed.
		if (duplicateAllowed || def.kind == 2)
			co |= 1;
		else if (def.kind == 3)
			co |= 4;
		if (def.parsedSecondExpression != null)
			co |= 8;
		headerBuf[14] = co;
		headerBuf[15] = 1;
		byte[] expression = StringCodec.encode(def.expression, charset);
		if (expression.length > 220)
			throw ExceptionFactory.create(
					"the length of " + def.expression + " expression is over 220 bytes limitation.",
					139264);
		ArrayOps.copyInto(expression, headerBuf,
				0x10);
		if (def.parsedSecondExpression != null)
		{
			expression = StringCodec.encode(def.secondExpression, charset);
			if (expression.length > 220)
				throw ExceptionFactory.create(
								"the length of "
										+ def.secondExpression
										+ " expression is over 220 bytes limitation.",
								139264);
			ArrayOps.copyInto(expression, headerBuf, 236);
		}

		byte[] nullBlock = new byte[headerBuf.length];
		CdxIndexNode.writeHeader(nullBlock, 3, 0, -1, -1);
	    blocks.write(0L, headerBuf, nullBlock);
	}

	/**
	 * Writes an MDX file: a 512-byte file header, a tag directory of 32-byte entries from offset
	 * 32 of the next block, and a header and body per tag written by writeMdxTag. With n tags, tag
	 * i has its header at page 4 + 2i and its body at page 4 + 2n + 2i, counted in 512-byte pages.
	 * Example: with 3 tags, headers sit at pages 4, 6 and 8 and bodies at 10, 12 and 14.
	 */
	private final static void writeCdxTags(boolean alwaysNew, ConcurrentFile blocks, String dbfName,
			boolean duplicateAllowed, IndexExpressionBase[] defs, short codePageId, boolean sortOnly, String charset)
			throws SQLException
	{
		byte[] headerBuf = new byte[512];

		// write header block
		headerBuf[0] = 2;
		// 1..3 last update year, month and day
		Date now = new Date(System.currentTimeMillis());
		// Year, month and day each take one byte, the year stored as its last two digits plus 100;
		// the same three bytes are copied to 44..46.
		ByteCodec.writeInt(Dates.getYear(now) % 100 + 100, headerBuf, 1, 1);
		ByteCodec.writeInt(Dates.getMonth(now), headerBuf, 2, 1);
		ByteCodec.writeInt(Dates.getDay(now), headerBuf, 3, 1);
		// 4..11 table name
		ArrayOps.copyKey(StringCodec.encode(dbfName, charset), headerBuf, 4, 8);
		// 20..21 block length
		int blockLength = 512;
		ByteCodec.writeInt(blockLength, headerBuf, 20, 2);
		int tagCount = defs.length;
		int tagEntrySize = 32;
		int ecsize = 2;
		// ecsize 2 means each tag body spans two pages. The stored value is 512 * 2 = 1024, and
		// the same factor is the stride of bodyCounter.
		ByteCodec.writeInt(blockLength * ecsize, headerBuf, 22, 2);
		headerBuf[24] = alwaysNew ? (byte) 1 : (byte) 0;
		headerBuf[25] = 0x30;
		ByteCodec.writeInt(tagEntrySize, headerBuf, 26, 2);
		// 28..29 tag numbers
		ByteCodec.writeInt(tagCount, headerBuf, 28, 2);
		headerBuf[30] = (byte) (tagCount + 1);
		headerBuf[31] = (byte) codePageId;
		// The value at 32 is 4 + n * (2 + ecsize), the first page after the last body. Example:
		// with 3 tags, 4 + 3 * 4 = 16, and the last body covers pages 14 and 15.
		ByteCodec.writeInt(4 + tagCount * (2 + ecsize), headerBuf, 32, 4);
		headerBuf[44] = headerBuf[1];
		headerBuf[45] = headerBuf[2];
		headerBuf[46] = headerBuf[3];
		int pageOffset = 0;
		blocks.write(pageOffset, headerBuf);

		// write tags
		ArrayOps.clearAll(headerBuf);
		// Directory entries start at 32 in the cleared block, and the block is flushed when full,
		// so 15 entries fit in the first directory block.
		headerBuf[17] = 1;
		int headerLength = 32;
		int counter = 4;
		int bodyCounter = counter + defs.length * 2;
		for (int i = 0; i < defs.length; i++)
		{
			if (headerLength >= headerBuf.length)
			{
				pageOffset += headerBuf.length;
				blocks.write(pageOffset, headerBuf);
				ArrayOps.clearAll(headerBuf);
				headerLength = 0;
			}
			ByteCodec.writeInt(counter, headerBuf, headerLength, 4);
			// 4..14 name
			ArrayOps.copyKey(StringCodec.encode(
					defs[i].getName(charset), charset),
					headerBuf, headerLength + 4, 11);
			// The tag type byte follows the key's data type. Numbers become 'N' with 12-byte keys,
			// strings 'C' with the definition's key length, and dates 'D' with 8. With sortOnly,
			// small integers become 'I' (or '+' for an auto-increment column) with 4-byte keys,
			// and time or timestamp columns become '@'. Without sortOnly these fall through to 'N'
			// and 'D'. Unknown types keep 'C' and 10.
			int dt = Expressions.getDataType(defs[i].parsedExpression);
			DbfColumnMeta column = null;
			if (defs[i].parsedExpression instanceof ColumnReference
					&& ((ColumnReference) defs[i].parsedExpression).getColumn() instanceof DbfColumnMeta)
			{
				column = (DbfColumnMeta) ((ColumnReference) defs[i].parsedExpression).getColumn();
				// Byte 15 of the entry gets 0x10 only when the tag key is a plain DbfColumnMeta
				// column.
				headerBuf[headerLength + 15] = 0x10;
			}
			headerBuf[headerLength + 19] = 2;
			int dataType = 'C';
			int keyLength = 10;
			switch (dt)
			{
			case java.sql.Types.TINYINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
				if (sortOnly)
				{
					dataType = 'I';
					if (column != null && column.isAutoIncrement())
						dataType = '+';
					keyLength = 4;
					break;
				}
			case java.sql.Types.BIGINT:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.DOUBLE:
			case 1112:
				dataType = 'N';
				keyLength = 12;
				break;
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				dataType = 'C';
				keyLength = defs[i].keyLength;
				break;
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				if (sortOnly && column != null)
				{
					dataType = '@';
					keyLength = 8;
					break;
				}
			case java.sql.Types.DATE:
				dataType = 'D';
				keyLength = 8;
				break;
			default:
				break;
			}
			headerBuf[headerLength + 20] = (byte) dataType;
			headerLength += 32;

			writeMdxTag(blocks, counter, bodyCounter, ecsize, blockLength, duplicateAllowed,
					defs, i, (byte) dataType, keyLength, codePageId, charset);
			counter += 2;
			bodyCounter += ecsize;
		}
		// After the last directory block, zero blocks are written at each further 512-byte step
		// while the offset is at most 1024. Example: with no overflow the directory sits at 512
		// and zeros land at 1024 and 1536.
		int lastOffset = pageOffset + headerBuf.length;
		blocks.write(lastOffset, headerBuf);
		ArrayOps.clearAll(headerBuf);
		while (lastOffset <= 1024)
		{
			lastOffset += 512;
			blocks.write(lastOffset, headerBuf);
		}
	}

	/**
	 * Writes an NDX header page, with bufferSize serving as the key length capped at 100. Each
	 * item is the key rounded up to a multiple of 4, plus 8; example: key 10 gives 12 + 8 = 20 and
	 * (512 - 4) / 20 = 25 keys per node. kt is ORed into byte 16. Kind 3 is rejected, and the
	 * expression is limited to 488 bytes at 0x18.
	 */
	private final static void writeNdxHeader(ConcurrentFile blocks, int pageLength,
			boolean duplicateAllowed, IndexExpressionBase def, byte kt, int bufferSize,
			String charset) throws SQLException
	{
		byte[] nullBlock = new byte[pageLength];

		ByteCodec.writeInt(1, nullBlock, 0, 4);
		ByteCodec.writeInt(2, nullBlock, 4, 4);
		ByteCodec.writeInt(1, nullBlock, 8, 4);
		// 12..13 key length
		if (bufferSize > 100)
			bufferSize = 100;
		ByteCodec.writeInt(bufferSize, nullBlock, 12, 2);
		// item size: key length rounded up to 4 bytes plus 8
		int itemSize = bufferSize / 4 * 4;
		if (itemSize != bufferSize)
			itemSize += 4;
		itemSize += 8;
		// 14..15 keys per node
		ByteCodec.writeInt((pageLength - 4) / itemSize, nullBlock, 14, 2);
		// 16 keytype
		nullBlock[16] |= kt;
		// 18..21 itemSize
		ByteCodec.writeInt(itemSize, nullBlock, 18, 4);
		if (duplicateAllowed || def.kind == 2)
			nullBlock[23] = 0x40;
		else if (def.kind == 3)
			throw ExceptionFactory.create(
					"NDX index files can't support PRIMARY KEY",
					270337);
		byte[] expression = StringCodec.encode(def.expression, charset);
		if (expression.length > 488)
			throw ExceptionFactory.create(
					"the length of " + def.expression
							+ " expression is over 488 bytes limitation.",
					139264);
		ArrayOps.copyInto(expression, nullBlock, 0x18);

		// clear 2 blocks
		blocks.write(0L, nullBlock);
		// The header was written at offset 0; the buffer is now zeroed and written at pageLength,
		// so the file starts with exactly two pages.
		ArrayOps.clearAll(nullBlock);
		blocks.write(pageLength, nullBlock);
	}

	/**
	 * Builds one MDX tag: a two-page buffer written at header page TAG_HEADER_offset, then a
	 * zeroed body of ecsize pages at tagBodyOffset. The key length (bufferSize) is capped at 100,
	 * and items are the key rounded up to a multiple of 4, plus 4. Example: key 10 gives 16 bytes
	 * and (1024 - 12) / 16 = 63 keys. Kind 3 throws. The expression may take 220 bytes at 0x18 and
	 * the filter 262 bytes at 762, with byte 245 set when a filter is present.
	 */
	private final static void writeMdxTag(ConcurrentFile blocks, int TAG_HEADER_offset,
			int tagBodyOffset, int ecsize, int pageLength, boolean duplicateAllowed, 
			IndexExpressionBase[] defs, int tagIndex, byte dt, int bufferSize,
			short codePageId, String charset) throws SQLException
	{
		IndexExpressionBase def = defs[tagIndex];
		byte[] tagBody = new byte[pageLength * 2];

		ByteCodec.writeInt(tagBodyOffset, tagBody, 0, 4);
		ByteCodec.writeInt(2, tagBody, 4, 4);
		tagBody[8] |= 0x10;
		if (duplicateAllowed || def.kind == 2)
			tagBody[8] |= 0x40;
		else if (def.kind == 3)
			throw ExceptionFactory.create("MDX index files can't support PRIMARY KEY",
					270337);
		if (def.descending[0])
			tagBody[8] |= 0x08;

		// key type 9
		tagBody[9] |= dt;
		// order 11
		tagBody[11] = (byte) codePageId;
		// keyLength 12..13
		if (bufferSize > 100)
			bufferSize = 100;
		ByteCodec.writeInt(bufferSize, tagBody, 12, 2);
		int itemSize = bufferSize / 4 * 4;
		if (itemSize != bufferSize)
			itemSize += 4;
		itemSize += 4;
		// keys 14..15
		ByteCodec.writeInt((pageLength * ecsize - 8 - 4) / itemSize, tagBody, 14, 2);
		// nodeLength 18..19
		ByteCodec.writeInt(itemSize, tagBody, 18, 2);
		tagBody[20] = 4;
		if (duplicateAllowed || def.kind == 2)
			tagBody[23] |= 0x40;
		else if (def.kind == 3)
			throw ExceptionFactory.create(
					"MDX and NDX index files can't support PRIMARY KEY",
					270337);
		byte[] expression = StringCodec.encode(def.expression, charset);
		if (expression.length > 220)
			throw ExceptionFactory.create(
					"the length of " + def.expression
							+ " expression is over 220 bytes limitation.",
					139264);
		ArrayOps.copyInto(expression, tagBody, 0x18);
		// filterExist 245..245
		if (def.parsedSecondExpression != null)
		{
			expression = StringCodec.encode(def.secondExpression, charset);
			if (expression.length > 262)
				throw ExceptionFactory.create(
								"the length of "
										+ def.expression
										+ " for "
										+ def.secondExpression
										+ " expression is over 262 bytes limitation.",
								139264);
			tagBody[245] = 1;
			ArrayOps.copyInto(expression, tagBody, 762);
		}
		tagBody[246] = 1;
		tagBody[480] = 1;
		// Offsets 248 and 252 both receive the body page number.
		ByteCodec.writeInt(tagBodyOffset, tagBody, 248, 4);
		ByteCodec.writeInt(tagBodyOffset, tagBody, 252, 4);
		// update date 257..259
		Date now = new Date(System.currentTimeMillis());
		ByteCodec.writeInt(Dates.getYear(now) % 100 + 100, tagBody, 0x101, 1);
		ByteCodec.writeInt(Dates.getMonth(now), tagBody, 0x102, 1);
		ByteCodec.writeInt(Dates.getDay(now), tagBody, 0x103, 1);

		blocks.write(TAG_HEADER_offset * pageLength, tagBody);
		// With ecsize 2 the two-page buffer already has the body's size and only needs clearing;
		// otherwise a buffer of the right size is allocated.
		if (ecsize == 2)
			ArrayOps.clearAll(tagBody);
		else
			tagBody = new byte[pageLength * ecsize];
		blocks.write(tagBodyOffset * pageLength, tagBody);
	}

	/**
	 * Writes a 1024-byte NTX header and then a 1024-byte block of empty slots. Each item is the
	 * key plus 8 bytes, and duplicates (or kind 2) set byte 0x116 while kind 3 throws. The
	 * descending flag goes to 0x118, the filter (up to 256 bytes) to 0x11a and the 12-byte name to
	 * 0x21a.
	 */
	private final static void writeNtxHeader(ConcurrentFile blocks, String tableName,
			boolean duplicateAllowed, IndexExpressionBase def, int decimals,
			String charset) throws SQLException
	{
		byte[] nullBlocks = new byte[1024 * 1];
		// 0...0 version
		nullBlocks[0] = 6;
		nullBlocks[2] = 1;
		ByteCodec.writeInt(1024, nullBlocks,
				4, 4);
		// 12..13 key length + 8
		ByteCodec.writeInt(def.keyLength + 8, nullBlocks, 12, 2);
		// 14..15 key length
		ByteCodec.writeInt(def.keyLength, nullBlocks, 14, 2);
		// 16..17 decimals
		ByteCodec.writeInt(decimals, nullBlocks, 16, 2);
		// Example: for a 10-byte key, 1022 / (2 + 10 + 8) = 51 and (51 - 1) >> 1 = 25 items, so
		// maxKeys is 50. Keys that leave fewer than 2 items are rejected.
		int maxItems = ((1022 / (2 + def.keyLength + 8) - 1) >> 1);
		if (maxItems < 2)
			throw ExceptionFactory.create("Key length " + def.keyLength + "is too long",
					270337);
		int maxKeys = maxItems << 1;
		ByteCodec.writeInt(maxKeys, nullBlocks, 18, 2);
		ByteCodec.writeInt(maxItems, nullBlocks, 20, 2);
		byte[] expression = StringCodec.encode(def.expression, charset);
		if (expression.length > 256)
			throw ExceptionFactory.create(
					"the length of " + def.expression
							+ " expression is over " + 256 + " bytes limitation.",
					139264);
		// The expression, at most 256 bytes, is copied to 0x16.
		ArrayOps.copyInto(expression, nullBlocks, 0x16);
		// unique
		if (duplicateAllowed || def.kind == 2)
			nullBlocks[0x116] = 1;
		else if (def.kind == 3)
			throw ExceptionFactory.create("NTX index files can't support PRIMARY KEY",
					270337);
		if (def.descending[0])
			nullBlocks[0x118] = 1;
		// filter
		if (def.parsedSecondExpression != null)
		{
			expression = StringCodec.encode(def.secondExpression, charset);
			if (expression.length > 256)
				throw ExceptionFactory.create(
								"the length of "
										+ def.secondExpression
										+ " expression is over "
										+ 256
										+ " bytes limitation.",
								139264);
			ArrayOps.copyInto(expression, nullBlocks, 0x11a);
		}
		// tag name
		ArrayOps.copyKey(StringCodec.encode(def.getName(charset), charset), nullBlocks, 0x21a, 12);

		// initialize
		blocks.write(0L, nullBlocks);
		ArrayOps.clearAll(nullBlocks);
		byte[] array = new byte[1024];
		// fillSlots lays out maxKeys slots of 8 + key length bytes in the block that follows the
		// header.
		BTreeNode.fillSlots(array, maxKeys, 8 + def.keyLength);
		blocks.write(nullBlocks.length, array);
	}

	/**
	 * Builds a compound CDX file. A header tag block with 10-byte keys goes at 0, and tag i gets a
	 * tag block at 1536 * (i + 1), which is 1536, 3072 and so on, because each tag block is 1024 +
	 * 512 bytes. Each tag name, cut or zero-padded to 10 bytes, is inserted into the header's key
	 * tree with that position. The tree is flushed at the end. The same array is refilled for
	 * every name, and both slots of nullBlocks refer to it.
	 */
	private final static void writeCdxFile(ConcurrentFile blocks, boolean duplicateAllowed, IndexExpressionBase[] defs, String charset,
			short codePageId) throws SQLException
	{
		IndexExpressionBase headerDef = new IndexExpressionBase();
		headerDef.keyLength = 10;
		writeTagBlock(0, blocks, duplicateAllowed, headerDef, true, 1024, charset);
		CdxIndex headerEntry = new CdxIndex(new ConcurrentFile[] { blocks }, 0, 0, null, null, 0,
				charset, codePageId);
		byte[] nullBlock = new byte[headerDef.keyLength];
		byte[][] nullBlocks = new byte[2][];
		nullBlocks[0] = nullBlock;
		nullBlocks[1] = nullBlock;
		for (int i = 0; i < defs.length; i++)
		{
			byte[] keyBlock = StringCodec.encode(defs[i].getName(charset), charset);
			int keyLength = (keyBlock.length > headerDef.keyLength ? headerDef.keyLength : keyBlock.length);
			for (int j = 0; j < keyLength; j++)
				nullBlock[j] = keyBlock[j];
			for (int j = keyLength; j < headerDef.keyLength; j++)
				nullBlock[j] = 0;
			final int position = 1536 * (i + 1);
			writeTagBlock(position, blocks, duplicateAllowed, defs[i], false, position + 1024,
					charset);
			headerEntry.key.insertKey(nullBlocks, position);
		}
		headerEntry.key.flush();
	}

	/**
	 * Writes one CDX tag: a 1024-byte header and a 512-byte root page passed to one write at pos.
	 * The first int is fileLength. With isHead set, fixed header-tag bytes replace the
	 * definition's flags and expression.
	 */
	private final static void writeTagBlock(final int pos, ConcurrentFile blocks,
			boolean duplicateAllowed, IndexExpressionBase def, boolean isHead, int fileLength,
			String charset) throws SQLException
	{
		byte[] nullBlock = new byte[1024];

		// isDesc is true only when the key is a DbfColumnMeta column reported as columnNullable.
		// In that case the stored key length grows by one, unless def is itself a CdxIndex.
		boolean isDesc = false;
		if (def.parsedExpression != null && def.parsedExpression instanceof ColumnReference)
			if (((ColumnReference) def.parsedExpression).getColumn() instanceof DbfColumnMeta)
			{
				DbfColumnMeta column = (DbfColumnMeta) ((ColumnReference) def.parsedExpression).getColumn();
				if ((column.getNullable() == java.sql.DatabaseMetaData.columnNullable))
					isDesc = true;
			}

		ByteCodec.writeInt(fileLength, nullBlock,
				0x0, 4);
		ByteCodec.writeInt(0, nullBlock,
				0x4, 4);
		ByteCodec.writeInt(0, nullBlock,
				0x8, 4);
		// A descending column adds one byte to the stored key length, except when def is a
		// CdxIndex.
		if (!isDesc || def instanceof CdxIndex)
			ByteCodec.writeInt(def.keyLength,
					nullBlock, 0xc, 2);
		else
			ByteCodec.writeInt(def.keyLength + (isDesc ? 1 : 0)
					, nullBlock, 0xc, 2);

		if (isHead)
		{
			nullBlock[0xe] = (byte) 0xe0;
			nullBlock[0xf] = 1;
			nullBlock[0x1f8] = 1;
			nullBlock[0x1fa] = 1;
			nullBlock[0x1fe] = 1;
		} else
		{
			// Flag byte 0xe holds 0x20 always, plus 0x40 when pos is not 0, 1 for duplicates or
			// kind 2, 4 for kind 3, 2 for isDesc and 8 for a filter. The collation name is written
			// only when some bit beyond 0x20 is set.
			nullBlock[0xe] = 0x20;
			if (pos != 0)
				nullBlock[0xe] |= 0x40;
			if (duplicateAllowed || def.kind == 2)
				nullBlock[0xe] |= 1;
			else if (def.kind == 3)
				nullBlock[0xe] |= 4;
			// descend
			if (isDesc)
				nullBlock[0xe] |= 2;
			if (def.parsedSecondExpression != null)
				nullBlock[0xe] |= 8;
			// key type
			nullBlock[0xf] = 2;
			// Kind 4 switches the key-type byte to 5 and the root page to the IndexNode5 layout.
			if (def.kind == 4)
				nullBlock[0xf] = 5;
			// collation name
			if (nullBlock[0xe] != 0x20)
			{
				ArrayOps.copyKey(
						KeyCollator.nameOf(def instanceof CdxIndex ? ((CdxIndex) def).kind : (short) 0),
						nullBlock, 0x1ee, 7);
			}
			if (def.descending[0])
				nullBlock[0x1f6] |= 1;
			// Expression
			byte[] bytes = StringCodec.encode(def.expression, charset);
			if (bytes.length > 0x1ff)
				throw ExceptionFactory.create(
						"the length of " + def.expression
								+ " expression is over 511 bytes limitation.",
						139264);
			// Stored lengths count one extra byte. Example: a 20-byte expression is recorded as 21
			// at both 0x1fe and 0x1f8 and copied to 0x200. That leaves 511 - 21 = 490 bytes for a
			// filter, copied at 0x200 + 21. With no filter, 0x1fa holds 1.
			int i = bytes.length + 1;
			ByteCodec.writeInt(i, nullBlock, 0x1fe, 2);
			ByteCodec.writeInt(i, nullBlock, 0x1f8, 2);
			ArrayOps.copyInto(bytes, nullBlock, 0x200);
			// Filter
			if (def.parsedSecondExpression != null)
			{
				bytes = StringCodec.encode(def.secondExpression, charset);
				if (bytes.length > 0x1ff - i)
					throw ExceptionFactory.create(
									"the length of "
											+ def.expression
											+ " for "
											+ def.secondExpression
											+ " expression is over 510 bytes limitation.",
									139264);
				ArrayOps.copyInto(bytes, nullBlock, 0x200 + i);
				ByteCodec.writeInt(bytes.length + 1, nullBlock, 0x1fa, 2);
			} else
				ByteCodec.writeInt(1, nullBlock, 0x1fa, 2);
		}
		byte[] nullBlocks = new byte[512];
		// Tags of other kinds get a CdxIndexNode root page sized by bitLength(keyLength).
		if (def.kind == 4)
			IndexNode5.initPage(nullBlocks, 3, null, 0, -1, -1);
		else
			CdxIndexNode.initHeader(nullBlocks, 3, 0, 488, -1, -1,
					CdxIndexNode.bitLength(def.keyLength), 3);
		blocks.write(pos, nullBlock, nullBlocks);
	}

	/**
	 * Reopens the table's index and rebuilds all of its files when fileNames is null, or only the
	 * named ones. Each name is resolved next to each open file and matched by equality, and an
	 * unknown name throws before any file is touched. The lock mode is switched for the rebuild
	 * and restored in finally, then the rebuilt files are reattached. Returns the number of files
	 * rebuilt. With no index files it returns 0 for a full reindex and throws when names were
	 * given.
	 */
	protected final static int reindex(DbfFile table, String tableName, ObjectList fileNames,
			String[] extensions, short isMdx, int lockMode, int bufferSize, ConnectionSpec overriddenP)
			throws SQLException
	{
		DBFIndex index = table.openIndex(extensions, isMdx, overriddenP);
		if (index != null && index.indexFiles.length != 0)
		{
			int[] positions;
			VirtualFile[] files;
			if (fileNames == null)
			{
				positions = new int[index.indexFiles.length];
				files = new VirtualFile[positions.length];
				for (int i = 0; i < positions.length; i++)
				{
					positions[i] = i;
					files[i] = index.indexFiles[i];
				}
			} else
			{
				positions = new int[fileNames.size()];
				files = new VirtualFile[positions.length];
				for (int i = 0; i < fileNames.size(); i++)
				{
					int j;
					for (j = 0; j < index.indexFiles.length; j++)
						if (index.indexFiles[j].equals(index.indexFiles[j].resolve((String) fileNames.get(i))))
						{
							positions[i] = j;
							files[i] = index.indexFiles[j];
							break;
						}
					if (j >= index.indexFiles.length)
						throw ExceptionFactory.create("Failed to reindex " + fileNames.get(i)
								+ " because it isn't an index file of " + tableName + ".", 393216);
				}
			}
			table.switchLockMode(lockMode, 1);
			try
			{
				table.resetIndexState(1);
				index.rebuildIndexFiles(tableName, positions, bufferSize, table.getCharset(), table.codePage,
						table.extendedTypes);
				table.attachIndexFiles(files, extensions, isMdx, bufferSize, overriddenP);
			} finally
			{
				table.switchLockMode(1, lockMode);
			}
			return positions.length;
		}
		if (fileNames == null)
			return 0;
		throw ExceptionFactory.create("Failed to reindex " + tableName + " because it hasn't any index files.",
				393216);
	}

	/**
	 * Each file is truncated and its header rewritten from the class of its first entry. A named
	 * CdxIndex rewrites the whole compound file. An unnamed one rewrites only its own tag
	 * block at its stored positions.
	 */
	protected final void rebuildIndexFiles(String tableName, int[] positions, int bufferSize, String charset,
			short codePageId, boolean sortOnly) throws SQLException
	{
		for (int i = 0; i < positions.length; i++)
		{
			int k = positions[i];
			// A file that yielded no entries is left untouched.
			if (indexEntries[k].length > 0)
			{
				DbfIndex first = indexEntries[k][0];
				if (first instanceof NtxIndex)
				{
					blockStores[k].setLength(0L);
					writeNtxHeader(blockStores[k], tableName, false, first, ((NtxIndex) first).keySize, charset);
				} else if (first instanceof MdxIndex)
				{
					blockStores[k].setLength(0L);
					// The flag written at byte 24 is true when the file's base name equals
					// tableName, the same test createIndex uses for primary.
					writeCdxTags(indexFiles[k].getBaseName().equalsIgnoreCase(tableName), blockStores[k], tableName,
							false, indexEntries[k], codePageId, sortOnly, charset);
				} else if (first instanceof NdxIndex)
				{
					blockStores[k].setLength(0L);
					int kt = 0;
					int keyLength = first.keyLength;
					// NDX numeric and temporal keys are rewritten as 8-byte keys with key type 1;
					// other types keep the entry's key length and type 0.
					switch (first.countRecords())
					{
					case java.sql.Types.TINYINT:
					case java.sql.Types.BIGINT:
					case java.sql.Types.NUMERIC:
					case java.sql.Types.DECIMAL:
					case java.sql.Types.INTEGER:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.FLOAT:
					case java.sql.Types.REAL:
					case java.sql.Types.DOUBLE:
					case 1112:
						kt = 1;
						keyLength = 8;
						break;
					case java.sql.Types.DATE:
					case java.sql.Types.TIME:
					case java.sql.Types.TIMESTAMP:
						kt = 1;
						keyLength = 8;
						break;
					default:
						break;
					}
					writeNdxHeader(blockStores[k], ((NdxIndex) first).blockSize, false, first, (byte) kt, keyLength,
							charset);
				} else if (first instanceof CdxIndex)
				{
					blockStores[k].setLength(0L);
					if (first.getName(charset) != null)
						writeCdxFile(blockStores[k], false, indexEntries[k], charset, codePageId);
					else
						writeTagBlock(first.offset, blockStores[k], false, first, false, first.status,
								charset);
				} else if (first instanceof IdxIndex)
				{
					blockStores[k].setLength(0L);
					writeCdxHeader(blockStores[k], false, first, bufferSize, charset);
				}
			}
		}
	}

	/**
	 * Reads the tag definitions already in indexFile and merges defs into them by case-insensitive
	 * name. With action 3 a new name is appended and an existing name either stops the merge
	 * (ifNotExists) or throws. With action 4 a matching name is removed. The result is null when
	 * the merged count equals the count read, which callers take as "nothing to write". The
	 * temporary ConcurrentFile is always closed.
	 */
	private static IndexExpressionBase[] mergeIndexDefs(int action, boolean ifNotExists,
			DbfFile table, int indexType, VirtualFile indexFile, IndexExpressionBase[] defs,
			int driverCharacteristic, ConnectionSpec overriddenP) throws SQLException
	{
		// view the old definitions from the file
		ConcurrentFile[] blocks = new ConcurrentFile[1];
		blocks[0] = ConcurrentFile.open(indexFile, 1, driverCharacteristic, overriddenP);
		try
		{
			DbfIndex[] oldIndexes = createEntries(indexType, table, blocks, 0);
			// A null result comes from a type with no reader, and then defs are returned as given.
			if (oldIndexes == null)
				return defs;
			ObjectList olds = new ObjectList();
			for (int i=0; i<oldIndexes.length; i++)
			{
				if (oldIndexes[i] != null)
				{
					IndexExpressionBase def = new IndexExpressionBase();
					def.copyFrom(oldIndexes[i]);
					olds.add(def);
				}
			}

			// merge old and new definitions
			for (int i = 0; i < defs.length; i++)
			{
				// Example: the file holds tags A and B and defs is [C] with action 3. At j = 0, A
				// differs but j + 1 is not 2. At j = 1, B differs and j + 1 == 2, so C is
				// appended. The size becomes 3, not 2, and [A, B, C] is returned.
				for (int j = 0; j < olds.size(); j++)
				{
					final IndexExpressionBase def = (IndexExpressionBase) olds.get(j);
					if (defs[i].getName(overriddenP.charset)
							.equalsIgnoreCase(
									def.getName(overriddenP.charset)))
					{
						if (action == 3)
						{
							if (ifNotExists)
								break;
							throw ExceptionFactory.create(
											"Failed to add index "
													+ defs[i].getName(overriddenP.charset)
													+ " into "
													+ indexFile
													+ " because it exists.",
											274193);
						}
						if (action == 4)
						{
							// remove
							olds.remove(j);
							break;
						}
					} else if (action == 3 && j + 1 == olds.size())
					{
						olds.add(defs[i]);
						break;
					}
				}
			}
			if (olds.size() != oldIndexes.length)
			{
				defs = new IndexExpressionBase[olds.size()];
				olds.copyInto((Object[]) defs);
				return defs;
			} else
				return null;
		} finally
		{
			blocks[0].close();
			blocks[0] = null;
		}
	}

	/**
	 * Decides the target file name and format, merges into or refuses an existing file, and
	 * computes key lengths. It then writes an empty file of the chosen format, registers it or
	 * marks the production index, and attaches it to the table. Returns 1 plus whatever
	 * registerIndexFiles adds, or 0 when an existing file makes the call a no-op.
	 */
	protected final static int createIndex(boolean ifNotExist, DbfFile table,
			String tableName, boolean globalUnique, int indexType, String primaryKey, String[] extensions,
			short isMdx, String destFilename, boolean alwaysNew, IndexExpressionBase[] defs,
			int bufferSize, ConnectionSpec overriddenP) throws SQLException
	{

		// Leaving this block early keeps destFilename without adding an extension. This is
		// required for AUTO_TYPE and UNKNOWN_TYPE, which cannot index extensions.
		label: // location for named break
		{
			if (destFilename == null)
				if (defs.length == 1)
				{
					// A single definition names the file after itself. Example: "ORDNO" with
					// TYPE_NTX becomes "ORDNO.NTX" under the default extensions.
					destFilename = defs[0].getName(overriddenP.charset);
					// A name that already has a 3-character extension (at least 5 characters, with
					// '.' fourth from the end) is used as is.
					if (destFilename.length() >= 5
							&& destFilename.charAt(destFilename.length() - 4) == '.')
						break label;
					switch (indexType)
					{
					case TYPE_CDX:
					case TYPE_MDX:
					case TYPE_NTX:
					case TYPE_NDX:
					case TYPE_IDX:
						break;
					case AUTO_TYPE:
						indexType = UNKNOWN_TYPE;
						break label;
					case UNKNOWN_TYPE:
						destFilename += primaryKey;
						break label;
					default:
						// Any other type value becomes IDX. Example: "CUSTNO" with type 9 ends as
						// "CUSTNO.IDX".
						indexType = TYPE_IDX;
					}
					destFilename += ("." + extensions[indexType]);
				} else if (indexType == TYPE_MDX)
					destFilename = tableName + "." + extensions[TYPE_MDX];
				else
				{
					// Several definitions without a file name go to tableName.CDX; this branch
					// also forces the type to CDX for every type except MDX, which went to
					// tableName.MDX above.
					destFilename = tableName + "." + extensions[TYPE_CDX];
					indexType = TYPE_CDX;
				}
			else
			{
				// An explicit name with a 3-character extension lets that extension override
				// indexType when it names a known format; AUTO and UNKNOWN results keep the
				// requested type.
				int index = destFilename.lastIndexOf('.');
				if (index == destFilename.length() - 4
						&& destFilename.length() >= 5)
				{
					int type = indexOfExtension(destFilename.substring(index + 1),
							extensions);
					if (!(type == indexType || type == UNKNOWN_TYPE || type == AUTO_TYPE))
						indexType = type;
				} else
				{
					switch (indexType)
					{
					case TYPE_CDX:
					case TYPE_MDX:
					case TYPE_NTX:
					case TYPE_IDX:
						break;
					// The default case falls through into the NDX case. An unrecognized type
					// becomes IDX, and then, like NDX, turns into CDX when there are several
					// definitions. Example: "ORDERS" with NDX and 2 definitions becomes
					// "ORDERS.CDX".
					default:
						indexType = TYPE_IDX;
					case TYPE_NDX:
						if (defs.length > 1)
							indexType = TYPE_CDX;
						break;
					case AUTO_TYPE:
						indexType = UNKNOWN_TYPE;
						break label;
					case UNKNOWN_TYPE:
						destFilename += primaryKey;
						break label;
					}
					destFilename += ("." + extensions[indexType]);
				}
			}
		}

		// The file name is resolved inside the table's directory.
		VirtualFile indexFile = table.getDirectory().resolve(destFilename);
		if (indexFile.exists())
		{
			// Compound formats merge the new tags into the existing file. A null result means the
			// tag count did not change, for example when every name exists and ifNotExist is set,
			// and the call then returns 0.
			if (indexType == TYPE_CDX || indexType == TYPE_MDX)
			{
				defs = mergeIndexDefs(3, ifNotExist, table,
						indexType, indexFile, defs, bufferSize, overriddenP);
				if (defs == null)
					return 0;
			} else
			{
				if (ifNotExist)
					return 0;
				else
					throw ExceptionFactory.create(
							"Failed to create index " + indexFile
									+ " because it exists.",
							274193);
			}
		}
		// A type still unknown here is taken from the final file's extension, with NDX mapped to
		// MDX.
		if (indexType == UNKNOWN_TYPE)
		{
			indexType = indexOfExtension(indexFile.getExtension(),
					extensions);
			if (indexType == TYPE_NDX)
				indexType = TYPE_MDX;
		}
		// initialize as const and get the key length
		int decimals = 0;
		// Definitions without a key length are initialized and bound with no session. Fixed widths
		// come from getKeyLength and character keys from the expression length. NTX numeric keys
		// take their length and decimals from KeyPrecision, so when several such definitions exist
		// the last one sets decimals.
		for (int i = 0; i < defs.length; i++)
		{
			if (defs[i].keyLength == 0)
			{
				defs[i].initialize();
				ExpressionBinder.bind(null, table, destFilename,
						null, null,
						defs[i].parsedExpression,
						defs[i].parsedSecondExpression);
				int dataType = Expressions.getDataType(defs[i].parsedExpression);
				defs[i].keyLength = getKeyLength(dataType,
						indexType);
				if (indexType == TYPE_NTX && dataType == java.sql.Types.NUMERIC)
				{
					KeyPrecision keyStepPartHolder = KeyPrecision.resolve(
							defs[i].parsedExpression,
							overriddenP.charset);
					defs[i].keyLength = keyStepPartHolder.getLength();
					decimals = keyStepPartHolder.getScale();
				}
				if (defs[i].keyLength == 0)
					defs[i].keyLength = Expressions.getLength(
							defs[i].parsedExpression, 1);
			}
			// Keys over 100 bytes are accepted only for CDX, and only up to 240 bytes.
			if (defs[i].keyLength > 100)
			{
				if (indexType != TYPE_CDX)
					throw ExceptionFactory.create(
									"Failed to create index "
											+ indexFile
											+ " because the length of "
											+ defs[i].parsedExpression
											+ " expression is "
											+ defs[i].keyLength
											+ " and beyond 100 bytes limitation.",
									139264);
				if (defs[i].keyLength > 240)
					throw ExceptionFactory.create(
									"Failed to create index "
											+ indexFile
											+ " because the length of "
											+ defs[i].parsedExpression
											+ " expression is "
											+ defs[i].keyLength
											+ " and beyond 240 bytes limitation.",
									139264);
			}
		}
		// Cached state for the path is invalidated before the file is reopened and truncated to
		// zero length below.
		ConcurrentFile.invalidate(indexFile, null, bufferSize, overriddenP);
		ConcurrentFile newIndexFile = ConcurrentFile.open(indexFile, 1, bufferSize, overriddenP);
		boolean primary;
		try
		{
		newIndexFile.setLength(0L);
		// primary is true only for a CDX or MDX file whose base name equals the table name. It
		// sets the MDX header flag, and after writing it decides between marking the production
		// index and registering the file.
		primary = indexType == TYPE_CDX || indexType == TYPE_MDX;
		if (primary)
			if (!indexFile.getBaseName().equalsIgnoreCase(tableName))
				primary = false;
		// The writer follows the type: NTX, MDX and NDX use their own headers. A type other than
		// CDX with at most one definition gets the IDX header when globalUnique is false, and a
		// single tag block at 0 when it is true. Everything else, including CDX with one
		// definition, becomes a compound file written with the table's charset.
		if (indexType == TYPE_NTX)
			writeNtxHeader(newIndexFile, tableName, alwaysNew, defs[0],
					decimals,
					overriddenP.charset);
		else if (indexType == TYPE_MDX)
			writeCdxTags(primary, newIndexFile, tableName, alwaysNew, defs,
					table.codePage, table.extendedTypes,
					overriddenP.charset);
		else if (indexType == TYPE_NDX)
		{
			// The NDX header uses 512-byte pages. Numeric and temporal keys become 8-byte keys of
			// type 1, character keys keep the computed length, and other types default to 10.
			int pageLength = 512;
			int dt = Expressions.getDataType(defs[0].parsedExpression);
			int keyLength = 10;
			byte kt = 0;
			switch (dt)
			{
			case java.sql.Types.TINYINT:
			case java.sql.Types.BIGINT:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.DOUBLE:
			case 1112:
				kt = 1;
				keyLength = 8;
				break;
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				keyLength = defs[0].keyLength;
				break;
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				kt = 1;
				keyLength = 8;
				break;
			default:
				break;
			}
			writeNdxHeader(newIndexFile, pageLength, alwaysNew, defs[0], kt,
					keyLength, overriddenP.charset);
		}
		else if (indexType != TYPE_CDX && defs.length <= 1)
		{
			// single IDX
			if (indexType != TYPE_CDX && !globalUnique)
				writeCdxHeader(newIndexFile, alwaysNew, defs[0], bufferSize,
						overriddenP.charset);
			else
				writeTagBlock(0, newIndexFile, alwaysNew, defs[0],
						false, 1024, overriddenP.charset);
		}
		else
			// CDX
			writeCdxFile(newIndexFile, alwaysNew, defs, table.getCharset(),
					table.codePage);
		} finally
		{
			// The new file is closed whatever happened, before registration and attachment run.
			newIndexFile.close();
		}
		int count = 1;
		if (primary)
		{
			table.setProductionIndex(true);
		} else
		{
			ObjectList messages = new ObjectList(10);
			messages.add(indexFile);
			// Files other than the production file are registered with the directory's companion
			// file, and the returned count is added to the result.
			count += BaseIndex.registerIndexFiles(messages, DBFIndex
					.findMemoFile(table.getDirectory()), bufferSize, null);
		}
		VirtualFile[] newIndexFiles = new VirtualFile[1];
		newIndexFiles[0] = indexFile;
		try
		{
			// If attachment fails, the error is wrapped in a message that names the file, with the
			// original chained as the next exception; the written file is not deleted here.
			table.attachIndexFiles(newIndexFiles, extensions, isMdx, bufferSize, overriddenP);
			return count;
		} catch (SQLException e)
		{
			SQLException exception = ExceptionFactory.create(
					"Failed to create index "
							+ indexFile + " because "
							+ e.getMessage(), 393216);
			exception.setNextException(e);
			throw exception;
		}
	}

	/**
	 * Deletes index files and returns how many were deleted. With no name and no columns, every
	 * index file of the table is collected and deleted. A single column names column.IDX, and
	 * several columns name tableName.CDX. A given name without a 3-character extension gets .CDX
	 * for several columns and .IDX otherwise; these suffixes are literals, not taken from
	 * extensions.
	 */
	protected final static int dropIndex(boolean ifExists, DbfFile table,
			String tableName, String primaryKey, ObjectList columnNames,
			String[] extensions, short isMdx, int bufferSize, ConnectionSpec overriddenP)
			throws SQLException
	{
		VirtualFile indexFile;
		String destFilename = primaryKey;
		ObjectList list = new ObjectList(5);
		if (destFilename == null)
			if (columnNames == null)
				DbfIndexTable.collectIndexFiles(list, table, extensions, isMdx, bufferSize, overriddenP, true);
			else if (columnNames.size() == 1)
				destFilename = (String) columnNames.get(0) + ".IDX";
			else
				destFilename = tableName + ".CDX";
		else if (destFilename.length() < 5
				|| destFilename.charAt(destFilename.length() - 4) != '.')
			if (columnNames != null && columnNames.size() != 1)
				destFilename += ".CDX";
			else
				destFilename += ".IDX";
		if (destFilename != null)
		{
			indexFile = table.getDirectory().resolve(destFilename);
			// A named file that doesn't exist gives 0 under ifExists and throws otherwise.
			if (!indexFile.exists())
			{
				if (ifExists)
					return 0;
				else
					throw ExceptionFactory.create("Failed to drop index from " + indexFile
							+ " because it doesn't exist.",
							393216);
			}
			// A column list combined with an explicit name, or with more than one column, throws
			// before anything is deleted, because single tags can't be removed from a compound
			// file.
			if (columnNames != null
					&& (primaryKey != null || columnNames.size() != 1))
				throw ExceptionFactory.create(
								"Now DBF can't remove one index name from a compound index file",
								393216);
			list.add(indexFile);
			// A named file is unregistered from the companion file before it is deleted; the
			// collect-all path deletes without unregistering.
			BaseIndex.unregisterIndexFile(DBFIndex.findMemoFile(table.getDirectory()),
					indexFile, bufferSize, overriddenP.charset);
		}
		for (int i = 0; i < list.size(); i++)
			((VirtualFile) list.get(i)).delete();
		// The production flag is cleared once tableName.cdx is no longer a regular file in the
		// directory.
		if (table.hasProductionIndex()
				&& !table.getDirectory()
						.resolveWithExtension(tableName, "cdx").isFile())
		{
			table.setProductionIndex(false);
		}
		return list.size();
	}

	/**
	 * Takes one lock per distinct ConcurrentFile. Tags that share a file (several tags of one compound
	 * file) leave their slot null and reuse the lock of the first tag on that file. Only non-null
	 * slots are compared, so each tag is matched against the owning tag. If a lock fails, every
	 * lock taken so far is released before rethrowing.
	 */
	private LockToken[] openIndexLocks(ObjectList indexes, int lockType) throws SQLException
	{
		LockToken[] locks = new LockToken[indexes.size()];
		for (int i = 0; i < indexes.size(); i++)
		{
			ConcurrentFile indexFile = ((DbfIndex) indexes.get(i)).getFile();
			int j = 0;
			for (; j < i; j++)
				if (locks[j] != null)
					if (indexFile == ((DbfIndex) indexes.get(j)).getFile())
						break;
			if (j == i)
				try
				{
					locks[i] = ((DbfIndex) indexes.get(i)).lockIndex(bufferSize, false, lockType);
				} catch (SQLException e)
				{
					LockToken.releaseAll(locks);
					throw e;
				}
		}

		return locks;
	}

	protected void removeKeys(int recordNumber, byte[] buffer, int offset,
			int length, int lockLevel, String charset) throws SQLException
	{
		removeFromIndexes(entryList, recordNumber, buffer, offset, length, lockLevel,
				charset);
	}

	/**
	 * Locks each distinct file, then calls removeEntry for each entry in order. If entry i fails,
	 * insertEntry is called for entries 0..i-1 to put them back. Each failure of that undo is
	 * appended to the end of the original exception's chain, and the original is rethrown. The
	 * locks are released in every case.
	 */
	private synchronized void removeFromIndexes(ObjectList list, int recordNumber,
			byte[] buffer, int offset, int length, int lockLevel, String charset)
			throws SQLException
	{
		LockToken[] locks = openIndexLocks(list, lockLevel);
		int i = 0;
		try
		{
			for (i = 0; i < list.size(); i++)
				removeEntry((DbfIndex) list.get(i),
						recordNumber, buffer, offset, length, charset);
		} catch (SQLException e)
		{
			/* re-generate the index */
			SQLException first = e;
			for (int j = 0; j < i; j++)
				try
				{
					insertEntry((DbfIndex) list.get(j), recordNumber, buffer,
							offset, length, charset);
				} catch (SQLException exception)
				{
					first.setNextException(exception);
					first = exception;
				}
			throw e;
		} finally
		{
			LockToken.releaseAll(locks);
		}
	}

	protected void insertKeys(int recordNumber, byte[] buffer, int offset,
			int length, int lockLevel, String charset) throws SQLException
	{
		insertIntoIndexes(entryList, recordNumber, buffer, offset, length, lockLevel,
				charset);
	}

	/**
	 * Mirrors removeFromIndexes: it calls insertEntry for each entry, and on failure calls
	 * removeEntry on the entries already processed. Exception chaining and lock release work the
	 * same way.
	 */
	private synchronized void insertIntoIndexes(ObjectList list, int recordNumber,
			byte[] buffer, int offset, int length, int lockLevel, String charset)
			throws SQLException
	{
		LockToken[] locks = openIndexLocks(list, lockLevel);
		int i = 0;
		try
		{
			for (; i < list.size(); i++)
				insertEntry((DbfIndex) list.get(i),
						recordNumber, buffer, offset, length, charset);
		} catch (SQLException e)
		{
			/* re-generate the index */
			SQLException first = e;
			for (int j = 0; j < i; j++)
				try
				{
					removeEntry((DbfIndex) list.get(j), recordNumber, buffer,
							offset, length, charset);
				} catch (SQLException exception)
				{
					first.setNextException(exception);
					first = exception;
				}
			throw e;
		} finally
		{
			LockToken.releaseAll(locks);
		}

	}

	/**
	 * Loads the record image into the shared indexSession and evaluates the filter and key while
	 * holding its monitor, so another caller can't replace the loaded row between load and
	 * evaluation. A row the filter rejects returns false without touching the entry. Otherwise the
	 * key goes to entry.filterMatches after the monitor is released.
	 */
	protected boolean insertEntry(DbfIndex entry, int recordNumber,
			byte[] buffer, int offset, int length, String charset) throws SQLException
	{
		Object pickedObject = entry.parsedSecondExpression;
		Object key;
		synchronized (this.indexSession)
		{
			this.indexSession.load(recordNumber, buffer, offset, length);
			if (pickedObject != null
					&& !Expressions.isTrue(pickedObject,
							1, charset))
				return false;
			key = Expressions.evaluate(entry.parsedExpression,
					1, charset);
		}
		return entry.filterMatches(key, recordNumber, charset);
	}

	/**
	 * Evaluates the row the same way as insertEntry, but passes the key to entry.addIndexEntry.
	 */
	private boolean removeEntry(DbfIndex entry, int recordNumber,
			byte[] buffer, int offset, int length, String charset) throws SQLException
	{
		Object key;
		Object pickedObject = entry.parsedSecondExpression;
		synchronized (this.indexSession)
		{
			this.indexSession.load(recordNumber, buffer, offset, length);
			if (pickedObject != null
					&& !Expressions.isTrue(pickedObject,
							1, charset))
				return false;
			key = Expressions.evaluate(entry.parsedExpression,
					1, charset);
		}
		return entry.addIndexEntry(key, recordNumber, charset);
	}

	protected void updateKeys(int recordNumber, byte[] oldBuffer, int oldOffset,
			int oldLength, byte[] newBuffer, int newOffset, int newLength, int lockLevel,
			String charset) throws SQLException
	{
		updateIndexes(entryList, recordNumber, oldBuffer, oldOffset, oldLength,
				newBuffer, newOffset, newLength, lockLevel, charset);
	}

	/**
	 * Unlike the insert and remove paths, a failure here is not undone for entries already
	 * updated; the locks are still released in finally.
	 */
	protected synchronized void updateIndexes(ObjectList list, int recordNumber,
			byte[] oldBuffer, int oldOffset, int oldLength, byte[] newBuffer,
			int newOffset, int newLength, int lockLevel, String charset)
			throws SQLException
	{
		LockToken[] locks = openIndexLocks(list, lockLevel);
		try
		{
			int i = 0;
			for (; i < list.size(); i++)
				updateEntry((DbfIndex) list.get(i),
						recordNumber, oldBuffer, oldOffset, oldLength, newBuffer,
						newOffset, newLength, charset);
		} finally
		{
			LockToken.releaseAll(locks);
		}
	}

	/**
	 * Calls removeEntry with the old image, then insertEntry with the new one. A failure from
	 * either is rethrown as a "corrupted index file" error that carries the original as its next
	 * exception.
	 */
	private void updateEntry(DbfIndex entry, int recordNumber, byte[] oldBuffer,
			int oldOffset, int oldLength, byte[] newBuffer, int newOffset, int newLength,
			String charset) throws SQLException
	{
		try
		{
			// Update index
			removeEntry(entry, recordNumber, oldBuffer, oldOffset,
					oldLength, charset);
			insertEntry(entry, recordNumber, newBuffer, newOffset,
					newLength, charset);
		} catch (SQLException e1)
		{
			SQLException e = ExceptionFactory.create("Failed to update Record " + recordNumber
					+ " because of corrupted index file:"
					+ e1.getMessage(), 143360);
			e.setNextException(e1);
			throw e;
		}
	}

	/**
	 * Checks the new row against each kind-3 entry in turn; each check takes and releases its own
	 * lock.
	 */
	protected void checkDuplicateKeys(BaseStatement stmt, int recordNo,
			byte[] oldBuffer, int oldOffset, int oldLength, byte[] newBuffer,
			int newOffset, int newLength, int lockMode, int description, String charset)
			throws SQLException
	{
		for (int i = 0; i < uniqueEntries.size(); i++)
			checkDuplicateKey(stmt, (DbfIndex) uniqueEntries.get(i),
					recordNo, oldBuffer, oldOffset, oldLength, newBuffer,
					newOffset, newLength, lockMode, description, charset);

	}

	/**
	 * Evaluates the new key and returns early when the filter excludes the new row. It also
	 * returns when an old image passes the filter and has an equal key, since the key is
	 * unchanged. Otherwise it searches the entry's tree: CdxIndex uses lookupRecord with all key
	 * forms, and other entries use findFirstMatch with the first form. A ResolvingStatement may
	 * replace the record number found. A result of 0 or recordNo passes, and any other number
	 * throws. The lock is released in finally, including on the early returns.
	 */
	private void checkDuplicateKey(BaseStatement stmt, DbfIndex entry, int recordNo,
			byte[] oldBuffer, int oldOffset, int oldLength, byte[] newBuffer,
			int newOffset, int newLength, int lockMode, int description, String charset)
			throws SQLException
	{
		LockToken lockFile = entry.lockIndex(
				bufferSize, false, lockMode);
		try
		{
			Object key;
			synchronized (indexSession)
			{
				indexSession.load(recordNo, newBuffer, newOffset, newLength);
				if (entry.parsedSecondExpression != null
						&& !Expressions.isTrue(entry.parsedSecondExpression, description, charset))
					return;
				key = Expressions.evaluate(entry.parsedExpression,
						description, charset);
			}
			if (oldBuffer != null) {
				// The session is reloaded with the old image in a second synchronized block, so
				// another thread may have used it in between; only the key computed above carries
				// over.
				synchronized (indexSession) {
					indexSession.load(recordNo, oldBuffer, oldOffset, oldLength);
					if ((entry.parsedSecondExpression == null || Expressions.isTrue(entry.parsedSecondExpression,
							description, charset))
							&& Coerce.valuesEqual(key, Expressions
							.evaluate(entry.parsedExpression,
									description, charset), false))
						// just update this record
						return;
				}
			}
			byte[][] keys = entry.computeIndexKeys(entry.keyLength, key, charset);
			int usedRecordNumber;
			if (entry instanceof CdxIndex)
				usedRecordNumber = ((CdxIndexNode) entry.fetchRow()).lookupRecord(keys);
			else
				usedRecordNumber = ((IndexNode3) entry.fetchRow()).findFirstMatch(keys[0]);
			if (stmt instanceof ResolvingStatement)
				usedRecordNumber = ((ResolvingStatement) stmt).resolveConflict(usedRecordNumber,
						keys[0], key, this.indexSession, entry, description, charset);
			if (usedRecordNumber != 0 && usedRecordNumber != recordNo)
				throw ExceptionFactory.create(
						"Failed to insert a duplicate key for conflict with record "
								+ usedRecordNumber, 143360);
		} finally
		{
			LockToken.release(lockFile);
		}
	}
}
