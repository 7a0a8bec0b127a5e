/*
 * Keeps a table's index files in step with its records. insertRecord, updateRecord and
 * replaceRecord lock each distinct index page file once through acquireLocks, apply a per-entry
 * change to every IndexFile in entryList, and release the locks in finally. The per-entry steps
 * share recordWriter: a row is loaded into it so that each index's filter and key expressions
 * evaluate against that row. If a change fails part way, insert and update apply the opposite step
 * to the entries already changed. createIndexFile and writeIndexHeader lay out index storage as
 * 1024-byte header pages followed by 2048-byte tree pages.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class IndexManager extends RowIndex
{
	/**
	 * The indexes touched by record changes, each an IndexFile.
	 */
	protected com.valsalia.global.ObjectList entryList = new com.valsalia.global.ObjectList(20);

	public TableCursor recordWriter = null;

	protected com.valsalia.concurrent.AbstractDataFile[] storages = null;
	public com.valsalia.concurrent.AbstractFile[] headers = null;
	/**
	 * For each storage slot, the index entries stored there; rebuildEntries reads slot s together
	 * with storages[s].
	 */
	public transient IndexFile[][] indexEntries = null;

	protected void finalize() throws SQLException
	{
		prepare();
	}

	/**
	 * Releases every open storage and clears the arrays; the other methods need them assigned
	 * again before use.
	 */
	public synchronized void prepare() throws SQLException
	{
		indexEntries = null;
		if (storages != null)
		{
			for (int i = 0; i < storages.length; i++)
			{
				if (storages[i] != null)
				{
					storages[i].release();
					storages[i] = null;
				}
			}
			storages = null;
			headers = null;
		}
	}

	/**
	 * For each listed slot, truncates its storage and rewrites it. A slot whose first entry has a
	 * name is rebuilt as a multi-index file by createIndexFile; otherwise only its single header
	 * is rewritten, at the entry's offset and with its entry count.
	 */
	public final void rebuildEntries(int[] entryRefs_, int lockMode_, String tempPath_) throws SQLException
	{
		for (int i = 0; i < entryRefs_.length; i++)
		{
			int s = entryRefs_[i];
			if (indexEntries[s].length > 0) // 有索引
			{
				storages[s].truncate(0);
				if (indexEntries[s][0] instanceof IndexFile)
				{
					storages[s].truncate(0);
					if (indexEntries[s][0].decodeName(tempPath_) != null)
					{
						createIndexFile(storages[s], false, indexEntries[s], tempPath_);
					}
					else
					{
						writeIndexHeader(
							indexEntries[s][0].offset
						, storages[s]
						, false
						, indexEntries[s][0]
						, false
						, indexEntries[s][0].entryCount
						, tempPath_);
					}
				}
			}
		}
	}

	/**
	 * Locks each storage page only once: entry i is locked only if no earlier locked entry shares
	 * its currentPage, so duplicates leave null slots. E.g. entries A and B on file F and C on G
	 * give [lock F, null, lock G]. If one lock fails, the locks already taken are released before
	 * the exception is rethrown.
	 */
	private LockHandle[] acquireLocks(com.valsalia.global.ObjectList entryList_, int lockType_) throws SQLException
	{
		LockHandle[] locks_ = new LockHandle[entryList_.size()];
		for (int i = 0; i < entryList_.size(); i++)
		{
			com.valsalia.concurrent.AbstractDataFile file = ((IndexFile) entryList_.get(i)).currentPage();
			int j = 0;
			for (; j < i && (locks_[j] == null || file != ((IndexFile) entryList_.get(j)).currentPage()); j++)
			{} // Searching the same file
			if (j == i)
			{
				try
				{
					locks_[i] = ((IndexFile) entryList_.get(i)).lockIndexFile(false, lockType_);
				}
				catch (SQLException e_)
				{
					LockHandle.releaseAll(locks_);
					throw e_;
				}
			}
		}
		return locks_;
	}

	public void insertRecord(int rowid_, byte[] data_, int h_, int openMode_, String tempPath_) throws SQLException
	{
		insertIntoEntries(rowid_, entryList, data_, h_, openMode_, tempPath_);
	}

	/**
	 * Applies updateEntry to each entry in order; if entry i fails, insertEntry is run on entries
	 * 0 to i-1 to undo them. Failures during the undo are chained after the original exception,
	 * which is the one thrown.
	 */
	private synchronized void insertIntoEntries(int rowid_, com.valsalia.global.ObjectList entryList_, byte[] data_, int h_, int openMode_, String tempPath_) throws SQLException
	{
		LockHandle[] locks_ = acquireLocks(entryList_, openMode_);
		int i = 0;
		try
		{
			for (; i < entryList_.size(); i++)
			{
				updateEntry((IndexFile) entryList_.get(i), rowid_, data_, h_, tempPath_);
			}
		}
		catch (SQLException e_)
		{ // 恢复被修改的索引
			SQLException lastEx = e_;
			for (int j = 0; j < i; j++)
			{
				try
				{
					insertEntry((IndexFile) entryList_.get(j), rowid_, data_, h_, tempPath_);
				}
				catch (SQLException e2)
				{
					lastEx.setNextException(e2);
					lastEx = e2;
				}
			}
			throw e_;
		}
		finally
		{
			LockHandle.releaseAll(locks_);
		}
	}

	public void updateRecord(int rowid_, byte[] data_, int h_, int openMode_, String tempPath_) throws SQLException
	{
		updateEntries(entryList, rowid_, data_, h_, openMode_, tempPath_);
	}

	/**
	 * Mirror of insertIntoEntries: insertEntry runs on each entry, and updateEntry runs on the
	 * entries done before a failure.
	 */
	private synchronized void updateEntries(com.valsalia.global.ObjectList entryList_, int rowid_, byte[] data_, int h_, int openMode_, String tempPath_) throws SQLException
	{
		LockHandle[] locks_ = acquireLocks(entryList_, openMode_);
		int i = 0;
		try
		{
			for (; i < entryList_.size(); i++)
			{
				insertEntry((IndexFile) entryList_.get(i), rowid_, data_, h_, tempPath_);
			}
		}
		catch (SQLException e_)
		{ // 恢复被修改的索引
			SQLException lastEx = e_;
			for (int j = 0; j < i; j++)
			{
				try
				{
					updateEntry((IndexFile) entryList_.get(j), rowid_, data_, h_, tempPath_);
				}
				catch (SQLException e2)
				{
					lastEx.setNextException(e2);
					lastEx = e2;
				}
			}
			throw e_;
		}
		finally
		{
			LockHandle.releaseAll(locks_);
		}
	}

	/**
	 * recordWriter must be set. The row is loaded and its filter and key are evaluated under
	 * recordWriter's lock, since it holds one row at a time; a false filter skips this index and
	 * returns false. The tree work then runs under the entry's lock, and writeBack flushes the
	 * tree.
	 */
	private boolean insertEntry(IndexFile entry, int rowid_, byte[] data_, int h_, String tempPath_) throws SQLException
	{
		Object key;
		Object filter = entry.indexFilter;
		synchronized (recordWriter)
		{
			recordWriter.setRow(rowid_, data_, h_);
			if (filter != null && !com.valsalia.expression.Evaluator.toBoolean(filter, 1, tempPath_))
			{ // 过滤
				return false;
			}
			key = com.valsalia.expression.Evaluator.convertValue(entry.keyData, 1, tempPath_);
		}
		boolean result;
		synchronized (entry)
		{
			result = entry.containsKeyValue(key, rowid_, tempPath_);
			entry.getTree().writeBack();
		}
		return result;
	}

	/**
	 * Same steps as insertEntry, but calls seekKey with the computed key.
	 */
	private boolean updateEntry(IndexFile entry, int rowid_, byte[] data_, int h_, String tempPath_) throws SQLException
	{
		Object key;
		Object filter = entry.indexFilter;
		synchronized (recordWriter)
		{
			recordWriter.setRow(rowid_, data_, h_);
			if (filter != null && !com.valsalia.expression.Evaluator.toBoolean(filter, 1, tempPath_))
			{ // 过滤
				return false;
			}
			key = com.valsalia.expression.Evaluator.convertValue(entry.keyData, 1, tempPath_);
		}
		boolean result;
		synchronized (entry)
		{
			result = entry.seekKey(key, rowid_, tempPath_);
			entry.getTree().writeBack();
		}
		return result;
	}

	public void replaceRecord(int rowid_, byte[] prevData_, int h_, byte[] data_, int csm_, int openMode_, String param_) throws SQLException
	{
		replaceEntries(entryList, rowid_, prevData_, h_, data_, csm_, openMode_, param_);
	}

	/**
	 * There is no undo here: a failing entry stops the loop, entries before it stay changed, and
	 * the locks are still released.
	 */
	public synchronized void replaceEntries(com.valsalia.global.ObjectList entryList_, int rowid_, byte[] prevData_, int h_, byte[] data_, int csm_, int openMode_, String param_)
		throws SQLException
	{
		LockHandle[] locks_ = acquireLocks(entryList_, openMode_);
		try
		{
			for (int i = 0; i < entryList_.size(); i++)
			{
				replaceEntry((IndexFile) entryList_.get(i), rowid_, prevData_, h_, data_, csm_, param_);
			}
		}
		finally
		{
			LockHandle.releaseAll(locks_);
		}
	}
	
	/**
	 * Runs updateEntry on the old row (prevData_, h_), then insertEntry on the new row (data_,
	 * csm_); any failure is wrapped in a new exception with the cause chained as its next
	 * exception.
	 */
	private void replaceEntry(IndexFile entry, int rowid_, byte[] prevData_, int h_, byte[] data_, int csm_, String param_) throws SQLException
		{
			try
			{
			updateEntry(entry, rowid_, prevData_, h_, param_);
			insertEntry(entry, rowid_, data_, csm_, param_);
			}
			catch (SQLException e_)
			{
				SQLException ex_ = SQLState.SQLException(
					"Failed to update Record "
						+ rowid_
				+ " because of corrupted index file. For more information, please use SQLException.getNextException().",
					143360);
				ex_.setNextException(e_);
				throw ex_;

			}
		}

	/**
	 * Writes a root header at offset 0 with 10-byte keys. Then, for each definition, it writes a
	 * header at 3072 * (i + 1), 3072 being the 1024-byte first page plus the 2048-byte second page
	 * that writeIndexHeader writes, and enters the name as a key in the root B-tree pointing at
	 * that offset.
	 */
	protected final static void createIndexFile(com.valsalia.concurrent.AbstractDataFile source/*index file storage*/
	, boolean nonCompressed_
	, IndexDefinition[] indexDef_
	, String param_) throws SQLException
	{
		IndexDefinition id_ = new IndexDefinition();
		id_.keyLength = 10;
		writeIndexHeader(0, source, nonCompressed_, id_, true, 1024, param_);
		BTreeNode tree_ = new BTreeNode(new IndexFile(new com.valsalia.concurrent.AbstractDataFile[] { source }, 0, 0, null, null, 0, param_));
		// Both range bounds refer to this one array, so each insert uses the current name as a
		// single key; the array is refilled for each definition.
		final byte[] keyEntry = new byte[id_.keyLength];
		byte[][] keyRange = new byte[2][];
		keyRange[0] = keyEntry;
		keyRange[1] = keyEntry;
		for (int i = 0; i < indexDef_.length; i++)
		{
			byte[] nameArr = com.valsalia.global.ValueConverter.toBytes(
				indexDef_[i].decodeName(param_)
			, param_);

			// Names are cut to 10 bytes and zero-padded, e.g. "ab" becomes a, b and eight zero
			// bytes.
			int len = nameArr.length <= id_.keyLength ? nameArr.length : id_.keyLength;

			for (int j = 0; j < len; j++)
			{
				keyEntry[j] = nameArr[j];
			}
			for (int n = len; n < id_.keyLength; n++)
			{
				keyEntry[n] = 0;
			}
			// E.g. i = 0 puts the header at 3072 with data offset 4096, and i = 1 puts it at 6144
			// with 7168.
			int pageShift = 3072 * (i + 1); //(index file offset)
			writeIndexHeader(pageShift, source, nonCompressed_, indexDef_[i], false, pageShift + 1024, param_);
			tree_.insert(keyRange, pageShift);//索引文件头
		}
		tree_.writeBack();
	}

	protected final static void writeIndexHeader(int offset, com.valsalia.concurrent.AbstractDataFile source/*index file storage*/
	, boolean nonCompressed_
	, IndexDefinition definition_
	, boolean root_, int indexOffset, String param_
	) throws SQLException
	{

		// Bytes 0-3 hold indexOffset, bytes 4-11 are zero, bytes 12-13 hold the key length, byte
		// 14 holds flag bits and byte 15 a kind code.
		byte[] firstPage = new byte[1024];
		CharUtil.writeInt(indexOffset, firstPage, 0, 4);
		CharUtil.writeInt(0, firstPage, 4, 4);
		CharUtil.writeInt(0, firstPage, 8, 4);
		CharUtil.writeInt(definition_.keyLength, firstPage, 12, 2);
		if (root_)
		{
			firstPage[14] = (byte) 0xE0;
			firstPage[15] = 1;
			firstPage[504] = 1;

			firstPage[506] = 1;
			firstPage[510] = 1;
		}
		else
		{
			// Flag bits: 0x40 when the header is not at offset 0, 1 for non-compressed or primary
			// indexes, otherwise 4 for foreign ones, and 8 when a filter exists.
			firstPage[14] = 0x20;
			if (offset != 0)
			{
				firstPage[14] |= 0x40;
			}
			if (nonCompressed_ || definition_.indexType == IndexDefinition.TYPE_PRIMARY)
				firstPage[14] |= 1;
			else if (definition_.indexType == IndexDefinition.TYPE_FOREIGN) // foreign
				firstPage[14] |= 4;

			if (definition_.indexFilter != null) // has filter
				firstPage[14] |= 8;

			firstPage[15] = 2;
			if (definition_.indexType == IndexDefinition.TYPE_FULLTEXT)
				firstPage[15] = 5;

			if (definition_.unique)
				firstPage[502] |= 1;

			// update Expression
			byte[] expression = com.valsalia.global.ByteConverter.encode(definition_.expression, param_);
			if (expression.length > 511)
			{ // the max length of expression is 511 bytes length
				throw SQLState.SQLException(
					"the length of "
				+ definition_.expression
				+ " expression is over 511 bytes limitation."
				, 139264);
			}
			// The expression length plus one goes at 504 and 510, and the text starts at 512. E.g.
			// a 10-byte expression gives len 11, which places the filter at 523 and allows it at
			// most 500 bytes.
			int len = expression.length + 1;
			CharUtil.writeInt(len, firstPage, 510, 2);
			CharUtil.writeInt(len, firstPage, 504, 2);
			ArrayUtil.copyTo(expression, firstPage, 512);
			if (definition_.indexFilter != null)
			{
				expression = com.valsalia.global.ByteConverter.encode(definition_.filterExpression, param_);
				if (expression.length > 511 - len)
				{ // the expression and the filter share the 511 bytes
					throw SQLState.SQLException(
						"the length of "
					+ definition_.expression
					+ " for "
					+ definition_.filterExpression
					+ " expression is over 510 bytes limitation."
					, 139264);
				}
				ArrayUtil.copyTo(expression, firstPage, 512 + len);
				CharUtil.writeInt(expression.length + 1, firstPage, 506, 2);
			}
			else
			{
				// no filter
				CharUtil.writeInt(1, firstPage, 506, 2);
			}
		}

		// The 2048-byte second page is laid out by BTreeNode for this key length and written
		// together with the header at the same offset.
		byte[] secondPage = new byte[2048];

		BTreeNode.writeLayout(secondPage, 3, 0
		, 2024
		, -1, -1
		, BTreeNode.bitLength(definition_.keyLength)
		, 3);
		source.writeHeaderAndData(offset, firstPage, secondPage);
	}

}
