/*
 * Provides the shared base for tables opened through a BaseFile subclass: metadata getters, row
 * listing, and a per-table cache of Column page objects keyed by strings built from predicates.
 * resolvePath opens the page for the first predicate and folds each further predicate in through
 * loadChainedPage. loadChainedPage asks getCachedPage for a hit, otherwise loads or joins pages,
 * and hands the result to cachePage. getCachedPage stores loadingMarker under a missing key so
 * concurrent callers wait, and cachePage later replaces or removes it. cacheBytes, cacheLimit and
 * accessCount drive eviction, and releaseCache, trimCache and closeResources reset this state.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable2 extends com.valsalia.concurrent.BaseFile
{
	/**
	 * Sentinel stored in pageCache under a key whose page is still being built; it is not a
	 * Column, so lookups poll on it and eviction passes skip it.
	 */
	final static private transient Object loadingMarker = new Object();

	protected int openMode;

	protected String tableName = null;

	protected RowIndex source;
	protected IndexLoader dataSource;

	protected transient Object[] rowBuffer = null;
	protected transient com.valsalia.global.IntHashTable scratch = null;

	protected final static int CODE_NONE = -1;

	protected final static int CODE_ERROR = -2;
	// 页面对象缓存，正在构造的键暂存 loadingMarker
	protected transient com.valsalia.global.ObjectHashTable pageCache = null;
	/**
	 * Byte budget taken from the constructor; cachePage trims only after the estimated total
	 * exceeds it.
	 */
	private transient int cacheLimit;
	/**
	 * Estimated bytes held in pageCache: each cached page counts its byteSize() plus
	 * ENTRY_OVERHEAD.
	 */
	private transient int cacheBytes = 0;
	/**
	 * Sum of hits since the last trim; divided by the number of entries it gives the average hit
	 * count that eviction compares against.
	 */
	private transient int accessCount = 0;

	protected String getTypeName()
	{
		return "table";
	}

	/**
	 * Maps shareMode codes 0 to 6 to a text label, or gives "CLOSED" once closed, and appends "
	 * idle" when isIdle() holds.
	 */
	protected String getLockStatus()
	{
		String status_ = null;
		if (isClosed())
			status_ = "CLOSED";
		else
		{
			switch (shareMode)
			{
				case 0:
					status_ = "EXCLUSIVE WRITE";
					break;
				case 2:
					status_ = "SHARED WRITE";
					break;
				case 4:
					status_ = "EXCLUSIVE READ";
					break;
				case 5:
				case 6:
					status_ = "SHARED READ";
					break;
				case 1:
					status_ = "EXCLUSIVE READ/WRITE";
					break;
				case 3:
					status_ = "SHARED READ/WRITE";
					break;
			}
			if (isIdle())
				status_ += " idle";
		}
		return status_;
	}

	/**
	 * Gathers every row through the subclass's collectRows into a fresh Vector and builds a result
	 * set from it with no where text.
	 */
	public ResultSet fetchAll() throws SQLException
	{
		Vector cache = new Vector();
		collectRows(cache);
		return buildResultSet(cache, null);
	}

	protected abstract ResultSet buildResultSet(Vector cache_, String where_) throws SQLException;

	public abstract void collectRows(Vector data_) throws SQLException;

	public abstract com.valsalia.concurrent.AbstractFile getHeader();

	/**
	 * Copies the map's values while holding the map's lock, then filters outside it, so the lock
	 * is held only for the snapshot; only AbstractTable2 instances are returned, in snapshot
	 * order, and each snapshot slot is cleared as it is read.
	 */
	public static Vector collectTables(com.valsalia.global.ObjectHashTable connections_)
	{
		Vector result = null;
		Object[] v = null;
		synchronized (connections_)
		{
			v = connections_.values();
		}
		result = new Vector(v.length);
		for (int i = 0; i < v.length; i++)
		{
			if (v[i] instanceof AbstractTable2)
			{
				result.addElement(v[i]);
			}
			v[i] = null;
		}
		v = null;
		return result;
	}

	protected abstract Column openPage(DataGrid usr_, QueryClause predicate_, int lockType_, com.valsalia.concurrent.FileOptions cooked_, String tempPath_, boolean cache_) throws SQLException;

	public abstract int getRecordCount();

	public abstract int readRecords(boolean readOldCount_, int previous_) throws SQLException;

	/**
	 * Drops the whole page cache and the row buffers; pageCache is then null, so it must be
	 * assigned again before getCachedPage or cachePage run, because both synchronize on it.
	 */
	public void releaseCache() throws SQLException
	{
		if (pageCache != null)
		{
			pageCache.clear();
			pageCache = null;
			cacheBytes = 0;
		}
		rowBuffer = null;
		scratch = null;
	}

	/**
	 * The key is the source's prefix, the operator code as one char, "&" and the suffix; e.g.
	 * prefix "t", operator 65 and suffix "x" give "tA&x".
	 */
	public final static String buildKeyWithSuffix(com.valsalia.concurrent.AbstractFile source_, int nOperator_, String sub_) throws SQLException
	{
		return new StringBuffer().append(source_.getPrefix()).append((char) nOperator_).append("&").append(sub_).toString();
	}

	/**
	 * Same as buildKeyWithSuffix without the "&" part, e.g. "tA".
	 */
	public final static String buildKey(com.valsalia.concurrent.AbstractFile source_, int nOperator_) throws SQLException
	{
		return new StringBuffer().append(source_.getPrefix()).append((char) nOperator_).toString();
	}

	public int getOpenMode()
	{
		return openMode;
	}

	public String getTableName()
	{
		return tableName;
	}

	protected AbstractTable2(String path_, String tempPath_, int encoding_, int mode_, int lockType_, int options_, int cacheLimit_) throws SQLException
	{
		super(path_, tempPath_, encoding_, lockType_, options_);
		openMode = mode_;
		cacheLimit = cacheLimit_;
	}

	/**
	 * Releases the index and the loader; an exception from source.prepare() is swallowed, and
	 * source is still set to null in finally.
	 */
	protected void closeResources()
	{
		if (source != null)
		{
			try
			{
				source.prepare();
			}
			catch (Exception e_)
			{}
			finally
			{
				source = null;
			}
		}
		if (dataSource != null)
		{
			dataSource.prepare();
			dataSource = null;
		}
		scratch = null;
		rowBuffer = null;
	}

	protected abstract int executeUpdate(int mode_, String where_, Object[] rec_) throws SQLException;

	/**
	 * Empties the cache but keeps the map object, and does nothing while no bytes are counted.
	 */
	protected void trimCache(com.valsalia.sql.DataSource2 aligner) throws SQLException
	{
		if (cacheBytes > 0 && pageCache != null)
		{
			pageCache.clear();
			cacheBytes = 0;
		}
	}

	/**
	 * Stores a built page; for null or a page flagged cycle it removes the key instead, which also
	 * clears a loadingMarker left by getCachedPage.
	 */
	protected void cachePage(String key_, Column result_)
	{
		synchronized (pageCache)
		{
			if (result_ == null || result_.cycle)
			{ // 无须缓存
				pageCache.remove(key_);
				return;
			}
			// Eviction runs before the new page is counted; surviving pages have their hit count
			// (offset) reset to zero and cacheBytes is recounted from them.
			if (cacheBytes > cacheLimit)
			{
				Object[] keys = pageCache.keys();
				int avgOffset = accessCount / pageCache.size();
				// 缓存超出上限，通过上次命中率动态调整已缓存的结果集
				accessCount = 0;
				cacheBytes = 0;
				// When hits average at most one per page, pages with more hits than average
				// survive, plus every page at an even key position; e.g. accessCount 6 over 8
				// pages gives avgOffset 0, so any page hit at least once stays.
				if (avgOffset <= 1)
				{ // 命中率低，命中不足的结果集隔一条保留
					for (int i = 0; i < keys.length; i++)
					{
						Object ors = pageCache.get(keys[i]);
						if (ors instanceof Column)
						{
							Column ors_ = (Column) ors;
							if (ors_.offset > avgOffset || i % 2 == 0)
							{
								ors_.offset = 0;
								cacheBytes += ors_.byteSize() + ENTRY_OVERHEAD;
							}
							else
							{ // 结果集命中率不高，移除
								pageCache.remove(keys[i]);
							}
						}
					}
				}
				else
				{
					for (int i = 0; i < keys.length; i++)
					{
						Object ors = pageCache.get(keys[i]);
						if (ors instanceof Column)
						{
							Column ors_ = (Column) ors;
							if (ors_.offset >= avgOffset)
							{
								ors_.offset = 0;
								cacheBytes += ors_.byteSize() + ENTRY_OVERHEAD;
							}
							else
							{ // 结果集命中率太低，忽略
								pageCache.remove(keys[i]);
							}
						}
					}
				}
				// Keys removed in the previous pass now return null and are skipped, so only
				// Columns at positions 0, 3, 6 and so on remain.
				if (cacheBytes > cacheLimit)
				{ // 精简不足，再精简，只保留每三条中的一条
					cacheBytes = 0;
					for (int i = 0; i < keys.length; i++)
					{
						Object ors = pageCache.get(keys[i]);
						if (ors instanceof Column)
						{
							Column ors_ = (Column) ors;
							if (i % 3 == 0)
							{
								cacheBytes += ors_.byteSize() + ENTRY_OVERHEAD;
							}
							else
							{
								pageCache.remove(keys[i]);
							}
						}
					}
				}
			}
			// The new page is counted last, and its own hit count is added to accessCount.
			cacheBytes += result_.byteSize() + ENTRY_OVERHEAD;
			accessCount += result_.offset;
			pageCache.put(key_, result_);
		}
	}

	/**
	 * Returns a cached Column after counting a hit, or null on a miss. With force_ false a miss
	 * also stores loadingMarker, so the caller must later call cachePage for that key or other
	 * threads waiting on it keep polling; with force_ true nothing is stored.
	 */
	protected Column getCachedPage(String key_, boolean force_)
	{
		Column alignContext = null;
		Object ors;
		boolean interrupted = false;
		while (true)
		{
			synchronized (pageCache)
			{
				ors = pageCache.get(key_);
				if (ors == null && !force_)
				{ // 缓存未命中，通知其它线程该对象正在构造
					pageCache.put(key_, loadingMarker);
				}
			}
			if (interrupted && ors != loadingMarker)
				Thread.currentThread().interrupt();
			if (ors == null)
			{
				return alignContext;
			}
			else if (ors instanceof Column)
			{ // 重用以前的结果集
				alignContext = (Column) ors;
				synchronized (pageCache)
				{
					alignContext.offset++;
					accessCount++;
				}
				return alignContext;
			}
			else if (ors == loadingMarker)
			{
				try
				{
					// Another thread is building this page, so this polls every 20 ms. An interrupt
					// is kept and its flag restored when the wait ends.
					Thread.sleep(20);
				}
				catch (InterruptedException e_)
				{
					interrupted = true;
				}
			}
		}
	}

	/**
	 * tempCode_ holds positions in reused_. The first names the base predicate, whose prefix gives
	 * the join mode for every later step and whose type selects the cursor.
	 */
	protected RecordCursor resolvePath(DataGrid usr_, Object[] reused_, int[] tempCode_, int lockType_, com.valsalia.concurrent.FileOptions cooked_, String tempPath_) throws SQLException
	{
		QueryClause predicate = (QueryClause) reused_[tempCode_[0]];
		Column alignContext = openPage(usr_, predicate, lockType_, cooked_, tempPath_, true);
		int joinMode = predicate.prefix;
		for (int i = 1; i < tempCode_.length; i++)
		{
			// Once an intermediate result has no rows, later joins cannot add any, so the chain
			// stops.
			if (alignContext.getRowCount() == 0)
				break;
			alignContext = loadChainedPage(joinMode, usr_, alignContext, (QueryClause) reused_[tempCode_[i]], lockType_, cooked_, tempPath_);
		}
		return alignContext.openCursor(predicate.type);
	}

	/**
	 * Builds or reuses the page for lastColumn_ combined with predicate_, cached under
	 * lastColumn_.name + "&" + the second key.
	 */
	private final Column loadChainedPage(int joinMode, DataGrid usr_, Column lastColumn_, QueryClause predicate_, int lockType_, com.valsalia.concurrent.FileOptions cooked_, String param_) throws SQLException
	{
		String onlyKeyString;
		Column secondColumn = null;
		// With at most 8 rows the second page is not opened; its key is the query string of the
		// evaluated predicate, and the data is loaded directly if no page under that key is
		// cached. E.g. 5 rows take this branch, while 9 rows open the second page and use its
		// name.
		if (lastColumn_.getRowCount() <= 8)
		{ // 关联记录数比较小
			secondColumn = null;
			onlyKeyString = QueryClause.toQueryString(predicate_, com.valsalia.expression.Predicate.evaluate(predicate_.operator, predicate_.right, 1, param_)).toString();
		}
		else
		{
			secondColumn = openPage(usr_, predicate_, lockType_, cooked_, param_, true);
			onlyKeyString = secondColumn.name;
		}
		String key = new StringBuffer().append(lastColumn_.name).append("&").append(onlyKeyString).toString();
		// A reverse predicate reads the cache without storing a marker, which matches the finally
		// block never caching its result.
		Column alignContext = getCachedPage(key, predicate_.reverse);
		if (alignContext != null)
		{
			return alignContext;
		}
		try
		{
			if (secondColumn == null)
			{
				Object ors = pageCache.get(onlyKeyString);
				if (ors instanceof Column)
					secondColumn = (Column) ors;
			}
			if (secondColumn == null)
			{ // 另一扫描页面对象也没有缓存，联合加载
				Object bo = loadPageData(usr_, lastColumn_, predicate_, lockType_, cooked_, param_);
				// loadPageData returns either a BatchResult, wrapped as a BitIndex, or a
				// ByteArrayList.
				if (bo instanceof com.valsalia.global.BatchResult)
					alignContext = new BitIndex(key, (com.valsalia.global.BatchResult) bo, lastColumn_.sqlType);
				else
					alignContext = new ByteArrayColumn(key, (com.valsalia.collection.ByteArrayList) bo, lastColumn_.sqlType);
			}
			else
			{ // 扫描另一个页面命中，查询关联记录集合
				alignContext = StatementSupport.joinSetResults(key, joinMode, lastColumn_, secondColumn);
			}
			return alignContext;
		}
		finally
		{
			// This also runs on failure: alignContext is then null, and cachePage removes the key
			// and clears the marker set by getCachedPage. The result is marked cycle only when the
			// joined page was.
			if (alignContext != null)
			{
				alignContext.cycle = secondColumn != null && secondColumn.cycle;
			}
			if (!predicate_.reverse)
				cachePage(key, alignContext);
		}
	}

	protected abstract Object loadPageData(DataGrid usr_, Column blocks_, com.valsalia.expression.Predicate predicate_, int lockType_, com.valsalia.concurrent.FileOptions cooked_, String tempPath_) throws SQLException;

	protected abstract BaseValue findColumn(int fieldIndex_);

	protected abstract boolean matchesRecord(Object objRes_, byte[] colVal_);

	protected abstract void releaseEntry(Object obj_);

	protected abstract void flushPending(com.valsalia.sql.DataSource2 aligner);

	protected abstract int createIndex(com.valsalia.sql.AbstractRowSet rs_, String c_) throws SQLException;

	protected abstract BaseRecord buildColumn(com.valsalia.sql.AbstractRowSet usr_, int indent_, String path_) throws SQLException;

	protected abstract int resolveColumnId(String sf_);
	
	public final static int MAX_ROWS = 2000000;

	/**
	 * Bytes added per cache entry to the size estimate, 8 * 4 = 32.
	 */
	private static final int ENTRY_OVERHEAD = 8 * 4;

	protected abstract BaseRecord buildColumnFrom(Database db_, int nIndex_, ColumnMeta user_, int headerSize_, String param_) throws SQLException;
}
