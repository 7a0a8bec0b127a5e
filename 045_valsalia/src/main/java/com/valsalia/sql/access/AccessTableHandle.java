/*
 * Adapts an Access database table to the generic AbstractTable row engine: it reads, inserts,
 * updates and deletes rows through the shared AccessTable state and the database's storage. Most
 * operations begin with getState, which looks up the catalog entry again once it has gone stale
 * and then rebinds column defaults and indexes. Writes take the database table locks and then a
 * row lock. They check unique keys and the foreign-key rules, which run SQL over the connection's
 * JDBC link. A write either goes to storage at once or, for cached cursors outside autocommit, is
 * left to the cached row set and logged as a ChangeRecord that commitChange and rollbackChange
 * later replay or undo. The referential checks only act once loadKeyConstraints has filled the
 * constraint lists they read.
 */
package com.valsalia.sql.access;

import com.dorlafen.expr.Evaluable;
import com.dorlafen.global.HashTableBase;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.IntList;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import com.valsalia.concurrent.AccessMode;
import com.valsalia.concurrent.CacheManager;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.Monitor;
import com.valsalia.expr.Operand;
import com.valsalia.functions.NameReference;
import com.valsalia.c.SqlUtil;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.ByteRow;
import com.valsalia.sql.CachedRowSetImpl;
import com.valsalia.sql.ChangeRecord;
import com.valsalia.sql.ColumnIndexMap;
import com.valsalia.sql.ColumnProxy;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.RecordRef;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.Expression;
import com.valsalia.sql.ExpressionBinder;
import com.valsalia.sql.ExpressionContext;
import com.valsalia.sql.GeneratedKeys;
import com.valsalia.sql.IndexEntry;
import com.valsalia.sql.IndexMap;
import com.valsalia.sql.IndexMatch;
import com.valsalia.sql.ListMerger;
import com.valsalia.sql.LockTable;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.PendingEntry;
import com.valsalia.sql.TableIndex;
import com.valsalia.sql.TransactionState;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.text.TextUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Each handle holds the shared database, its catalog entry and the connection settings. close
 * clears the database and the catalog entry, after which getStore and getIoContext throw.
 */
public class AccessTableHandle extends AbstractTable
{
	/**
	 * Set by the constructor and nulled by close; getStore and getIoContext treat null as a closed
	 * table.
	 */
	SharedAccessDatabase database = null;

	/**
	 * Catalog entry for this table; getState replaces it when its stale flag is set.
	 */
	CatalogEntry tableInfo = null;

	/**
	 * getState uses the encoding from these settings when it looks the entry up again, and passes
	 * the settings on when it rebinds.
	 */
	ConnectionConfig settings;
	/**
	 * One RecordRef shared by every bound default and computed-column expression. Every use that
	 * sets a row and then evaluates does both inside synchronized(objectCache), so one thread's
	 * row is not replaced mid-evaluation by another's.
	 */
	private RecordRef objectCache = null;

	/**
	 * Gives half the number of records of size fixedDataSize plus 8 that fit in one page. For
	 * pageSize 4096 and fixedDataSize 24 this is 4096 / 32 / 2 = 64. A zero fixed size, or a
	 * result that rounds down to 0, falls back to 8.
	 */
	protected int getFetchSize() throws SQLException{
		int size = 8;
		AccessTable tb=getState();
		if(tb.fixedDataSize>0)
			size = tb.pageSize / (tb.fixedDataSize+8) / 2;
		if (size <= 0)
			size = 8;
		return size;
	}
	protected int getMaxBatchSize() {
		return 0;
	}

	/**
	 * Null once close has cleared database.
	 */
	protected CacheManager getPool(){
		return (database != null) ? database.getTableCache() : null;
	}

	protected AccessTable getState() throws SQLException{
		// A stale catalog entry (the catalog was reloaded) is looked up again. The defaults and indexes of the
		// returned table are then rebound under the catalog lock.
		boolean refresh = tableInfo.stale;
		// The stale flag is read once before the lookup, so the rebinding below happens exactly
		// when a new entry was fetched.
		if(refresh)
		{
			synchronized (database.catalog) {
				tableInfo = database.catalog.findEntry(getTableName(), settings.encoding, true);
			}
		}

		AccessTable table = database.getTableObject(tableInfo, false, settings);
		if(refresh)
		{
			synchronized (database.catalog) {
				convertRowValues(table);
				// Passing true for indexed makes lockForWrite build a fresh IndexMap and reset the
				// lock table, replacing the indexes bound to the old entry.
				lockForWrite(true, true, 6, settings);
			}
		}

		return table;
	}
	/**
	 * Takes the database open lock with mode 6 and registers the database with DriverState before
	 * any field is stored; close releases the lock with closeLock(6, 0). A write access mode also
	 * sets the database cache limit to 3, as setAccessMode does.
	 */
	protected AccessTableHandle(String name, SharedAccessDatabase database,CatalogEntry table, String fileName, int accessMode, int type, ConnectionConfig t) throws SQLException {
		super(name, fileName, accessMode, type, t.waitForLock,t.openOption);
		database.openLock(6);
		DriverState.register(database);
		this.database = database;
		if(AccessMode.isWrite(accessMode))
			this.database.setCacheLimit(3);
		this.tableInfo = table;
		this.settings=t;
	}

	/**
	 * The encoding is copied into collation before rebinding, because convertRowValues builds the
	 * index keys with the collation.
	 */
	protected void applySettings(int i,ConnectionConfig t) throws SQLException{
		this.collation=t.encoding;
		AccessTable te=database.getTableObject(tableInfo, false, t);
		convertRowValues(te);
	}

	/**
	 * YES and NO defaults become Boolean constants and NOW becomes the now() function. Other
	 * expressions and computed values are bound against one shared RecordRef, created only when
	 * first needed.
	 */
	private void convertRowValues(AccessTable tb) throws SQLException{
		// load indexes
		if(tb.indexSet!=null) tb.indexSet.buildKeys(this, collation);
		// The Operand is created in the same step as objectCache, on the first column that needs
		// an expression bound.
		Operand o = null;
		for (int i = 0; i < tb.columns.length; i++) {
			Column col = tb.columns[i];
			Object defValue = col.getDefaultValue();
			// Only Evaluable defaults need binding; literal defaults are left as they are.
			if (defValue instanceof Evaluable) {
				if(defValue instanceof NameReference){
					NameReference cref=(NameReference)defValue;
					String fn=cref.getIdentifier().getName();
					// For YES and NO the NameReference is kept and given a Boolean constant, while
					// NOW swaps the default for a new now() function; none of the three is bound.
					if("YES".equalsIgnoreCase(fn)){
						cref.setConstant(Boolean.TRUE);
						continue;
					}else if("NO".equalsIgnoreCase(fn)){
						cref.setConstant(Boolean.FALSE);
						continue;
					}
					else if("NOW".equalsIgnoreCase(fn)){
						col.setDefaultValue(SqlUtil.makeFunction("now"));
						continue;
					}
				}
				if (objectCache == null) {
					objectCache = new RecordRef(this);
					o = new Operand(getTableName());
				}
				ExpressionBinder.bind(null, defValue, this, objectCache, o);
			}
			// col.value is the column's computed expression, which decodeValue and the write paths
			// evaluate later against objectCache, so it is bound to the same RecordRef.
			Object value = col.value;
			if (value != null) {
				if (objectCache == null) {
					objectCache = new RecordRef(this);
					o = new Operand(getTableName());
				}
				ExpressionBinder.bind(null, value, this, objectCache, o);
			}

		}
	}
	/**
	 * When lock is false the method returns at once. The first call gives the handle an empty
	 * IndexMap and a LockTable built from the lock option. Indexes are loaded when the table has
	 * an index set and either the map is still empty or indexed asks for a reload.
	 */
	@Override
	protected void lockForWrite(boolean lock, boolean indexed, int s,ConnectionConfig sets) throws SQLException {
		if (!lock)
			return;

		if (getIndexMap() == null) {
			setIndexMap(new IndexMap());
			lockTable = new LockTable(sets.lockOption);
		}

		AccessTable tb=getState();
		//load indexes
		if ((lock) && tb.indexSet!=null && (getIndexMap().size() == 0 || indexed)) {

			// A reload fills a new map and swaps it in only when it is complete, resetting the
			// lock table at the same moment; otherwise the current empty map is filled in place.
			// Either way the target map is cleared first.
			IndexMap indexesNew = indexed ? new IndexMap() : getIndexMap();
			synchronized (indexesNew) {
				indexesNew.clear();
				for (int i = 0; i < tb.indexSet.indexes.length; i++) {
					// add the index connect to the table
					tb.indexSet.indexes[i].bind(getTableName(), getSession());

					indexesNew.put(tb.indexSet.indexes[i].getName(), tb.indexSet.indexes[i]);
				}

				if (indexed) {
					lockTable.reset();
					setIndexMap(indexesNew);
				}
			}
		}
	}

	public int getRecordCount() throws SQLException {
		return getState().countRows(getIoContext(), false);
	}

	/**
	 * The result comes from AccessTable.countRows, the same call getRecordCount makes, with
	 * startOffset passed through as its flag.
	 */
	@Override
	public long nextRowId(boolean startOffset, int offset)	throws SQLException {
		return getState().countRows(getIoContext(), startOffset);
	}
	@Override
	protected long getNextRowId(DbConnection c, long id, long offset)
			throws SQLException {
		// The walk from id by offset is done by AccessTable.seekNext on the shared storage.
		return getState().seekNext(id, offset, this.getIoContext());
	}
	@Override
	protected long getRowSize(long offset) throws SQLException {
		// The name aside, this returns the row number that AccessTable computes for a row id;
		// insertRow uses it as the generated key when only the row id is asked for.
		return getState().getRowNumber(offset, this.getIoContext());
	}
	/**
	 * Reuses the buffer from the base class and attaches one CursorState per slot, rs.capacity in
	 * all. It does so only when the buffer does not already carry CursorState slots, so a reused
	 * buffer keeps its states.
	 */
	@Override
	public Cursor createRecordSet(DbConnection cn,int offset)
			throws SQLException {
		RowBuffer rs = (RowBuffer)super.createRecordSet(cn, offset);

		CursorState[] states;
		if(!(rs.states instanceof CursorState[]))
		{
			states = new CursorState[rs.capacity];
			AccessTable tb=getState();
			for(int i = 0;i < states.length;i++)
				states[i] = new CursorState(tb);
			rs.states = states;
		}

		return rs;
	}
	@Override
	protected void readRow(DbConnection cn, long pos, RowBuffer rs, int maxRows,
			ConnectionConfig hint) throws SQLException {
		checkOpen();
		TransactionState tracker = null;
		if(cn != null)
			tracker = cn.getTransaction();

		// Isolation levels 2, 4 and 8 take a read lock on the starting row, passing 100, unless
		// the buffer allows dirty reads. Any other level, or a call with no transaction, reads
		// without a row lock.
		if (tracker != null)
			switch (tracker.isolation) {
			case 2:
			case 4:
			case 8:
				// lock the row unless dirty reads are allowed
				if (rs.dirtyRead)
					break;
				lockRowForRead(tracker, pos, 100);
				break;
			}

		// Shared table locks (false) cover the read and are released in finally even when
		// findMatchingRows fails. The search itself runs under the handle's monitor, so each
		// handle runs one search at a time.
		LockHandle[] pools = database.lockTables(this, false);
		try
		{
			synchronized(this)
			{
				rs.count = getState().findMatchingRows(pos, rs.rowKeys, maxRows , rs, getIoContext());
			}
		}
		catch (SQLException ex)
		{
			// The failure is rewrapped with the starting row and table name, and the cause is
			// kept.
			throw SqlException.wrap("Failed to go row "+pos+
					" of table "+getTableName()+":"+ex.getMessage(),ex);
		}
		finally
		{
			database.unlockTables(pools);
		}
	}

	/**
	 * Without a database row lock table, lock mode 2 returns null, and any other mode locks a
	 * range of getLockScope() at the key toLockKey builds in the shared file. With a row lock
	 * table, the row's page is locked through the database.
	 */
	protected LockHandle lockRecord(Object key, long rowId, boolean exclusive, int mode) throws SQLException {
		if (database.rowLockTable == null) {
			if (database.getLockMode() == 2)
				return null;
			return getIoContext().lockRange(key, toLockKey(rowId), getLockScope(), exclusive, mode);
		}
		return database.lockRow(this, AccessTable.getPageNumber(rowId), exclusive);
	}

	// builds the lock key from the page number and the row index
	private long toLockKey(long rowId) throws SQLException {
		// Worked example: page 3, row index 5 gives the base constant + (3 << 16) + 5 = base +
		// 196613. Row indexes below 65536 therefore never reach the next page's keys.
		return 72057594037927936L + ((long)AccessTable.getPageNumber(rowId) << 16) + AccessTable.getRowIndex(rowId);
	}

	private long getLockScope() throws SQLException {
		return 1L;
	}

	/**
	 * Returns the table's current autoNumber as an integer value, or null when the table has no
	 * auto-number column.
	 */
	protected Object getLastRowId(String column) throws SQLException {
		AccessTable tb=getState();
		Object value = (tb.autoNumberColumn == null)? null : ValueParser.integerOf(tb.autoNumber);

		return value;
	}

	/**
	 * A table without an index set yields an empty list of capacity 1, not null, so callers can
	 * iterate it without a check.
	 */
	protected ObjectList getRowsByIndex(int direction, boolean reverse, String key)	throws SQLException {

			AccessTable tb=getState();

		return (tb.indexSet == null)
		? new ObjectList(1)
				:tb.indexSet.getIndexInfo(getTableName(),tb,reverse, direction,key);
	}

	/**
	 * i must be below getColumnCount, and the table must have an index set, or this throws.
	 */
	protected TableIndex getColumnInfo(int i) throws SQLException {
		return getState().indexSet.indexes[i];
	}

	/**
	 * Ranks how well the index named by key serves a lookup. For a key missing from the index map,
	 * a full findIndexMatch result gives 1. Otherwise, when values are given and there is no index
	 * set, no match or only a partial match, estimateSelectivity decides; else the result is 0.
	 * For a known key, the selectivity of the index at the same position in the index set is
	 * returned, or the IndexEntry's bit size when that position lies past the set.
	 */
	protected int getColumnWidth(int winLen, String key, Object[] allValues) throws SQLException {
		checkOpen();
		IndexMap idx=getIndexMap();
		if(idx==null)
			return 0;

		int indexPos = idx.indexOf(key);
		AccessTable tb=getState();

		IndexMatch canIndex = null;
		if (indexPos < 0) {
			if (tb.indexSet != null) {
				canIndex = findIndexMatch(key, false);
			}
			if (canIndex != null && canIndex.isFullMatch()) {
				return 1; // full match
			}

			if (allValues != null) {
				if (tb.indexSet == null || canIndex == null || canIndex.isPartial())
					return estimateSelectivity(winLen, key, allValues, 0);
			}
		}
		if (indexPos < 0)
			return 0;
		if (tb.indexSet != null && indexPos < tb.indexSet.indexes.length) {
			return tb.indexSet.indexes[indexPos].getSelectivity();
		}
		return ((IndexEntry) idx.get(indexPos)).getBitSize();
	}

	/**
	 * Counts indexes, not columns, and returns 0 when the table has no index set.
	 */
	protected int getColumnCount() throws SQLException {
		AccessTable tb=getState();
		return (tb.indexSet == null) ? 0 : tb.indexSet.indexes.length;

	}

	/**
	 * A zero id, or any id on page 0, counts as deleted; readRowBytes likewise reads nothing from
	 * storage for pages below 1.
	 */
	protected boolean isDeleted(long id) {
		return  (id == 0L || AccessTable.getPageNumber(id)==0);
	}

	/**
	 * The end is reached at offsets of 2147483392 or more, the value getMaxRowId returns, or when
	 * the page number of the offset is 8388607.
	 */
	public boolean isRowEnd(long offset, ConnectionConfig settings) throws SQLException {
		return offset>= 2147483392L || AccessTable.getPageNumber(offset)==8388607;
	}

	/**
	 * Every setRecord call in this class uses this key 0, so each evaluation sees whatever row was
	 * set last inside the same synchronized block.
	 */
	protected long getCacheKey(){
		return 0L;
	}

	protected long getMaxRowId(int i) {
		return 2147483392L;
	}

	protected ColumnRef resolveColumn(DbConnection cn,Identifier id) throws SQLException {
		AccessTable tb=getState();
		return tb.findColumnByName(id.getName(),collation);
	}

	/** An Access table's result columns are AccessColumns, of the file's Jet version. */
	public com.valsalia.sql.ResultColumn createColumn(com.valsalia.sql.StatementResource statement, Operand table, int ordinal, ColumnRef column) throws SQLException {
		AccessColumn result = new AccessColumn(statement, table, ordinal, column, null);
		// Read through getState on each call, so a refreshed catalog entry gives the current
		// flags.
		result.fileVersion = getState().fileFlags;
		return result;
	}

	/**
	 * The column map comes from the AccessTable that getState returns, after any stale entry has
	 * been refreshed.
	 */
	protected ColumnIndexMap getMetaData() throws SQLException {
		AccessTable tb=getState();
		return tb.getColumnMap();
	}

	/**
	 * The expression gets the table's fileFlags as its jetFormat, as createColumn does for result
	 * columns.
	 */
	protected Expression createExpression(ExpressionContext context, Operand operand, int kind, ColumnRef column, String fileName) throws SQLException {
		checkOpen();
		AccessTable tb=getState();
		AccessExpression expression = new AccessExpression(context, operand, kind, column, fileName);
		expression.jetFormat = tb.fileFlags;
		return expression;
	}

	/**
	 * Converts one stored value for a column into a Java value. A column with a computed
	 * expression is evaluated against objectCache with raw as the current row. Any other column is
	 * decoded from a CursorState's parsed layout or from raw bytes. Multi-value keys are then
	 * resolved, and for sqlType 96 trailing spaces are trimmed.
	 */
	protected Object decodeValue(Object raw, ColumnRef column, int sqlType,String fileName)	throws SQLException {

		if (raw == null)
			return null;

		// column must be a ColumnProxy, or the cast throws; a target that is not an Access Column
		// yields null.
		ColumnRef target = ((ColumnProxy) column).getTarget();
		if (!(target instanceof Column))
			return null;
		Column col = (Column)target;

		if (col.value != null) {
			// raw is installed as the current record under the monitor, so the evaluation sees
			// this row and no other thread's.
			synchronized (objectCache) {
				objectCache.setRecord(getCacheKey(), raw);
				return SqlUtil.evaluate(col.value, sqlType,fileName);
			}
		}
		// decode
		AccessTable tb=this.getState();

		Object decodedValue = null;
		if(raw instanceof CursorState)
		{
			CursorState state = (CursorState)raw;
			// A state marked dirty returns null without decoding.
			if (state.dirty)
				return null;

			// The column index selects this column's null flag, offset and size from the arrays
			// that were filled when the row was parsed.
			int index = col.getIndex();

			decodedValue = DataPage.decodeValue(col, state.nullFlags[index],
					state.data, state.offsets[index], state.sizes[index], tb,
					tb, getIoContext());
		}
		else
		{
			// Any other raw value is turned into bytes, and the whole array is parsed as one row.
			byte[] bytes = ByteRow.toBytes(raw);
			decodedValue = DataPage.readColumnOf(col,bytes, 0, bytes.length,tb,getIoContext());
		}

		// load the values of a complex (multi-value) column, kept under the key its row holds; a
		// memo column's own maps hold its text, which decodeValue has read already
		if(col.precision == AccessColumn.typeMemoText)
		{
			// The values are loaded only for non-null keys of columns that are not auto-increment.
			if(!col.autoIncrement && decodedValue != null)
				decodedValue = SharedAccessDatabase.loadMemoValues(getTableName(),col,
					ValueParser.toInt(decodedValue, fileName),database);
		}
		// trim trailing spaces
		if (sqlType == 96) {
			// Only column types 1 and 12 are trimmed; every other type passes through unchanged.
			switch (col.getType()) {
			case 1:
			case 12:
				// When AccessPage.isZero holds for fileFlags, the value is cast to a byte array
				// and trimmed of 0x20 bytes; otherwise it is trimmed as a String or as a char
				// array.
				if (AccessPage.isZero(tb.fileFlags)) {
					decodedValue = PrimitiveArrays.trimTrailingBytes((byte[])decodedValue, (byte)0x20);
					// If the trim returns the shared empty array, compared by identity, the value
					// becomes null, so an all-space value reads as null. The char branch below
					// follows the same rule.
					if (decodedValue == JdbcTypes.EMPTY_BYTES)
						decodedValue = null;
				} else if (decodedValue instanceof String) {
					decodedValue = TextUtil.trimTrailing((String)decodedValue, ' ');
				} else {
					decodedValue = PrimitiveArrays.trimTrailingChars((char[])decodedValue, ' ');
					if (decodedValue == JdbcTypes.EMPTY_CHARS)
						decodedValue = null;
				}
				break;
			default:
				break;
			}
		}

		return decodedValue;
	}

	/**
	 * Returns the database catalog. After close has nulled database, or after a driver shutdown,
	 * it throws with code 393216.
	 */
	@Override
	protected AccessDatabaseFile getStore() throws SQLException {
		if (DriverState.isShutdown() || database == null)
			throw SqlException.create(
					"Failed to access table " + getTableName() + " for it has been closed.",
					393216);

		return database.catalog;
	}

	/**
	 * Returns null after close instead of throwing.
	 */
	@Override
	public Monitor getMonitor() {
		return (database == null)?null:database.getMonitor();
	}

	/**
	 * Every read and write in this class gets its storage here, so each one fails with the same
	 * error after close or shutdown.
	 */
	@Override
	protected SharedFile getIoContext() throws SQLException {
		if(DriverState.isShutdown() || database == null)
			throw SqlException.create(
					"Failed to access table "+getTableName()+" for it has been closed.",393216);

		return database.getStorage();
	}

	/**
	 * Only a write mode has an effect, raising the cache limit as the constructor does. A closed
	 * handle fails in checkOpen, and that error is rewrapped as an upgrade failure.
	 */
	@Override
	public void setAccessMode(int i) throws SQLException {
		try {
			checkOpen();
			if(AccessMode.isWrite(i)) database.setCacheLimit(3);
		} catch (SQLException e) {
			throw SqlException.wrap("Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"",e);
		}
	}

	@Override
	public boolean isUpdatable() {
		return false;
	}

	/**
	 * The base close runs first. The open lock taken in the constructor is then released under the
	 * handle's monitor, and database and the index map are cleared even if closeLock throws.
	 * tableInfo is cleared in the outer finally, so it ends up null whichever step threw.
	 */
	public void close() throws SQLException {
		try
		{
			super.close();

			synchronized(this)
			{
				try
				{
					if (database != null)  database.closeLock(6,0);
				}
				finally
				{
					database = null;
					setIndexMap(null);
				}
			}
			super.releaseResources();
		}
		finally
		{
			tableInfo = null;
		}
	}

	/**
	 * Inserts one row and returns its row id. Cached cursors outside autocommit get a temporary id
	 * and no storage write; every other call writes the record at once. Both paths build the row
	 * image, fill computed columns, check unique and foreign keys, fill any requested generated
	 * key and, outside autocommit, log the change.
	 */
	protected long insertRow(DbConnection rowSet, long rowNumber, ColumnRef[] columnRefs,
			Object[] values, GeneratedKeys generatedKeys, ConnectionConfig settings, String fileName)
			throws SQLException {
		checkOpen();

		boolean modified;
		long rowId;
		TransactionState tracker = rowSet.getTransaction();
		switch(rowSet.getCursorKind())
		{
			// For cached cursors outside autocommit, nothing is written now. The row gets a
			// temporary id from the row set.
			case 2:
			case 4:
			case 8:
			if(!tracker.autoCommit){
				// the cached row set keeps the change until commit
				modified = false;
				rowId = ((CachedRowSetImpl)rowSet).nextTempRowId();
				break;
			}
		// Cases 2, 4 and 8 in autocommit fall through here and write the row at once, like
		// any other cursor.
		default:
			modified = true;
			beginChange(rowSet);
			// rowId starts at 0 for the unique-key check, since the row has no real id until it is
			// written.
			rowId = 0L;
			break;
		}
		// Exclusive table locks cover the whole insert. The finally at the end releases them and
		// the row lock, and writes the commit tag, even on failure.
		LockHandle[] pools = database.lockTables(this, true);

		LockHandle lock=null;

		try {
		try {
		AccessTable tb=getState();

		// The row image is built first, so that computed columns below can be evaluated against
		// it.
		byte[] newValue=tb.prepareRow(columnRefs, values, null, this, settings.calendar, fileName);
		// fill computed columns
		if(tb.spareColumns!=null){
			for (int i = 0; i < tb.spareColumns.length; i++) {
				// A computed column missing from the list is appended with a new value slot at the
				// end, which keeps both arrays aligned. The image is rebuilt after each
				// evaluation, so each computed column sees the values filled before it.
				int index=PrimitiveArrays.indexOf(columnRefs, tb.spareColumns[i]);
				if(index<0){
					columnRefs=(ColumnRef[])PrimitiveArrays.append(columnRefs, tb.spareColumns[i]);
					values=PrimitiveArrays.resize(values, 0, values.length, values.length+1);
					index=values.length-1;
				}
				synchronized(objectCache)
				{
					objectCache.setRecord(getCacheKey(), new ByteRow(newValue));
					values[index] = SqlUtil.evaluate(tb.spareColumns[i].value, settings.calendar,fileName);

					newValue=tb.prepareRow(columnRefs, values, null, this, settings.calendar, fileName);
				}
			}
		}

		// fill the auto-number and the _rowid values
		String idName = "_rowid_";
		long fId = 0L;

		// The generated key is the auto-number when keys are requested with no column list, or
		// with a list naming the auto-number column; idName then becomes that column's name.
		// lastAutoNumber is recorded whenever the table has an auto-number column.
		if(tb.autoNumberColumn != null)
		{
			settings.lastAutoNumber=tb.autoNumber;
			if(GeneratedKeys.isRequested(generatedKeys)){

				ColumnRef [] cn=(ColumnRef [])generatedKeys.columns;

				if(cn.length==0|| ColumnRef.indexOf(cn, tb.autoNumberColumn)>=0){

					idName=tb.autoNumberColumn.getName(fileName);
					fId=tb.autoNumber;
				}

			}

		}
		// Unique keys are checked before anything is written, so a duplicate fails with storage
		// unchanged.
		if(tb.indexSet != null)
			tb.indexSet.checkUniqueKeys(rowSet,rowId, null, newValue,  this, settings.calendar, fileName);

		// This table's foreign keys (lastValues) are checked unless the settings skip the check;
		// checkKeyUpdate forces that flag on while it runs.
		if(tb.lastValues!=null)
			if(!settings.skipForeignKeyCheck&&!checkForeignKeys(rowSet, tb,columnRefs, values))
			throw SqlException.create(
						"Failed to insert a new record into table  " + getTableName()
								+ " because foreign key referential integrity.",
						143360);
		if(modified)
		{
				// The write returns the real row id, which is locked for write and refreshed
				// before any listener hears of the insert.
				rowId = tb.insertRecord(newValue, this , getIoContext(), fileName);
				lock = lockRowForWrite(tracker, rowId, false, settings.waitForLock);

				refreshRow(rowId);
				if(getChangeListener() != null)
					getChangeListener().rowInserted(rowId, newValue, settings.calendar, fileName);
		}

		//fetch auto increment returned values
		if(GeneratedKeys.isRequested(generatedKeys))
		{
			// identity check: idName still holds the default literal
			if(idName == "_rowid_")
				if(((ColumnRef[])generatedKeys.columns).length == 0)
					fId = getRowSize(rowId);
				else
					generatedKeys.columns = null;

			// When idName still holds the default literal, an empty column list makes the key the
			// row number from getRowSize, and a non-empty list has its columns set to null before
			// this second test.
			if(GeneratedKeys.isRequested(generatedKeys))
			{
				// The first key row also sets the metadata: one column named idName with type -5,
				// which is java.sql.Types.BIGINT.
				if (generatedKeys.rows == null) {
					generatedKeys.metaData =new ColumnMeta(null, 0, idName,
							-5, 0, 11, 0, 0, null);
					generatedKeys.rows=new ObjectList(1);
				}

				generatedKeys.rows
						.add(new Object[] { ValueParser.longOf(fId) });
			}
		}

		// Cached cursors (2, 4, 8) first store a PendingEntry with operation 68 in the row set and
		// then fall through to case 1, so both kinds log a ChangeRecord that takes over the row
		// lock. lock is nulled so that the finally does not release it.
		if(!tracker.autoCommit)
		{
			// log the change for commit or rollback
			switch (rowSet.getCursorKind()){
			case 2:
			case 4:
			case 8:
				((CachedRowSetImpl)rowSet).insertRow(68, new PendingEntry(rowId, null, new ByteRow(newValue)));
			case 1:
				tracker.log(new ChangeRecord(rowSet, lock, 68,rowId,
						null, new ByteRow(newValue), settings.calendar, settings.waitForLock, fileName));
				lock=null;
				break;
			default:
				break;
			}
			if(modified)
				endChange(rowSet);
		}

		return rowId;
		}
		catch (SQLException e) {
			// An SQL failure is rewrapped with the table name; the outer finally still runs.
			throw SqlException.wrap("Failed to insert a new record into table  " + getTableName()
						+ ":" + e.getMessage(), e);
		}
		}
		finally {
			// The lock passed here is null once the change log has taken it, or when no row was
			// written.
			releaseRowLock(rowId, lock);
			database.unlockTables(pools);
			database.writeCommitTag();
		}


	}

	/**
	 * Applies a logged change from a cached cursor to storage; changes from other cursor kinds
	 * return at once. Unique keys are checked again with the temporary id unless the operation is
	 * 72. Then 68 and -72 insert the new image, 71 updates old to new, and 72 calls readRecord,
	 * the same call deleteRow uses to remove a row.
	 */
	public void commitChange(ChangeRecord change) throws SQLException {
		switch (change.resultSet.getCursorKind()) {
		case 2:
		case 4:
		case 8:
		{
			checkOpen();
			beginChange(change.resultSet);
			long tempRowId = change.getRowId();
			try {
				AccessTable tb=getState();
				if (tb.indexSet != null) {
					try {
						if (change.operation != 72)
							tb.indexSet.checkUniqueKeys(change.resultSet, tempRowId, change.getOldBytes(), change.getNewBytes(), this, change.context, change.fileName);
					} catch (SQLException e) {
						SQLException wrapped = SqlException.create("Failed to commit row " + change.rowId + " of table "
								+ getTableName() + " because of index issues:" + e.getMessage(), 262144);
						wrapped.setNextException(e);
						throw wrapped;
					}
				}
				switch (change.operation) {
				case -72:
				case 68:
					// The temporary id is replaced by the id the insert returns, and the new row
					// lock is kept in the change for later release.
					change.rowId = ValueParser.longOf(tb.insertRecord(change.getNewBytes(), this, getIoContext(), change.fileName));
					change.lock = lockRowForWrite(change.resultSet.getTransaction(), change.rowId, false, change.waitForLock);
					refreshRow(change.getRowId());
					break;
				case 71:
					tb.updateRecord(change.getRowId(), change.getOldBytes(), change.getNewBytes(), this, getIoContext(), change.fileName);
					break;
				case 72:
					tb.readRecord(change.getRowId(), getIoContext(), change.fileName);
					break;
				default:
					break;
				}
				endChange(change.resultSet);
				// Listeners hear each change only after endChange, with the row images stored in
				// the change.
				if (getChangeListener() != null) {
					switch (change.operation) {
					case -72:
					case 68:
						getChangeListener().rowInserted(change.getRowId(), change.newRow, change.context, change.fileName);
						break;
					case 71:
						getChangeListener().rowUpdated(change.getRowId(), change.oldRow, change.newRow, change.context, change.fileName);
						break;
					case 72:
						getChangeListener().rowDeleted(change.getRowId(), change.oldRow, change.context, change.fileName);
						break;
					default:
						break;
					}
				}
				return;
			} catch (SQLException e) {
				// On a failed 68, the row lock is released and the temporary id is put back, so
				// the change again carries the id it was logged with.
				if (change.operation == 68) {
					releaseRowLock(change.rowId, change.lock);
					change.lock = null;
					change.rowId = ValueParser.longOf(tempRowId);
				}
				SQLException wrapped = SqlException.create("Failed to commit row " + change.rowId + " of table "
						+ getTableName() + ":" + e.getMessage(), 262144);
				wrapped.setNextException(e);
				throw wrapped;
			}
		}
		default:
			return;
		}
	}

	/**
	 * Undoes a logged change. For cached cursors with applyToTable false, only the cached row set
	 * is reverted and the row lock released. Otherwise the change is reversed in storage under
	 * exclusive table locks: 68 and -72 remove the inserted row, 71 writes the old image over the
	 * new, and 72 writes the old image back. Unique keys are checked for the image being restored,
	 * except when an insert is undone.
	 */
	public void rollbackChange(ChangeRecord change, boolean applyToTable) throws SQLException {
		change.resultSet.getTransaction();
		switch (change.resultSet.getCursorKind()) {
		case 2:
		case 4:
		case 8:
			if (applyToTable)
				break;
			((CachedRowSetImpl)change.resultSet).updateRow(change);
			releaseRowLock(change.rowId, change.lock);
			change.lock = null;
			return;
		default:
			break;
		}
		checkOpen();
		beginChange(change.resultSet);
		LockHandle[] pools = null;
		try {
			pools = database.lockTables(this, true);
			AccessTable tb=getState();
			if (tb.indexSet != null) {
				try {
					if (change.operation != 68 && change.operation != -72)
						tb.indexSet.checkUniqueKeys(change.resultSet, change.getRowId(), change.getNewBytes(), change.getOldBytes(), this, change.context, change.fileName);
				} catch (SQLException e) {
					SQLException wrapped = SqlException.create("Failed to rollback row " + change.rowId + " of table "
							+ getTableName() + " because of index issues:" + e.getMessage(), 262144);
					wrapped.setNextException(e);
					throw wrapped;
				}
			}
			switch (change.operation) {
			case -72:
			case 68:
				tb.readRecord(change.getRowId(), getIoContext(), change.fileName);
				break;
			case 71:
				tb.updateRecord(change.getRowId(), change.getNewBytes(), change.getOldBytes(), this, getIoContext(), change.fileName);
				break;
			case 72:
				// updateRecord with a null old image puts the deleted row back.
				tb.updateRecord(change.getRowId(), null, change.getOldBytes(), this, getIoContext(), change.fileName);
				break;
			default:
				break;
			}
			endChange(change.resultSet);
			// Listeners hear the reverse event: an undone insert is reported as a delete, and an
			// undone delete as an insert.
			if (getChangeListener() != null) {
				switch (change.operation) {
				case -72:
				case 68:
					getChangeListener().rowDeleted(change.getRowId(), change.newRow, change.context, change.fileName);
					break;
				case 71:
					getChangeListener().rowUpdated(change.getRowId(), change.newRow, change.oldRow, change.context, change.fileName);
					break;
				case 72:
					getChangeListener().rowInserted(change.getRowId(), change.oldRow, change.context, change.fileName);
					break;
				default:
					break;
				}
			}
		} catch (SQLException e) {
			SQLException wrapped = SqlException.create("Failed to rollback row " + change.rowId + " of table "
					+ getTableName() + ":" + e.getMessage(), 262144);
			wrapped.setNextException(e);
			throw wrapped;
		} finally {
			releaseRowLock(change.rowId, change.lock);
			change.lock = null;
			database.unlockTables(pools);
			database.writeCommitTag();
		}
	}

	/**
	 * Updates one row and returns its row number, or 0 when no image could be read or written.
	 * o_columns is either a flat ColumnRef[] matching values, or a ColumnRef[][] whose
	 * multi-column entries each take an Object[] of values. ints lists the value slots to evaluate
	 * from allValues first.
	 */
	protected long updateRow(DbConnection rowSet, long rowNumber,	Object o_columns, Object[] values, Object[] allValues,
			int[] ints, boolean includeIndex, ConnectionConfig settings,
			String fileName) throws SQLException {

		// deleteRow returns false at once when needCheck is false, so with includeIndex set this
		// returns 0 without touching storage.
		if(includeIndex)
		{
			if(!deleteRow(rowSet, rowNumber, false, settings, fileName) || values.length == 0)
				return 0;
		}
		checkOpen();

		TransactionState tracker = rowSet.getTransaction();

		LockHandle lock = null;

		// true when the change is kept by the cached row set until commit
		boolean jump;

		switch(rowSet.getCursorKind())
		{
		case 2:
		case 4:
		case 8:

			if(!tracker.autoCommit){
				jump=true;
				break;
			}
		default:
		jump=false;
		beginChange(rowSet);
		break;
		}

		LockHandle[] pools = null;
		try {
			pools = database.lockTables(this, true);

			AccessTable tb=getState();

		// A row on page 0 has no storage image. A cached cursor may still proceed with its own
		// image, while other cursors fail. A real row is locked for write before it is read.
		if(AccessTable.getPageNumber(rowNumber)<1)
		{
			if(!jump)
				throw SqlException.create(
						"Failed to update data because of an invalid row "
								+ rowNumber + "!",
						393216);
		}
		else
			lock = lockRowForWrite(tracker, rowNumber, false, settings.waitForLock);
			// When jump is set, readRowBytes lets the cached row set supply the image.
			byte[] oldValue=readRowBytes(rowSet, rowNumber, !jump);

			// A missing image means there is no row to update, and 0 is returned.
			if(oldValue==null) return 0;

			Object[] newValues =values;
			ColumnRef[] updatedCols;
			if(o_columns instanceof ColumnRef[])
			{
				updatedCols = (ColumnRef[])o_columns;
				// Only the slots listed in ints are evaluated. newValues is the caller's values
				// array, so the results are written into it in place.
				if(ints != null)
					for(int i = 0;i < ints.length;i++)
						newValues[ints[i]] = SqlUtil.evaluate(allValues[ints[i]],settings.calendar, fileName);
			}
			else
			{
				ColumnRef[][] columns = (ColumnRef[][])o_columns;
				if(ints != null)
				{
					for(int i = 0;i < ints.length;i++)
					{
						if(allValues[ints[i]] instanceof ListMerger)
							{
								ListMerger toList = (ListMerger)allValues[ints[i]];
								// A ListMerger expands to as many values as its column list has
								// columns.
								newValues[ints[i]] = toList.expand(columns[ints[i]].length, settings.calendar, fileName);
							}
						else
							newValues[ints[i]] = SqlUtil.evaluate(allValues[ints[i]],settings.calendar, fileName);
					}
				}
				// columns must not be empty, since columns[0] sets the initial capacity of both
				// lists.
				ObjectList namesList = new ObjectList(columns.length * columns[0].length);
				ObjectList valuesList = new ObjectList(columns.length * columns[0].length);
				// expand column lists into single columns
				for(int i = 0; i < columns.length; i++)
				{
					// Example: columns {[a], [b, c]} with values {1, {2, 3}} flatten to columns a,
					// b, c with values 1, 2, 3.
					if(columns[i].length == 1)
						{
							namesList.add(columns[i][0]);
							valuesList.add(newValues[i]);
						}
					else
					{
						// A multi-column entry needs an Object[] of exactly its width; anything
						// else raises code 139299.
						if(!(newValues[i] instanceof Object[]))
							throw SqlException.create("Update batch column list need "+columns[i].length+" values",
								139299);
						Object[] list = (Object[])newValues[i];
						if(list.length != columns[i].length)
							throw SqlException.create("The value count of update batch column list should be "+columns[i].length+", not "+list.length,
									139299);
						for(int j = 0;j < columns[i].length;j++)
						{
							namesList.add(columns[i][j]);
							valuesList.add(list[j]);
						}
					}
				}
				updatedCols = new ColumnRef[namesList.size()];
				namesList.toArray(updatedCols);
				newValues = valuesList.toArray();
			}

			CursorState state = new CursorState(tb);

			// The old row is parsed into state, and prepareRow receives it, where insertRow passes
			// null.
			DataPage.parseRowLayout(state, tb, oldValue, 0, oldValue.length);

			// drop the columns whose value does not change
			for(int i = 0;i < updatedCols.length;i++)
			{
				// Each updated column is compared with its stored value. Equal ones are removed,
				// and i steps back so the entry that shifted into place is not skipped. Updating
				// a=1, b=2 where b is already 2 leaves only a.
				Object oldv=DataPage.readColumnOf( (Column)updatedCols[i].getTarget(), oldValue,0,oldValue.length,tb,getIoContext());

				if(ValueParser.isEqual(oldv, newValues[i],false,fileName))
				{
					updatedCols = (ColumnRef[])PrimitiveArrays.remove(updatedCols, i);
					newValues = PrimitiveArrays.remove(newValues, i);
					i--;
				}
			}
			// With no changed column there is nothing to write, and the row number is returned as
			// a success.
			if(updatedCols.length == 0)
				return rowNumber;

			byte[] newValue=tb.prepareRow(updatedCols, newValues, state, this, settings.calendar, fileName);
			// fill computed columns
			if(tb.spareColumns!=null){
				for (int i = 0; i < tb.spareColumns.length; i++) {
					int index=PrimitiveArrays.indexOf(updatedCols, tb.spareColumns[i]);
					if(index<0){
						updatedCols=(ColumnRef[])PrimitiveArrays.append(updatedCols, tb.spareColumns[i]);
						newValues=PrimitiveArrays.resize(newValues, 0, newValues.length, newValues.length+1);
						index=newValues.length-1;
					}
					synchronized(objectCache)
					{
						objectCache.setRecord(getCacheKey(), new ByteRow(newValue));
						newValues[index] = SqlUtil.evaluate(tb.spareColumns[i].value, settings.calendar,fileName);

						newValue=tb.prepareRow(updatedCols, newValues, state, this, settings.calendar, fileName);
					}
				}
			}

			//NO new value set
			if(PrimitiveArrays.equalBytes(oldValue, newValue))
				return rowNumber;
			// From here on the new image differs from the stored one. Unique keys are checked with
			// both images, then foreign keys as in insertRow.
			if(tb.indexSet != null)
				tb.indexSet.checkUniqueKeys(rowSet,rowNumber,oldValue, newValue,  this, settings.calendar, fileName);

			//ForeignKey
			if(tb.lastValues!=null)
				if(!settings.skipForeignKeyCheck&&!checkForeignKeys(rowSet, tb,updatedCols, newValues))
				throw SqlException.create(
							"Failed to update table  " + getTableName()
									+ " because foreign key referential integrity.",
							143360);
			// With cascade rules (rowValues), a changed key is first pushed to the referencing
			// rows and the result is ignored. Then, with the rules in previousValues, any
			// referencing row still holding the old key fails the update.
			if (tb.rowValues != null)
				checkKeyUpdate(rowSet, tb,oldValue,  updatedCols, newValues, getIoContext(), settings, fileName,true);
			if (tb.previousValues != null && !checkKeyUpdate(rowSet, tb,oldValue, updatedCols, newValues,  getIoContext(), settings, fileName,false))
				throw SqlException.create("Failed to update record from table  " + getTableName()+ " because primary key referential integrity.",143360);

			// Storage is written only when the change is not deferred. A false from updateRecord
			// returns 0 with nothing logged.
			if(!jump) {
				if(!tb.updateRecord(rowNumber, oldValue, newValue, this , getIoContext(), fileName))
				return 0;
				if (getChangeListener()!= null)
					getChangeListener().rowUpdated(rowNumber, oldValue, newValue, settings.calendar, fileName);
			}

		// Logging follows insertRow with operation 71: cached cursors store a PendingEntry and
		// fall through to log a ChangeRecord that takes over the lock.
		if(!tracker.autoCommit)
		{
 		switch (rowSet.getCursorKind())
		{
		case 2:
		case 4:
		case 8:
		((CachedRowSetImpl)rowSet).insertRow(71, new PendingEntry(rowNumber,
				 new ByteRow(oldValue),new ByteRow(newValue)));
		case 1:
			tracker.log(new ChangeRecord(rowSet, lock, 71,
				 rowNumber,
				 new ByteRow(oldValue),new ByteRow(newValue), settings.calendar, settings.waitForLock, fileName));
			lock=null;
			break;
		default:
			break;
		}

			if(!jump)
				endChange(rowSet);
		}

		return rowNumber;
		} finally {
			releaseRowLock(rowNumber, lock);
			database.unlockTables(pools);
			database.writeCommitTag();
		}
	}

	/**
	 * A closed handle fails in checkOpen before the base check runs.
	 */
	protected boolean checkRow(Object conn) throws SQLException {
		checkOpen();

		if (super.checkRow(conn))
			return true;

		return false;
	}
	/**
	 * Reads the stored image of a row on page 1 or above; a page 0 id reads nothing. When
	 * _includeIndex is false, rowSet must be a CachedRowSetImpl, and its fetchRow gets the stored
	 * image, or null, and returns the image to use.
	 */
	private byte[] readRowBytes(DbConnection rowSet, long rowNumber,
			boolean _includeIndex) throws SQLException {
		int pageNumber = AccessTable.getPageNumber(rowNumber);
		byte[] oldValue = null;
		if(pageNumber>0)
			oldValue = DataPage.readRow(pageNumber,AccessTable.getRowIndex(rowNumber),
						database.catalog,getIoContext());
		// a cached row set supplies its own row image
		if(!_includeIndex)
			oldValue =(byte[]) ((CachedRowSetImpl)rowSet).fetchRow(rowNumber, oldValue);
		return oldValue;
	}
	/**
	 * Loads the key rules once per AccessTable from the JDBC metadata, with dirty marking them as
	 * loaded. Exported keys are read only when the table has a primary key; they go into
	 * previousValues (initially immediate), rowValues (cascade update) and pendingValues (cascade
	 * delete). Imported keys go into lastValues. Each list holds, per constraint name, entries of
	 * {local column, other table, other column}.
	 */
	protected void loadKeyConstraints(DbConnection cn) throws SQLException {
		AccessTable tb=getState();
		// the definition is loaded only once
		if(tb.dirty)
			return;
		// Without a JDBC connection nothing is marked, so a later call that has one still loads
		// the rules.
		if(cn.getJdbcConnection() == null)
			return;


		// dirty is set before the queries run, so a later call returns early even if a query below
		// throws.
		tb.dirty = true;
		tb.rowValues=null;
		tb.pendingValues=null;
		if (tb.indexSet != null && tb.indexSet.primaryKey!=null)
		{

		Connection connxx = (Connection)cn.getJdbcConnection();
		ResultSet keys = connxx.getMetaData().getExportedKeys(
				Operand.chooseCatalog(connxx.getCatalog(), cn.getCatalogName()), null, getTableName());
		final int DEF_TABLE_CAPACITY = 11;
		HashTableBase updateRefs = new HashTableBase(
				DEF_TABLE_CAPACITY, 0.75f, true);
		HashTableBase deleteRefs = new HashTableBase(
				DEF_TABLE_CAPACITY, 0.75f, true);
		HashTableBase insertRefs = new HashTableBase(
				DEF_TABLE_CAPACITY, 0.75f, true);
		try {
		while(keys.next())
		{
			ColumnRef refColumn = tb.findColumnByName(keys
					.getString("PKCOLUMN_NAME"), collation);
			String table = keys.getString("FKTABLE_NAME");
			// Rows whose key column is not found here, or that refer back to this same table, are
			// skipped.
			if (refColumn == null || getTableName().equalsIgnoreCase(table))
				continue;
			// A set-default update rule skips the whole row, so it joins none of the three lists.
			// A cascade update rule adds the row to the update list, and the delete and
			// deferrability tests below still run.
			switch (keys.getInt("UPDATE_RULE")) {
			case DatabaseMetaData.importedKeyCascade: {
				ObjectList oldList = (ObjectList) updateRefs.get(keys
						.getString("FK_NAME"));
				if (oldList == null) {
					oldList = new ObjectList();
					updateRefs.put(keys.getString("FK_NAME"), oldList);
				}
				// Entries are grouped by FK_NAME, so a two-column key yields one list with two
				// entries.
				oldList.add(new Object[] { refColumn, table,
						keys.getString("FKCOLUMN_NAME") });
				break;
			}
			case DatabaseMetaData.importedKeySetDefault:
				continue;
			default:
				break;
			}
			if (keys.getInt("DELETE_RULE") == DatabaseMetaData.importedKeyCascade) {
				ObjectList oldList = (ObjectList) deleteRefs.get(keys
						.getString("FK_NAME"));
				if (oldList == null) {
					oldList = new ObjectList();
					deleteRefs.put(keys.getString("FK_NAME"), oldList);
				}
				oldList.add(new Object[] { refColumn, table,
						keys.getString("FKCOLUMN_NAME") });
			}
			if (keys.getInt("DEFERRABILITY") == DatabaseMetaData.importedKeyInitiallyImmediate) {
				ObjectList oldList = (ObjectList) insertRefs.get(keys
						.getString("FK_NAME"));
				if (oldList == null) {
					oldList = new ObjectList();
					insertRefs.put(keys.getString("FK_NAME"), oldList);
				}
				oldList.add(new Object[] { refColumn, table,
						keys.getString("FKCOLUMN_NAME") });
			}
		}
		} finally {
			keys.close();
		}
		// Only non-empty maps are stored; their values become the Object[] constraint arrays that
		// the checks iterate.
		if (insertRefs.size() >0)
			tb.previousValues = insertRefs.values();
		if (updateRefs.size() >0)
			tb.rowValues = updateRefs.values();
		if (deleteRefs.size() > 0)
			tb.pendingValues = deleteRefs.values();


		}

		// foreign keys of this table
		Connection conn_1 = (Connection)cn.getJdbcConnection();
		// Imported keys describe this table's own foreign keys and are read whether or not a
		// primary key exists.
		ResultSet imKeys = conn_1.getMetaData().getImportedKeys(
				Operand.chooseCatalog(conn_1.getCatalog(),cn.getCatalogName()), null, getTableName());
		final int DEF_TABLE_CAPACITY = 11;
		HashTableBase foreignRefs = new HashTableBase(DEF_TABLE_CAPACITY, 0.75f,
				true);
		try {
		while(imKeys.next()) {
			// The filtering matches the one above, except that FKCOLUMN_NAME is the local column
			// and entries are grouped by PK_NAME.
			switch (imKeys.getInt("UPDATE_RULE")) {
			case DatabaseMetaData.importedKeySetDefault:
				continue;
			default:
				ColumnRef refColumn = tb.findColumnByName(imKeys
						.getString("FKCOLUMN_NAME"), collation);
				String table = imKeys.getString("PKTABLE_NAME");
				if (refColumn == null || getTableName().equalsIgnoreCase(table))
					continue;
				ObjectList oldList = (ObjectList) foreignRefs.get(imKeys
						.getString("PK_NAME"));
				if (oldList == null) {
					oldList = new ObjectList();
					foreignRefs
							.put(imKeys.getString("PK_NAME"), oldList);
				}
				oldList.add(new Object[] { refColumn, table,
						imKeys.getString("PKCOLUMN_NAME") });
			}
		}
		} finally {
			imKeys.close();
		}
		if (foreignRefs.size() > 0)
			tb.lastValues = foreignRefs.values();
		}

		/**
		 * Deletes the referencing rows (delete is true) or checks whether any
		 * referencing row exists (delete is false).
		 */
		private static boolean checkKeyReferences(DbConnection cn,AccessTable tb,byte[] oldValue,boolean delete,SharedFile ctx) throws SQLException {
			// Returns true with no query when the list for the chosen mode is missing: delete uses
			// pendingValues, and the check uses previousValues.
			if(!delete&&tb.previousValues==null||delete&&tb.pendingValues==null)
				return true;
			Connection destCn=(Connection)cn.getJdbcConnection();
			Object[] constraints=delete?tb.pendingValues:tb.previousValues;
		for (int i = 0; i < constraints.length; i++) {
			ObjectList columns = (ObjectList) constraints[i];

			Object[] values = new Object[columns.size()];
			String sql = null;
			// One statement per constraint. For a key on columns x and y of table T, the text
			// becomes delete from T where [x]=? and [y]=?, or the same with select 1, bound to the
			// old row's values.
			for (int j = 0; j < columns.size(); j++) {
				Object[] data = (Object[]) columns.get(j);
				Column destC=(Column)data[0];

				values[j]=DataPage.readColumnOf(destC, oldValue, 0, oldValue.length, tb, ctx);
				if (j == 0) {
					String sqlX=delete?"delete ": "select 1 ";
						sql= sqlX + "from " + Operand.quoteTableName(cn, (String)data[1])
						+ " where ";
				} else
					sql = sql + " and ";
				sql += "[" + data[2] + "]=?";
			}
			PreparedStatement ps = destCn.prepareStatement(sql+";");
			try {
				for (int j = 0; j < values.length; j++) {
					ps.setObject(j + 1, values[j]);
				}
				if(delete){
					ps.executeUpdate();
				}
				else {
					ResultSet r=ps.executeQuery();

					try {
						// A matching row means the key is still referenced, so the check fails at
						// once; the finally blocks close the result set and the statement.
						if(r.next()){
							return false;
						}
					} finally {
						if (r != null)
							r.close();
					}
				}
			} finally {
				ps.close();
			}
		}
		return true;
	}
		/**
		 * Cascades a key change to the referencing rows (cascade is true) or
		 * checks whether any row still references the old key (cascade is false).
		 */
	private static boolean checkKeyUpdate(DbConnection cn,AccessTable tb,byte[] oldV,ColumnRef [] newColumns,Object[] newValues,SharedFile ctx,ConnectionConfig settings,String fileName,
			boolean cascade) throws SQLException {
		// Returns true early when the list for the chosen mode is missing: cascade uses rowValues,
		// and the check uses previousValues.
		if(!cascade&&tb.previousValues==null||cascade&&tb.rowValues==null)
			return true;
		Connection destCn=(Connection)cn.getJdbcConnection();
		// skipForeignKeyCheck is forced true while the statements run, and the finally restores
		// the old value even on error.
		boolean oldAllowNulls = settings.skipForeignKeyCheck;
		settings.skipForeignKeyCheck = true;

		try {
			Object[] constraints=cascade?tb.rowValues:tb.previousValues;
			for (int i = 0; i < constraints.length; i++) {
				ObjectList columns = (ObjectList) constraints[i];
				Object[] allValues = new Object[newColumns.length];
				IntList changedColumns = new IntList(); //columns will be updated for their values are changed
				String updateTable = null;
				String toUpdate = null;
				String whereClause = null;
				for (int j = 0; j < columns.size(); j++) {
					Object[] data = (Object[]) columns.get(j);
					Column destC=(Column)data[0];
				// Constraint columns not in the update, or whose new value equals the stored one,
				// are left out. A statement is built only when at least one key column changes.
				int num = PrimitiveArrays.indexOf(newColumns,destC);
					if (num < 0) {
						continue; //constraint field is not updated
					}
					Object oldV2=DataPage.readColumnOf(destC, oldV, 0, oldV.length, tb, ctx);
						if(ValueParser.isEqual(oldV2, newValues[num],false,fileName))
							continue;


						changedColumns.add(num);

						allValues[num] = oldV2; //old value for where

						// The first changed column starts the statement text; later ones add a
						// comma to the set list and an and to the where list.
						if (changedColumns.size() == 1) {
							String prefix = cascade?"update ":"select 1 from ";
							updateTable = prefix + Operand.quoteTableName(cn,(String)data[1]);
							toUpdate = " set ";
							whereClause = " where ";
						} else {
							toUpdate += ",";
							whereClause += " and ";
						}
						toUpdate += "[" + data[2] + "]=?";
						whereClause += "[" + data[2] + "]=?";
				}
				if (changedColumns.size() > 0) { // if some columns of a key have been changed
					String sql = updateTable + (cascade?toUpdate:"") + whereClause + ";";
					PreparedStatement ps = destCn.prepareStatement(sql);
					try {
						// For cascade, new values fill placeholders 1..n and old values fill
						// n+1..2n; a check binds only old values. With changed columns c0 and c1
						// this gives (1, new c0), (3, old c0), (2, new c1), (4, old c1).
						for (int j = 0; j < changedColumns.size(); j++) {
							if(cascade){
								ps.setObject(j + 1, newValues[changedColumns.get(j)]);
								ps.setObject(j + changedColumns.size() + 1, allValues[changedColumns.get(j)]);//old value
							}else
								ps.setObject(j + 1, allValues[changedColumns.get(j)]);//old value
						}
						if(cascade)
							ps.executeUpdate();
						else{
							ResultSet r=ps.executeQuery();

							try {
								if(r.next()){
									return false;
								}
							} finally {
								if (r != null)
									r.close();
							}

						}
					} finally {
						ps.close();
					}
				}
			}
		} finally {
			settings.skipForeignKeyCheck = oldAllowNulls;
		}
		return true;
	}
	/**
	 * Checks that every foreign key of the written columns finds its referenced row.
	 */
	private static boolean checkForeignKeys(DbConnection cn,AccessTable tb,ColumnRef [] columns,Object[] values) throws SQLException {

		// For each foreign key, only columns in the written list are matched. The referenced table
		// is queried only when at least one matched value is not null, so an all-null key passes
		// with no query.
		if(tb.lastValues!=null){
			Connection destCn=(Connection)cn.getJdbcConnection();
			for (int i = 0; i < tb.lastValues.length; i++) {
				ObjectList refFields = (ObjectList) tb.lastValues[i];

				IntList changedColumns = new IntList();
				String sql = null;
				int noNull=0;
				for (int j = 0; j < refFields.size(); j++) {
					Object[] data = (Object[]) refFields.get(j);
					int num=PrimitiveArrays.indexOf(columns,(Column)data[0]);

					if(num<0)
						continue;
					changedColumns.add(num);
					if (sql == null) {
						sql = "select 1 from " + Operand.quoteTableName(cn,(String)data[1]) + " where ";
					} else
						sql += " and ";
					sql += "[" + data[2] + "]=?";
					// Null values still take their placeholder, but only non-null ones count
					// toward running the query.
					if(values[num]!=null)
						noNull++;
				}
				if (sql != null && noNull> 0) {
					PreparedStatement ps = destCn.prepareStatement(sql+";");
					ResultSet r = null;
					try {
						for (int j = 0; j < changedColumns.size(); j++) {
							ps.setObject(j + 1, values[changedColumns.get(j)]);
						}
						r = ps.executeQuery();
						// A missing referenced row fails the whole check at once.
						if(!r.next()){
							return false;
						}
					} finally {
						if (r != null)
							r.close();
						ps.close();
					}
				}
			}
		}
		return true;
	}
	/**
	 * Deletes one row and returns whether it did; with needCheck false it returns false with no
	 * work. A cached cursor outside autocommit only reads the image and logs the change, while
	 * other cursors remove the row and notify listeners. Cascade deletes run before the restrict
	 * check, which fails the delete when a referencing row remains.
	 */
	protected boolean deleteRow(DbConnection rowSet, long rowNumber,boolean needCheck,
			ConnectionConfig settings, String fileName) throws SQLException{

		if(!needCheck)
			return false;

		checkOpen();
		TransactionState tracker = rowSet.getTransaction();

		boolean isCached; // the cached row set keeps the change until commit
		switch(rowSet.getCursorKind())
		{
		case 2:
		case 4:
		case 8:
		if(!tracker.autoCommit){
			isCached=true;
			break;
		}
		default:
			isCached=false;
			beginChange(rowSet);
			break;
		}
		LockHandle lock = null;
		LockHandle[] pools = null;

		try {
		try {
		pools = database.lockTables(this, true);
		AccessTable tb=getState();
		// A row on page 0 fails unless the cursor is cached; a real row is locked for write before
		// its image is read.
		if (AccessTable.getPageNumber(rowNumber)<1){
			if(!isCached)
				throw SqlException.create(
					"Failed to delete because of an invalid row "
							+ rowNumber + "!",
					393216);
		}
		else
			lock = lockRowForWrite(tracker, rowNumber, false, settings.waitForLock);

		byte[] oldValue=readRowBytes(rowSet, rowNumber, !isCached);
		if(oldValue==null)
			return false;

		if(tb.pendingValues!=null)
			checkKeyReferences(rowSet, tb, oldValue, true, getIoContext());
		if (tb.previousValues!=null&&!checkKeyReferences(rowSet, tb, oldValue, false, getIoContext()))
			throw SqlException.create("Failed to delete record from table  " + getTableName()+ " because primary key referential integrity.",143360);

		if(!isCached)
			{
			// readRecord returns the removed image; null means nothing was removed, and false is
			// returned.
			byte[] removed=tb.readRecord(rowNumber,getIoContext(),fileName);
			if(removed==null)
				return false;
			if (getChangeListener() != null)
				getChangeListener().rowDeleted(rowNumber, removed, settings.calendar, fileName);
			}
		// Logging follows insertRow with operation 72 and no new image; the ChangeRecord takes
		// over the row lock.
		if (!tracker.autoCommit)
		{
			switch (rowSet.getCursorKind()){
			case 2:
			case 4:
			case 8:
				((CachedRowSetImpl)rowSet).insertRow(72, new PendingEntry(rowNumber, new ByteRow(oldValue), null));
			case 1:
			tracker.log(new ChangeRecord(rowSet, lock, 72,
					 rowNumber, new ByteRow(oldValue), null, settings.calendar, settings.waitForLock, fileName));
			lock=null;
			break;
			default:
			break;
			}
			if(!isCached)
				endChange(rowSet);
		}

		return true;
		}

		catch (SQLException e) {

			throw SqlException.wrap("Failed to " + (needCheck ? "delete" : "recall")+ " row " + rowNumber+ " of table " + getTableName() + ":"+ e.getMessage(), e);

		}
		} finally {
			releaseRowLock(rowNumber, lock);
			database.unlockTables(pools);
			database.writeCommitTag();
		}
	}
}
