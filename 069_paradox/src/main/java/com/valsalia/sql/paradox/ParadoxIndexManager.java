package com.valsalia.sql.paradox;

import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.TransactionContext;
import com.valsalia.expression.BooleanValues;
import com.valsalia.expression.ColumnExpression;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectCollection;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.IndexDefinition;

import java.sql.SQLException;

public class ParadoxIndexManager
{

	/**
	 * There are 31 suffixes. Indices 0 to 14 are the single-column names 01 to 0F, and 15 to 30
	 * are the multi-column names G0 to GF. The threshold of 15 in setSecondaryFileType and
	 * createSecondaryFiles depends on this split.
	 */
	private static final String[] secondaryFileSuffixes = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E",
			"0F", "G0", "G1", "G2", "G3", "G4", "G5", "G6", "G7", "G8", "G9", "GA", "GB", "GC", "GD", "GE",
			"GF"};

	public ParadoxIndexManager()
	{
	}

	/**
	 * Build descriptions of an arbitrary table's indices.
	 */
	protected static ObjectList buildIndexInfo(ParadoxIndex primarykey,
										   ParadoxIndex[] secondaryKeys,
										   int infoType,
										   boolean comparingInfo,
										   String encoding)
			throws SQLException
	{
		ObjectList result = new ObjectList();
		if (primarykey != null)
			addIndexInfoRows(result, primarykey, infoType, comparingInfo, encoding);
		if (secondaryKeys != null)
		{
			for (int i = 0; i < secondaryKeys.length; i++)
			{
				addIndexInfoRows(result, secondaryKeys[i], infoType, comparingInfo, encoding);
			}
		}
		return result;
	}

	/**
	 * Add rows describing one particular index.
	 */
	private static final void addIndexInfoRows(ObjectList columns, ParadoxIndex idx, int infoType, boolean comparingInfo, String encoding)
			throws SQLException
	{
		// When comparing, only indexes of type 2 or 3 are described.
		if (comparingInfo && (idx.indexType != 2 && idx.indexType != 3))
			return;

		Object[] row;
		switch (infoType)
		{
			case 3:
				if (idx.indexType == 3)
					return;// PRIMARY  KEY
				row = new Object[13];
				// Primary keys have already returned, so this is false only for index type 2.
				row[3] = BooleanValues.valueOf(idx.indexType != 2 && idx.indexType != 3);
				row[4] = idx.file.toString();
				if (idx.header.auxData == null)
					row[5] = "SECONDARYKEY";
				else
					row[5] = StringCodec.decode(idx.header.auxData, encoding);
				row[6] = new Short((short) 3);
				row[7] = new Short((short) 1);
				String[] names = idx.getFieldNames(encoding);
				row[9] = idx.header.descending ? "D" : "A";
				row[12] = null;
				// Each column of the index gets its own row, differing in the column name and position.
				for (int i = 0; i < names.length; i++)
				{
					row[7] = new Short((short) (i + 1));
					row[8] = names[i];
					columns.add((Object) row);
					// The row was just added, so it is copied before the next column overwrites
					// it. The last row needs no copy.
					if (i < names.length - 1)
						row = ArrayUtil.copy(row);
				}
				break;
			case 4:
				if (idx.indexType != 3)
					return;
				row = new Object[6];
				names = idx.getFieldNames(encoding);
				if (idx.header.auxData == null)
					row[5] = "PRIMARYKEY";
				else
					row[5] = StringCodec.decode(idx.header.auxData, encoding);
				for (int i = 0; i < names.length; i++)
				{
					row[3] = names[i];
					// Key sequence numbers start at 1.
					row[4] = new Short((short) (i + 1));
					columns.add((Object) row);
					if (i < names.length - 1)
						row = ArrayUtil.copy(row);
				}
				break;
			default:
				// Any info type other than 3 or 4 is rejected.
				throw SQLState.SQLException("Internal Error in getIndexInfo: " + infoType, 393216);
		}
	}

	/**
	 * Opens the secondary index files of the specified data file.
	 * Null if not any index file.
	 */
	protected static final ParadoxIndex[] loadIndexes(ParadoxIndex dataKey,
														  int commitLockType,
														  int transIndex,
														  TransactionContext inCache)
			throws SQLException
	{
		ObjectCollection indexFiles = new ObjectList(3);
		collectIndexFiles(indexFiles, dataKey, false, false, transIndex, inCache);
		// If no complete X/Y pair exists, this returns null rather than an empty array.
		if (indexFiles.size() == 0)
			return null;
		StorageFile[][] indexPairs = new StorageFile[indexFiles.size()][];
		indexFiles.toArray(indexPairs);
		ParadoxIndex[] result = new ParadoxIndex[indexPairs.length];
		for (int i = 0; i < indexPairs.length; i++)
		{
			result[i] = loadIndexPair(indexPairs[i], dataKey, commitLockType, transIndex, inCache);
		}
		return result;
	}

	protected static ParadoxIndex loadIndexPair(StorageFile[] pair,
													ParadoxIndex dataAccessor,
													int commitLockType,
													int transIndex,
													TransactionContext inCache)
			throws SQLException

	{
		// The Y file is opened against the X index, so the X index must be opened first. The X
		// index is what gets returned.
		ParadoxIndex index = new ParadoxIndex(pair[0]);
		index.open(dataAccessor, commitLockType, transIndex, inCache);
		ParadoxIndex indexIndex = new ParadoxIndex(pair[1]);
		indexIndex.open(index, commitLockType, transIndex, inCache);
		return index;
	}

	/**
	 * For suffix indices below 15, X files get type 5 and Y files type 4. For higher indices, X
	 * files get type 8 and Y files type 7.
	 */
	private static void setSecondaryFileType(StorageFile file, int index, boolean isDex)
	{
		int type;
		if (isDex)
		{
			if (index < 15)
				type = 4;
			else
				type = 7;
		}
		else if (index < 15)
			type = 5;

		else
			type = 8;
		file.setFileType(type);
	}

	/**
	 * Assign the next free pair of secondary index file names (X.. and Y..) for the specified file.
	 * Single-column indexes use the suffixes 01 to 0F, multi-column indexes G0 to GF.
	 */
	protected static final StorageFile[] createSecondaryFiles(int colCount, StorageFile rxFile, int timeout)
			throws SQLException
	{
		// One column searches suffixes 0 to 14. More than one column searches 15 through the end
		// of the table.
		int firstSufIndex = 0, lastSufIndex = 15;
		if (colCount > 1)
		{
			firstSufIndex = 15;
			lastSufIndex = secondaryFileSuffixes.length;
		}
		for (int i = firstSufIndex; i < lastSufIndex; i++)
		{
			StorageFile file = rxFile.withExtension(new StringBuffer().append('X').append(secondaryFileSuffixes[i]).toString());
			// A suffix is free only when neither its X nor its Y file exists. If either one
			// exists, the next suffix is tried.
			if (!file.exists())
			{
				StorageFile file1 = rxFile.withExtension(new StringBuffer().append('Y').append(secondaryFileSuffixes[i]).toString());
				if (!file1.exists())
				{
					setSecondaryFileType(file, i, false);
					setSecondaryFileType(file1, i, true);
					return new StorageFile[]{file, file1};
				}
			}
		}
		// no available file names
		throw SQLState.SQLException(new StringBuffer().append("Failed to create secondary file for ").append(rxFile).append(" because failed to assign a secondary file name.").toString(), 213252);
	}

	/**
	 * Returns the primary key file, creating it from the .DB header if it is missing.
	 * Returns null if the table has no key fields.
	 */
	protected static final StorageFile openPrimaryKeyFile(ParadoxIndex dataAccessor, int transIndex, TransactionContext inCache)
			throws SQLException
	{
		StorageFile file = dataAccessor.file.withExtension("PX");
		file.setFileType(1);
		if (!file.isFile())
		{
			// With no key fields there is no PX. The file type changes only in memory here.
			if (dataAccessor.header.keyFieldCount == 0)
			{
				// have to convert to none PK file!
				dataAccessor.header.fileType = 2;
				return null;
			}
			// Create a PX file from .DB file's schema
			ObjectList fields = new ObjectList(dataAccessor.header.keyFieldCount);
			// The key fields are always the first keyFieldCount columns of the .DB file.
			fields.insertRange(0, dataAccessor.header.columns, 0, dataAccessor.header.keyFieldCount);
			createPrimaryKeyFile(false, file, fields, dataAccessor.header, 0, transIndex, inCache);
		}
		return file;
	}

	/**
	 * Collect the index files of a .DB file: the primary key file and the secondary X/Y file pairs.
	 * @param files container of the collected files
	 * @param dataKey data accessor of the specified .DB file
	 * @param createIfNone whether to include the PX file, creating it from the .DB file if it is not present.
	 * @param flatten whether to add the files one by one instead of as one array per group.
	 */
	protected static final void collectIndexFiles(ObjectCollection files, ParadoxIndex dataKey,
														  boolean createIfNone, boolean flatten, int timeout, TransactionContext inCache)
			throws SQLException
	{
		if (dataKey.header.fileType == 0 && createIfNone)
		{
			StorageFile file = openPrimaryKeyFile(dataKey, timeout, inCache);
			// When no PX exists and the table has no key fields, this returns before any secondary
			// pair is collected.
			if (file == null)
				return;
			if (flatten)
			{
				files.add(file);
			}
			else
			{
				// Without flatten, every group is an array, so the PX becomes a one-element array.
				files.add((Object) new StorageFile[]{file});
			}
		}
		for (int i = 0; i < secondaryFileSuffixes.length; i++)
		{
			StorageFile file = dataKey.file.withExtension(new StringBuffer().append('X').append(secondaryFileSuffixes[i]).toString());
			if (file.exists())
			{
				StorageFile indexFile = dataKey.file.withExtension(new StringBuffer().append('Y').append(secondaryFileSuffixes[i]).toString());
				// A pair is collected only when both X and Y exist, so a lone X file is ignored.
				if (indexFile.exists())
				{
					// Set correct file type.
					setSecondaryFileType(file, i, false);
					setSecondaryFileType(indexFile, i, true);
					if (flatten)
					{
						files.add(file);
						files.add(indexFile);
					}
					else
					{
						files.add((Object) new StorageFile[]{file, indexFile});
					}
				}
			}
		}
	}

	/**
	 * Create the index files described by the given index definitions for the table.
	 * @return the number of created index files, 0 if no file.
	 */
	protected static final int createIndex(boolean overwrite, ParadoxTable table, String logName,
													String name, boolean unique, IndexDefinition[] exp, int timeout, int transIndex, TransactionContext inCache,
													String encoding)
			throws SQLException
	{
		ObjectList primaryFields = new ObjectList(exp.length);
		ObjectList secondaryFieldGroups = new ObjectList(exp.length);
		ObjectList secondaryHeadPageImages = new ObjectList(exp.length);
		com.valsalia.sql.common.MetaDataLookup mt = new com.valsalia.sql.common.MetaDataLookup(table.getMetaData());
		for (int k = 0; k < exp.length; k++)
		{
			Object[] expList;
			if (exp[k].expression instanceof Object[])
				expList = (Object[]) exp[k].expression;
			else
				expList = new Object[]{exp[k].expression};
			for (int i = 0; i < expList.length; i++)
			{
				if (!(expList[i] instanceof ColumnExpression))
				{
					throw SQLState.SQLException("An invalid index expression " + exp[k].expression + ", " + "since Paradox doesn't support complicated expression!", 270337);
				}
				ColumnExpression e = (ColumnExpression) expList[i];
				ParadoxField sf = ParadoxTable.lookupField(e, table, mt);
				if (sf == null)
					throw SQLState.SQLException(new StringBuffer().append("An invalid index expression ").append(exp[k].expression).append(", " + "since failed to find column ").append(e.getColumnName()).append(" !").toString(), 213249);
				if (ParadoxTypes.isLobType(sf.dataType))
				{
					throw SQLState.SQLException("Failed to create index because " + sf.getName() + " is a log column.", 139264);
				}
				if (exp[k].type == 3)
				{
					// Primary key
					if (!primaryFields.contains(sf))
					{
						// Paradox requires primary key columns to be the table's leading columns
						// in table order, so the n-th distinct key field must sit at position n.
						// Keys on positions 0 and 1 pass, but a key on position 1 alone fails.
						// Repeated fields are skipped.
						if (primaryFields.size() != sf.position)
						{
							throw SQLState.SQLException("Failed to create index because Paradox has strict limitatio for PRIMARY KEY column.", 139264);
						}
						primaryFields.add(sf);
					}

				}
				else
				{
					// The table's field is copied so that setting uniqueness and the source column
					// leaves the table's field unchanged.
					ParadoxField field = new ParadoxField(sf);
					if (unique || exp[k].type == 2)
					{
						field.setUnique(true);
					}
					// A new group starts at each definition's first column, and later columns join
					// the last group. Head page images stay aligned one-to-one with the groups.
					if (i == 0)
					{
						secondaryFieldGroups.add((Object) new ObjectList(expList.length));
						secondaryHeadPageImages.add(StringCodec.encode(exp[k].getName(encoding), encoding));
					}
					ObjectList list = (ObjectList) secondaryFieldGroups.get(secondaryFieldGroups.size() - 1);
					// The source column number is the field's position plus one.
					field.sourceColumnNumber = field.position + 1;
					list.add(field);
				}
			}
		}
		ParadoxHeader tableHeader = table.getHeader();
		int oldKeyFieldSize, oldFileType;
		oldKeyFieldSize = tableHeader.keyFieldCount;
		oldFileType = tableHeader.fileType;
		ObjectList files = createIndexFiles(overwrite, table.getDataFile().file,
				tableHeader, primaryFields, secondaryFieldGroups, secondaryHeadPageImages, timeout, transIndex, inCache);
		// The .DB header is rewritten only if createIndexFiles changed the key count or the file
		// type.
		if (oldKeyFieldSize != tableHeader.keyFieldCount || oldFileType != tableHeader.fileType)
		{
			// changed!
			table.getDataFile().writeHeader();
		}
		StorageFile[][] indexFiles = new StorageFile[files.size()][];
		if (indexFiles.length > 0)
		{
			files.toArray(indexFiles);
			table.rebuildIndexes(indexFiles, transIndex, inCache);
		}
		// This counts files, not indexes. A new PX plus one X/Y pair gives 3.
		return ArrayUtil.totalLength(indexFiles);
	}

	/**
	 * Create index files (one primary and several secondary index files) for specified table.
	 * @param dataKey represents .DB file
	 * @param header header of the .DB file; its key field count and file type are updated in memory.
	 * @return list of the file groups of newly created index files.
	 */
	protected static final ObjectList createIndexFiles(boolean overwrite,
													   StorageFile dataKey, ParadoxHeader header, ObjectList primaryKeyFields, ObjectList indexFieldGroups, ObjectList secondaryIndexHeadPageImages, int timeout, int transIndex, TransactionContext inCache)
			throws SQLException
	{
		ObjectList indexFiles = new ObjectList(10);
		// primary First
		if (primaryKeyFields != null && primaryKeyFields.size() > 0)
		{
			StorageFile file = dataKey.withExtension("PX");
			file.setFileType(1);// primary Key
			if (createPrimaryKeyFile(overwrite, file, primaryKeyFields, header, timeout, transIndex, inCache) > 0)
			{
				// The key count is updated only when a new PX was written. If overwrite finds an
				// existing PX, it is neither counted nor returned.
				header.keyFieldCount = primaryKeyFields.size();
				indexFiles.add((Object) new StorageFile[]{file});
			}
		}
		// Secondary index files
		if (indexFieldGroups != null && indexFieldGroups.size() > 0)
		{
			byte[] secondaryHeadPageImage = null;
			for (int i = 0; i < indexFieldGroups.size(); i++)
			{
				ObjectList fields = (ObjectList) indexFieldGroups.get(i);
				int secondaryFieldCount = fields.size();
				if (secondaryFieldCount > 0)
				{
					// Only primary key fields passed in this same call count, so a secondary index
					// needs its primary key defined alongside it.
					if (primaryKeyFields == null || primaryKeyFields.size() == 0)
					{
						throw SQLState.SQLException("Failed to create secondary index  because Paradox requires PRIMARY KEY column as precondition.", 139264);
					}
					// append the primary key fields after the secondary key fields
					for (int c = 0; c < primaryKeyFields.size(); c++)
					{
						Object newPkFld = primaryKeyFields.get(c);
						if (newPkFld instanceof ParadoxField)
						{
							// Copies are appended after the secondary fields with no source
							// column. With 2 secondary fields and 1 key field, the key copy gets
							// position 2.
							newPkFld = new ParadoxField((ParadoxField) newPkFld);
							((ParadoxField) newPkFld).position = secondaryFieldCount + c;
							((ParadoxField) newPkFld).sourceColumnNumber = 0;
						}
						fields.add(newPkFld);
					}
					if (secondaryIndexHeadPageImages != null)
						secondaryHeadPageImage = (byte[]) secondaryIndexHeadPageImages.get(i);
					// Every secondary index ends with a 2-byte column of type 5. Its name depends
					// on whether the file version is at most 9.
					fields.add(new ColumnInfo(header.fileVersion <= 9 ? "Hint" : "Blk Num", 5, 2, 0, null));
					indexFiles.add((Object) createSecondaryIndexFile(dataKey, fields, secondaryFieldCount, secondaryHeadPageImage, header, timeout, transIndex, inCache));
				}
			}
		}
		// A table of type 2, which has no key, becomes type 0 once any index file was created.
		if (indexFiles.size() > 0 && header.fileType == 2)
		{
			header.fileType = 0;
		}
		return indexFiles;
	}

	/**
	 * Create empty PX file for specified table structure.
	 * @param overwrite if true, an existing file is left as it is and 0 is returned instead of failing.
	 * @param file target index file.
	 * @param fields list in PrimaryKey.
	 * @param header header of the .db file
	 * @return 1 if the file was created, 0 if it already existed
	 */
	private static final int createPrimaryKeyFile(boolean overwrite, StorageFile file, ObjectList fields, ParadoxHeader header, int transIndex, int timeout, TransactionContext inCache)
			throws SQLException
	{
		if (file.exists())
		{
			// A directory with the PX name is an error even when overwrite is set.
			if (!file.isFile())
				throw SQLState.SQLException(new StringBuffer().append("Failed to create primary key file ").append(file).append(" because there is a directory with the same name.").toString(), 213252);
			if (overwrite)
			{
				return 0;
			}
			else
				throw SQLState.SQLException(new StringBuffer().append("Failed to create primary key file ").append(file).append(" because it exists.").toString(), 274193);
		}
		ParadoxHeader pxHeader = new ParadoxHeader();
		byte pxfileType = (byte) file.getFileType();
		pxHeader.initFromSchema(fields, 0, pxfileType, header.fileVersion,
				transIndex,
				ParadoxHeader.makeTypeFlags(header, pxfileType), com.valsalia.global.FileNames.encode(file.getName(), inCache.encoding),
				null, inCache.encoding);
		// create file's header page
		com.valsalia.concurrent.PageFiles.create(file, null, timeout, inCache);
		// The file is reopened only to write the header and is closed right away.
		com.valsalia.concurrent.PageFile pageFileWithPx = com.valsalia.concurrent.PageFiles.open(file, 1, timeout, inCache);
		try
		{
			ParadoxIndex.initHeader(pageFileWithPx, pxHeader);
		}
		finally
		{
			pageFileWithPx.close();
		}
		pageFileWithPx = null;
		return 1;
	}

	/**
	 * Create 1 secondary index file pair.
	 * @param file represents .DB file the new index files belong to
	 * @param fields key fields of the secondary index; the last element is the "Hint" or "Blk Num" column.
	 * @param secondaryIndexHeadPageImage encoded head page image of the secondary index, may be null.
	 * @param header ParadoxTable's header
	 * @return the X and Y files
	 */
	private static final StorageFile[] createSecondaryIndexFile(StorageFile file, ObjectList fields,
															   int realSecondaryFieldCount, byte[] secondaryIndexHeadPageImage, ParadoxHeader header,
															   int transIndex, int timeout, TransactionContext inCache)
			throws SQLException
	{
		// The free name is chosen by the real secondary column count, not counting the appended
		// key fields and trailing column.
		StorageFile[] files = createSecondaryFiles(realSecondaryFieldCount, file, timeout);
		if (realSecondaryFieldCount == 1)
		{
			// a single-column secondary index names its key field "Sec Key"
			((ParadoxField) fields.get(0)).nameBytes = "Sec Key".getBytes();
		}
		ParadoxHeader xHeader = new ParadoxHeader();
		byte xfileType = (byte) files[0].getFileType();
		// The key count excludes the trailing "Hint" or "Blk Num" column.
		xHeader.initFromSchema(fields, fields.size() - 1, xfileType, header.fileVersion,
				transIndex,
				ParadoxHeader.makeTypeFlags(header, xfileType), com.valsalia.global.FileNames.encode(files[0].getName(), inCache.encoding),
				secondaryIndexHeadPageImage, inCache.encoding);
		com.valsalia.concurrent.PageFiles.create(files[0], null,
				timeout, inCache);
		com.valsalia.concurrent.PageFile pageFileWithX = com.valsalia.concurrent.PageFiles.open(files[0], 1, timeout, inCache);
		try
		{
			ParadoxIndex.initHeader(pageFileWithX, xHeader);
		}
		finally
		{
			pageFileWithX.close();
		}
		pageFileWithX = null;
		// The Y file is built from the X header and gets every field except the trailing column.
		ObjectList newFields = new ObjectList(fields.size() - 1);
		newFields.addRange(fields, 0, fields.size() - 1);
		createPrimaryKeyFile(false, files[1], newFields, xHeader, transIndex, timeout, inCache);
		return files;
	}

	/**
	 * Delete all index files of a table, or the index files with the specified name.
	 * @param indices not supported yet, must be null.
	 * @return number of deleted files.
	 */
	protected static final int dropIndex(boolean ignoreNoTable, ParadoxIndex dataKey,
												 String rowFileName, String indexName, ObjectCollection indices, int transIndex, TransactionContext inCache)
			throws SQLException
	{
		int lockType = inCache.lockType;
		ObjectCollection groups = new ObjectList(5);
		ObjectCollection allGroups = new ObjectList(5);
		// With createIfNone set, the PX is included as a one-element group, so dropping all
		// indexes also deletes it.
		collectIndexFiles(allGroups, dataKey, true, false, transIndex, inCache);
		if (indexName == null && indices == null)
			groups = allGroups;// delete all
		else if (indices != null)
		{
			throw SQLState.SQLException("Now Examplesoft Paradox doesn't support remove one index name from a compound index file.", 393216);
		}
		else if (indexName != null)
		{
			// delete these indices
			for (int i = 0; i < allGroups.size(); i++)
			{
				StorageFile[] indexFiles = (StorageFile[]) allGroups.get(i);
				// A group matches when its first file's name equals indexName, ignoring case.
				if (indexFiles[0].getName().equalsIgnoreCase(indexName))
				{
					groups.add((Object) indexFiles);
				}
			}
			if (groups.size() == 0)
			{
				if (ignoreNoTable)
					return 0;
				throw SQLState.SQLException(new StringBuffer().append("Failed to drop index from ").append(indexName).append(" because it doesn't exist or isn't an index file.").toString(), 393216);
			}
		}
		// real delete!
		int count = 0;
		for (int i = 0; i < groups.size(); i++)
		{
			StorageFile[] idx = (StorageFile[]) groups.get(i);
			for (int k = 0; k < idx.length; k++)
			{
				idx[k].delete();
			}
			count += idx.length;
		}
		StorageFile pxFile = dataKey.file.sibling(rowFileName, "PX");
		// Once the PX is gone, a keyed table is switched to type 2 and its header page is marked
		// modified.
		if (!pxFile.isFile())
		{
			if (dataKey.header.fileType == 0)
			{
				dataKey.header.fileType = 2;
				dataKey.pageFile.markModified(4L, 0);
			}
		}
		return count;
	}

}
