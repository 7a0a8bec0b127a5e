/*
 * Exposes the rows of an XML document as an SQL table. A FunctionTable holds one location step per
 * column, and each column is read by evaluating its step against a row node. doInit builds the
 * column descriptors and infers their SQL types by sampling row values. readRow turns row nodes
 * into value arrays, and when repeatStep is set it expands repeated nodes into extra rows recorded
 * in rowPaths. Deletes, inserts and updates either write to the nodes at once or, for cursor types
 * 2, 4 and 8 under commitMode 0, are only buffered; applyUpdates later writes them and
 * processUpdates reverses them.
 */
package com.valsalia.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Subclasses must supply openSubTable; the other table operations are implemented here on top of
 * xpathTable and the optional dataFile2 handle.
 */
public abstract class AbstractTable2 extends AbstractSimpleTable {
	/**
	 * Optional backing file handle; each use checks for null, and close releases it and sets it to
	 * null.
	 */
	XmlTableHandle dataFile2 = null;
	/**
	 * Holds the steps (index-aligned with columns), the row list, the evaluation context and the
	 * repeat-expansion state (repeatStep, rowPaths, scannedRows, currentRow, currentValues) that
	 * readRow mutates; close sets it to null.
	 */
	public com.valsalia.xml.xpath.FunctionTable xpathTable = null;
	/**
	 * Taken from parsedXPath.firstRow and passed to buildColumn as the number of rows to sample: 0
	 * means every row, and a negative value skips type inference.
	 */
	int startIndex;
	ColumnSpec options;
	/**
	 * One descriptor per step, at the same index as xpathTable.steps; read-only descriptors stay
	 * in the array but are counted in hiddenColumnCount.
	 */
	private PropertiesList columns[];
	private int hiddenColumnCount = 0;
	private com.dorlafen.io.ArchiveNode metaInfo;
	/**
	 * Candidate types for inference; a candidate list whose size reaches this array's length is
	 * treated as undecided, so pickSqlType is not used for it.
	 */
	protected final static int[] supportedTypes = new int[]{Types.INTEGER,
			Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME,
			Types.TIMESTAMP, Types.BIT};

	@Override
	protected int getDataType() {
		// This table reports no data type of its own.
		return -1;
	}

	@Override
	protected final long resolveRowId(long aLong) throws SQLException {
		// Row ids are the record numbers themselves, with no translation.
		return aLong;
	}

	@Override
	protected final long locate(TableHandle tableHandle, long offset, long index)
			throws SQLException {
		// Moves by offset and clamps only below, e.g. index 3 with offset -5 gives 0; there is no
		// upper bound here.
		index += offset;
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	/**
	 * Writes that change node data call this afterwards, so with no backing file the change stays
	 * only in memory.
	 */
	private void flushStorage() throws SQLException {
		if(dataFile2!=null)
			dataFile2.flush();
	}

	private int storageBufferSize() {
		// Falls back to 4096 when there is no file to take a page size from.
		return(dataFile2 == null ? 4096 : dataFile2.getPageSize());
	}

	/**
	 * Copy constructor: the new table shares the other table's file handle, options, start index
	 * and meta info, and registers the handle again with its own resourceTracker.
	 */
	protected AbstractTable2(AbstractTable2 another,
			com.valsalia.xml.xpath.FunctionTable anXPathTable,
			com.dorlafen.io.ConnectionSettings b
			) throws SQLException {
		// Name, key and buffer size come from the source table; the timeouts come from the given
		// connection settings.
		super(another.key, another.getName(), another.storageBufferSize(),
				3,
				b.timeout,b.lockTimeout
				);
		startIndex = another.startIndex;
		options = another.options;
		this.dataFile2 = another.dataFile2;
		metaInfo = another.metaInfo;
		if(dataFile2!=null)
		{
			dataFile2.setOpenMode(6);
			resourceTracker.register(dataFile2);
		}

		this.xpathTable = anXPathTable;
		this.tableFlag = another.tableFlag;
	}

	/**
	 * Builds a table from a parsed XPath expression; FunctionTable.initialize must run here before
	 * doInit, because doInit reads xpathTable.steps.
	 */
	protected AbstractTable2(String name,
			XmlTableHandle dataFile,
			com.dorlafen.io.ArchiveNode metaInfo,
			com.valsalia.xml.xpath.FunctionTable anXPathTable,
			String dbName,
			com.valsalia.xml.xpath.EvalContext parsedXPath,
			ColumnSpec opt,
			int accessMode,
			int lockMode,
			int degreeOfParallelism,
			int lockTimeout) throws SQLException {
		super(name, dbName, accessMode, lockMode, degreeOfParallelism, lockTimeout);
		this.startIndex = parsedXPath.firstRow;
		this.options = opt;
		this.dataFile2 = dataFile;
		this.metaInfo = metaInfo;
		if(dataFile2!=null)
		{
			dataFile2.setOpenMode(6);
			resourceTracker.register(dataFile2);
			// A writable access mode also sets the handle to access mode 3, the same value
			// setTimeout uses.
			if(com.dorlafen.io.AccessModes.isWrite(accessMode))
			{
				dataFile2.setAccessMode(3);
			}
		}
		this.xpathTable = anXPathTable;
		com.valsalia.xml.xpath.FunctionTable.initialize(xpathTable, parsedXPath.contextNode, this.startIndex, parsedXPath);
		// Tables built this way start with tableFlag false, whereas the copy constructor copies
		// the source's flag.
		this.tableFlag = false;
	}

	@Override
	protected void doInit(int AccessModes,com.dorlafen.io.ConnectionSettings b) throws SQLException {
		// init columns
		dbName = b.charsetName;
		// The descriptor array is sized to the current steps; each descriptor is built by
		// buildColumn, which may scan up to startIndex rows to infer its type.
		this.columns = new PropertiesList[xpathTable.steps.length];
		this.hiddenColumnCount = 0;
		for (int i = 0; i < this.xpathTable.steps.length; i++) {
			this.columns[i] = buildColumn(i, this.startIndex);
			// Read-only descriptors are counted so that getColumnCount can leave them out.
			if(this.columns[i].isReadOnly())
				this.hiddenColumnCount++;
		}
		// The SQL cache is loaded with every descriptor, hidden ones included, under the charset
		// name just stored in dbName.
		getSqlCache().initColumns(this.columns, dbName);
	}

	@Override
	protected synchronized void prepareIndexes(boolean locked, boolean m, int AccessModes,com.dorlafen.io.ConnectionSettings b) throws SQLException {
		if (!locked)
			return;
		if(getIndexes() == null)
		{
			setIndexes(new NamedValueStore());
			queryCache = new RecordCache(b.maxCacheBytes);
		}
		
		if (locked && getIndexes().size() == 0)
		{
			this.checkOpen();
			// pseudo columns for the record number
			getIndexes().putIndex("RECNO()", -2);
			getIndexes().putIndex("__rowid__", -1);
		}
	}

	@Override
	public int getColumnCount() {
		// E.g. 5 descriptors of which 1 is read-only gives 4.
		return (this.columns.length - this.hiddenColumnCount);
	}

	@Override
	protected com.dorlafen.sql.Column getColumnByName(TableHandle tableHandle, com.dorlafen.global.CompoundName compoundName) throws SQLException {
		com.dorlafen.sql.Column column = super.getColumnByName(tableHandle,compoundName);
		if(column==null&& compoundName.size() == 1 && compoundName.joinAll().length() >0)
		{
			String name = compoundName.getStringComponent(0);
			int elementType = com.valsalia.xml.xpath.FunctionTable.lookupFunction(name);
			if (elementType > 0) {
				com.valsalia.xml.xpath.LocationStep lstep = new com.valsalia.xml.xpath.LocationStep(name);
				
				// The synthesized column gets no ColumnSpec options, unlike the columns built by
				// buildColumn.
				column = new PropertiesList(lstep,elementType,null);
				// The default type comes from the first value of the source, so every synthesized
				// function column except code 100002 takes that type.
				int defaultType = com.dorlafen.sql.SqlTypeUtil.getSqlType(this.xpathTable.getSource().peek());
				int sqlType;
				switch(elementType)
				{
				// Function code 100002 yields VARCHAR with precision 255.
				case 100002:
					sqlType= Types.VARCHAR;
					column.setPrecision(255);
					break;
				default:
					sqlType = defaultType;
					break;
				}
				
				column.setSqlType(sqlType);
				// Adding it to the SQL cache lets later lookups for the same name succeed in the
				// inherited lookup.
				getSqlCache().addColumn(column, dbName);
			}else
			{
				// Names that already start with '@' are not retried, so the result stays null.
				if(compoundName.joinAll().charAt(0)!='@')
				{
					column = super.getColumnByName(tableHandle,new com.dorlafen.global.CompoundName('@'+compoundName.joinAll()));
				}
			}
		}
		
		return column;
	}
	
	@Override
	protected SourceColumn createCursor(RowSource node, com.dorlafen.global.QualifiedName qualifiedName, int AccessModes, com.dorlafen.sql.Column column, String dbName, com.dorlafen.io.ConnectionSettings b) throws SQLException {
		checkOpen();
		// The query object is built only on an open table, with this table as its owner.
		return new IndexedQuery2(this, node, qualifiedName, AccessModes, column, dbName);
	}

	/**
	 * Releases the table and its underlying file handle.
	 */
	@Override
	public void close() throws SQLException {
		// The nested try/finally blocks make sure dataFile2 and xpathTable are set to null even
		// when super.close or the release throws.
		try {
			super.close();
	
			synchronized (this) {
				try {
					// Releases with mode 6, the value both constructors set with setOpenMode.
					if(dataFile2!=null)dataFile2.release(6, 0);
				} finally {
					this.dataFile2 = null;
				}
			}
		}
		finally{
			xpathTable = null;
		}
	}

	@Override
	protected com.dorlafen.io.CloseableHandle openCursorById(Object tag, long recordId, boolean bLockForWrite, int accessToken) throws SQLException {
		// The handle is keyed by the shifted rowid from rowidBase, not by the bare record number,
		// and covers a length of 1.
		return(new RecordHandle(tag, this.rowidBase(recordId),(long)1, bLockForWrite));
	}

	protected long rowidBase(long aLong) throws SQLException {
		// Adds a fixed offset to the record number, e.g. record 1 becomes 72057594037927937.
		return(72057594037927936L + aLong);
	}

	@Override
	public com.dorlafen.io.ArchiveNode getFile() {
		return metaInfo;
	}

	@Override
	public long getRowCount(boolean calculate, int AccessModes) throws SQLException {
		// Neither parameter is read; without a repeat step the count comes from the row list
		// alone.
		long rowCount = countRows(this.xpathTable.getRows());
		if (this.xpathTable.repeatStep != null) {
			// repeated rows are only counted once they have all been scanned
			if (this.xpathTable.scannedRows == rowCount)
				rowCount = this.xpathTable.rowPaths.size();
			else {
				// With a repeat step the true count is known only after readRow has scanned every
				// source row, e.g. 10 source rows expanding to 25 paths report Integer.MAX_VALUE
				// until scannedRows reaches 10, then 25.
				rowCount = Integer.MAX_VALUE;
			}
		}
		return rowCount;
	}

	/**
	 * JdbcTypes.LOCK is the marker returned past the end of a row list throughout this class.
	 */
	private int countRows(com.dorlafen.global.ObjectList rows) {
		if (com.dorlafen.json.Finder.hasContent(rows)) {
			// When a second entry exists, the count is the size of the first entry taken as a
			// list; a single entry counts as 1.
			if (rows.get2(1L) != com.dorlafen.global.JdbcTypes.LOCK)
				return ((com.dorlafen.global.AbstractObjectList) rows.getFirst()).size();
			return (1);
		}
		// An XmlNode with neither attributes nor content counts as 0 rows; any other non-list
		// value counts as 1.
		if (rows instanceof com.valsalia.xml.XmlNode) {
			com.valsalia.xml.XmlNode node = (com.valsalia.xml.XmlNode) rows;
			if (node.getAttributes() == null && node.getContent() == null)
				return (0);
		}
		return (1);
	}

	@Override
	protected Object readColumn(Object data, com.dorlafen.sql.Column column, int userAccessToken, String dbName) throws SQLException {
		Object[] rowValues = (Object[])data;
		Object value = null;
		// The column must be a ColumnRef wrapping a PropertiesList; any other kind makes this cast
		// throw.
		PropertiesList column2 = (PropertiesList) ((ColumnRef) column).self();
		if (rowValues != null) {
			// findColumn matches on both the descriptor's hash code and its name.
			int pos = (this.xpathTable.findColumn(column2.hashCode(), column2.getName()));
			if (pos >= 0) {
				value = pos >= 0 ? evalColumn(rowValues, this.xpathTable.steps[pos]) : null;
			}
			else if(rowValues[0]!=null)
			{
				// Columns with no matching step, such as synthesized function columns, are read by
				// position only when the row's first slot is set.
				if(rowValues.length > column2.getColumnIndex())
					value = rowValues[column2.getColumnIndex()];
				else
				{
					// Reached only when the index lies past the row array; if no function matches,
					// value stays null.
					int userFuncType = com.valsalia.xml.xpath.FunctionTable.lookupFunction(column2.getName());
					if (userFuncType > 0) {
						value = com.valsalia.xml.xpath.FunctionTable.evaluateFunction(
								rowValues[0], userFuncType,
								this.xpathTable.context.timeZone);
					}
					else if (rowValues.length > column2.getColumnIndex())
						value = rowValues[column2.getColumnIndex()];
				}
			}
		}

		// size() gives the SQL type code here, as the Types case labels show.
		switch(column.size())
		{
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// Date strings are parsed only for BaseType columns. Other values are returned as
			// read.
			if(value instanceof String&&column2 instanceof BaseType)
				return BaseType.convertValue((String)value,(BaseType)column2,dbName);
			break;
		default:
			break;
		}
		
		return value;
	}

	@Override
	public boolean isDeleted(long recno, com.dorlafen.io.ConnectionSettings b) throws SQLException {
		// A record counts as deleted only when its number exceeds the row count; with unscanned
		// repeats that count is Integer.MAX_VALUE, so nothing counts as deleted.
		return (recno > this.getRowCount(false, b.timeout)&&recno>this.getRowCount(true, b.timeout));
	}

	@Override
	protected void fillRows(TableHandle tableHandle, long recno, ColumnSet keys, int count, com.dorlafen.io.ConnectionSettings b) throws SQLException {
		this.checkOpen();
		LockManager qfilter = tableHandle == null ? null : tableHandle.getFilter();
		if (qfilter != null) {
			// For lock types 2, 4 and 8, unless keys already holds cached rows, every requested
			// record is checked for a lock held elsewhere, and the first one found fails with code
			// 270338.
			switch (qfilter.lockType) {
			case 2:
			case 4:
			case 8:
				if(keys.isCached())
					break;
		
				for (int i = 0; i < count; i++) {
					if (this.waitForRecordLock(qfilter,
							recno + i, b.timeout)) {
						throw (com.dorlafen.global.SqlErrors.create("Failed to read Record of "
								+ (recno + i) + " in " + this.getName()
								+ " since it has been locked by another process",
								270338));
					}
				}
				break;
			default:
				break;
			}
		}
		
		// The row count is reset before the early returns, so an out-of-range request leaves keys
		// empty instead of holding stale rows.
		keys.setRowCount(0);
		try {
			// Record numbers are 1-based; 0 or below, and anything above 2047, yield no rows.
			if(recno<=0)return;
			if(recno>2047L) return; 
			for (long i = recno; count > 0; count--, i++) {
				// Stops at the end of the table, e.g. recno 9 with count 5 on 10 rows loads only
				// rows 9 and 10.
				if(i > this.getRowCount(false, 0))
					break;
				// Both setters write to the slot at the current row count, so they must run before
				// incrementRowCount moves on to the next slot.
				keys.setRawValue(keys.getRowCount(), readRow(i));
				keys.setLongValue(keys.getRowCount(), i);
				keys.incrementRowCount();
			}
	
		}
		catch (SQLException e) {
			throw (com.dorlafen.global.SqlErrors.create("Failed to go Rowid " + recno + " of table " + this.getName() + ":"+e.getMessage()
					, e));
		}
	}

	@Override
	protected boolean updateRow(CachingTableCursor bufferedResultSet, long l, boolean delete,com.dorlafen.io.ConnectionSettings b, String dbName) throws SQLException {
		if (!delete)return(false);
		checkOpen();
		boolean logicalUpdate;
		LockManager qfilter = bufferedResultSet.getFilter();
		// For lock types 2, 4 and 8 under commitMode 0, a change is only buffered (logicalUpdate
		// false) and is written later by applyUpdates. Otherwise control falls into default and
		// writes at once between closeOtherCursors and incrementChangeCount.
		switch (bufferedResultSet.getType()) {
		case 2:
		case 4:
		case 8:
			if(qfilter.commitMode == 0) {
				logicalUpdate = false;
				break;
			}
		default:
			logicalUpdate = true;
			closeOtherCursors(bufferedResultSet);
			break;
		}
		com.dorlafen.io.CloseableHandle lockHandle = null;
		// A record number below 1 is an error only for an immediate delete; a buffered delete goes
		// on without taking a lock.
		if (l < 1) {
			if (logicalUpdate)
				throw (com.dorlafen.global.SqlErrors.create(
						"Failed to delete because of an invalid record number: "
								+ l + "!",393216));
		} else
			lockHandle = this.lockRecord(qfilter, l, false, b.timeout);
		try {
			// Holds the row's current values, merged with buffered changes on the buffered path;
			// null means there is nothing to delete, and the finally block still releases the
			// lock.
			Object[] changeData = readChangeData(bufferedResultSet, l,logicalUpdate, dbName);
			if (changeData == null)return(false);
						
			if (this.xpathTable.repeatStep != null) {
			}

			if (logicalUpdate) {
				// removeRow takes a 0-based index, hence l - 1.
				this.xpathTable.removeRow(l - 1, false);
				this.flushStorage();
				
				// The evaluator is told about the delete along with the values the row held before
				// it.
				if(getEvaluator()!=null)
					getEvaluator().recordDeleted(l, changeData, dbName);
			}
			// Under commitMode 0, types 2, 4 and 8 record the change in the buffered set and then
			// fall through to also register a pending operation; type 1 only registers the pending
			// operation.
			if(qfilter.commitMode == 0) {
				switch (bufferedResultSet.getType()) {
				case 2:
				case 4:
				case 8:
					((BufferedResultSet) bufferedResultSet).applyUpdate(
									72,
									new FilterEntry(l,
											changeData, null));
				// Reached from the cases above by fall-through as well as directly.
				case 1:
					qfilter.addPending(new PendingOperation(bufferedResultSet,lockHandle,72,l,
							changeData, null, b.timeout ,dbName));
					// the pending operation releases the lock
					lockHandle = null;
					break;
				default:
					break;
				}
				// The change count rises here only for immediate writes under commitMode 0.
				if (logicalUpdate)
					this.incrementChangeCount(bufferedResultSet);
			}
		} catch (SQLException e) {
			throw (com.dorlafen.global.SqlErrors.create("Failed to "
					+ (delete ? "delete" : "recall") + " Record " + l
					+ " of table " + this.getName() + ":"+e.getMessage(), e));
		} finally {
			// When a pending operation has taken over the lock, lockHandle is null here and only
			// the record itself is released.
			releaseRecord(l, lockHandle);
		}
		return(true);
	}

	@Override
	protected long updateBatch(CachingTableCursor bufferedResultSet,
			long recordNumber, com.dorlafen.sql.Column[] selectedColumns,
			Object[] afterUpdateValues, ResultHolder resultRegister,
			com.dorlafen.io.ConnectionSettings b, String dbName) throws SQLException {
		checkOpen();
		boolean logicalUpdate;
		LockManager qfilter = bufferedResultSet.getFilter();
		switch (bufferedResultSet.getType()) {
		case 2:
		case 4:
		case 8: 
			if(qfilter.commitMode == 0) {
				logicalUpdate = false;
				recordNumber = ((BufferedResultSet) bufferedResultSet)
						.nextTempRowId();
				break;
			}
		default:
			logicalUpdate = true;
			closeOtherCursors(bufferedResultSet);
			// Reset to 0 because appendRow below supplies the real record number.
			recordNumber = 0;
			break;
		}
		com.dorlafen.io.CloseableHandle lockHandle = null;
		try {
			// Values are placed by column index into an array sized to the steps; a column whose
			// index is past the last step is ignored.
			Object[] afterUpdateExprValues = new Object[this.xpathTable
					.steps.length];
			for (int i = 0; i < selectedColumns.length; i++) {
				com.dorlafen.sql.Column addressValue = selectedColumns[i];
				// ColumnRef wrappers are unwrapped so the descriptor's own column index is used.
				if (addressValue instanceof ColumnRef)
					addressValue = ((ColumnRef) addressValue)
							.self();
				int coliindex = addressValue.getColumnIndex();
				if (coliindex < afterUpdateExprValues.length) {
					afterUpdateExprValues[coliindex] = afterUpdateValues[i];
				}
			}
			if (logicalUpdate) {
				recordNumber = this
						.appendRow(afterUpdateExprValues, dbName);
				this.flushStorage();
				// The lock is taken only after the append, because the record number does not
				// exist before it.
				lockHandle = this.lockRecord(qfilter,
						recordNumber, false, b.timeout);
				
				if(getEvaluator()!=null)
					getEvaluator().recordInserted(recordNumber, afterUpdateExprValues,
						dbName);
			}
			if(qfilter.commitMode == 0) {
				switch (bufferedResultSet.getType()) {
				case 2:
				case 4:
				// As in updateRow, buffered cursor types record the insert here and fall through
				// to register the pending operation with code 68.
				case 8:
					((BufferedResultSet) bufferedResultSet).applyUpdate(
									68,
									new FilterEntry(recordNumber, null,
											afterUpdateExprValues));
				case 1:
					qfilter.addPending(new PendingOperation(bufferedResultSet, lockHandle,
									68,recordNumber,null,afterUpdateExprValues,b.timeout,dbName));
					// the pending operation releases the lock
					lockHandle = null;
					break;
				default:
					break;
				}
				if (logicalUpdate)
					this.incrementChangeCount(bufferedResultSet);
			}
			// Generated record numbers are collected as a single BIGINT column named __rowid__,
			// created lazily on the first insert and grown by one row per call.
			if (ResultHolder.isPresent(resultRegister)) {
				if (resultRegister.rows == null) {
					resultRegister.column = new com.dorlafen.sql.ResultColumn(
							null, 0, "__rowid__", Types.BIGINT, 0,
							11,
							0, 0, null);
					resultRegister.rows = new com.dorlafen.global.ObjectArrayList(1);
				}
				resultRegister.rows
						.append(new Object[] { com.dorlafen.global.ValueConverter
								.boxLongAsNumber(recordNumber) });
			}
			return(recordNumber);
		} catch (SQLException e) {
			throw (com.dorlafen.global.SqlErrors.create(
					"Failed to insert a new record into table  "
							+ this.getName() + ":"+e.getMessage(), e));
		} finally {
			// On the buffered path recordNumber is the temporary id, and the lock is usually null
			// because the pending operation has taken it over.
			releaseRecord(recordNumber, lockHandle);
		}
	}

	@Override
	public void applyUpdates(PendingOperation originalFilter) throws SQLException {
		switch (originalFilter.owner.getType()) {
		case 2:
		case 4:
		case 8:
			break;
		default:
			return;
		}
		checkOpen();
		closeOtherCursors(originalFilter.owner);
		// The temporary id is kept so that a failed append can put it back into the operation's
		// value.
		long linearAddress = originalFilter.getLong();
		try {
			long resultvar = 0;
			switch (originalFilter.type) {
				
			case -72:
			case 68:
				resultvar = appendRow(
						originalFilter.getSecondArray(),
						originalFilter.name);
				flushStorage();
				
				originalFilter.value = com.dorlafen.global.ValueConverter
						.boxLong(resultvar);
				// After the append the operation's value becomes the real record number, and the
				// lock on it is stored in indexFile for processUpdates to release.
				originalFilter.indexFile = lockKey(
						originalFilter.owner.getFilter(),
						originalFilter.value, false, originalFilter.priority);
				break;
			case 71:
				resultvar = originalFilter.getLong();
				writeRowValues(resultvar,
						originalFilter.getSecondArray(),
						originalFilter.name);
				flushStorage();
				break;
			case 72:
				resultvar = originalFilter.getLong();
				this.xpathTable.removeRow(resultvar - 1, false);
				flushStorage();
				break;
			default:
				break;
			}
			// The change count rises for every code, including ones that no case handles.
			this.incrementChangeCount(originalFilter.owner);
			
			if(getEvaluator()!=null)
				switch (originalFilter.type) {
					
				case -72:
				case 68:
					getEvaluator().recordInserted(resultvar, originalFilter.second,
						originalFilter.name);
					break;
				case 71:
					getEvaluator().recordReplaced(resultvar, originalFilter.first, originalFilter.second, originalFilter.name);
					break;
				case 72:
					getEvaluator().recordDeleted(resultvar, originalFilter.first, originalFilter.name);
					break;
				default:
					break;
				}
		} catch (SQLException e) {
			// On a failed append with code 68, the new lock is released and the operation is
			// restored to its temporary id; the error is raised with code 262144 and the cause
			// chained as the next exception.
			if (originalFilter.type == 68) {
				this.releaseLock(originalFilter.value,
						originalFilter.indexFile);
				originalFilter.indexFile = null;
				originalFilter.value = com.dorlafen.global.ValueConverter.boxLong(linearAddress);
			}
			SQLException ex = com.dorlafen.global.SqlErrors.create("Failed to commit Record "
					+ originalFilter.value + " of table " + this.getName() + ":"+e.getMessage(),
					262144);
			ex.setNextException(e);
			throw ex;
		}
	}

	@Override
	public void processUpdates(PendingOperation originalFilter, boolean aBoolean)
			throws SQLException {
		switch (originalFilter.owner.getType()) {
		case 2:
		case 4:
		case 8:
			if (aBoolean)
				break;
			((BufferedResultSet) originalFilter.owner).applyChange(originalFilter);
			this.releaseLock(originalFilter.value,
					originalFilter.indexFile);
			originalFilter.indexFile = null;
			return;
		default:
			break;
		}
		checkOpen();
		closeOtherCursors(originalFilter.owner);
		try {
			long resultvar = originalFilter.getLong();
			switch (originalFilter.type) {
				
			case -72:
			case 68:
				// Code 68 and -72 rows were appended by applyUpdates, so undoing them removes the
				// row at value - 1.
				this.xpathTable.removeRow(resultvar - 1, false);
				break;
			case 71:
			case 72:
				writeRowValues(resultvar, originalFilter.getFirstArray(), originalFilter.name);
				flushStorage();
				break;
			default:
				break;
			}
			this.incrementChangeCount(originalFilter.owner);
			
			if(getEvaluator()!=null)
				switch (originalFilter.type) {
					
				case -72:
				case 68:
					// The evaluator hears the inverse event: an undone insert is reported as a
					// delete, an undone delete as an insert, and a replace with its old and new
					// arrays swapped.
					getEvaluator().recordDeleted(resultvar, originalFilter.second, originalFilter.name);
					break;
				case 71:
					getEvaluator().recordReplaced(resultvar, originalFilter.second, originalFilter.first, originalFilter.name);
					break;
				case 72:
					getEvaluator().recordInserted(resultvar, originalFilter.first, originalFilter.name);
					break;
				default:
					break;
				}			
		} catch (SQLException e) {
			SQLException ex = com.dorlafen.global.SqlErrors.create("Failed to rollback Record "
					+ originalFilter.value + " of table " + this.getName() + ":"+e.getMessage(), 262144);
			ex.setNextException(e);
			throw ex;
		} finally {
			// The lock is released even when the reversal fails, and indexFile is cleared so it is
			// not released twice.
			this.releaseLock(originalFilter.value,
					originalFilter.indexFile);
			originalFilter.indexFile = null;
		}
	}

	/**
	 * Updates the given columns of one row.
	 * 
	 * @return recno, or 0 when appendLinear is set
	 */
	@Override
	protected long insertRows(CachingTableCursor bufferedResultSet, long recno, Object assignVaue, Object[] newValues,
			Object[] assignment, int[] rowsToModify, boolean appendLinear,
			com.dorlafen.io.ConnectionSettings b, String dbName) throws SQLException {
		// Flow: evaluate the assignment expressions, flatten grouped column lists into parallel
		// column and value arrays, drop the columns whose value is unchanged, build the full
		// after-image, and then either write it to the row node at once or buffer it as operation
		// 71.
		if (appendLinear) {
			if (!updateRow(bufferedResultSet, recno, false, b, dbName)
					|| newValues.length == 0)
				return(0);
		}
		checkOpen();
		boolean logicalUpdate;
		LockManager qfilter = bufferedResultSet.getFilter();
		switch (bufferedResultSet.getType()) {
		case 2:
		case 4:
		case 8:
			if(qfilter.commitMode == 0) {
				logicalUpdate = false;
				break;
			}
		default:
			logicalUpdate = true;
			closeOtherCursors(bufferedResultSet);
			break;
		}
		com.dorlafen.io.CloseableHandle lockHandle = null;
		// As in updateRow, a record number below 1 fails only for an immediate update.
		if (recno < 1) {
			if (logicalUpdate)
				throw (com.dorlafen.global.SqlErrors.create(
						"Failed to update data because of an invalid record number: "
								+ recno + "!",
								393216));
		} else
			lockHandle = this.lockRecord(qfilter, recno, false, b.timeout);
		try {

			Object[] changeData = readChangeData(bufferedResultSet, recno,logicalUpdate, dbName);
			com.dorlafen.sql.Column[] v;
			// assignVaue is either a flat Column[] with one value per column, or a Column[][]
			// where each group may take several values at once.
			if (assignVaue instanceof com.dorlafen.sql.Column[]) {
				v = (com.dorlafen.sql.Column[]) assignVaue;
				// Only the positions listed in rowsToModify are evaluated; the other entries of
				// newValues are used as given.
				if (rowsToModify != null)
					for (int i = 0; i < rowsToModify.length; i++)
						newValues[rowsToModify[i]] = com.valsalia.expression.ExpressionUtil.evaluate(
								assignment[rowsToModify[i]],b.pageCacheSize,dbName
								);
			} else {
				com.dorlafen.sql.Column[][] v2 = (com.dorlafen.sql.Column[][]) assignVaue;
				if (rowsToModify != null)
					for (int i = 0; i < rowsToModify.length; i++)
						if (assignment[rowsToModify[i]] instanceof Assigner) {
							Assigner assigner = (Assigner) assignment[rowsToModify[i]];
							newValues[rowsToModify[i]] = assigner
									.evaluateValues(v2[rowsToModify[i]].length,b.pageCacheSize,dbName);
						} else
							newValues[rowsToModify[i]] = com.valsalia.expression.ExpressionUtil.evaluate(
									assignment[rowsToModify[i]],b.pageCacheSize,dbName
									);
				com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList(
						v2.length * v2[0].length);
				com.dorlafen.global.ObjectArrayList list2 = new com.dorlafen.global.ObjectArrayList(
						v2.length * v2[0].length);
				// Flattens the groups, e.g. groups {[a],[b,c]} with values {1,[2,3]} become
				// columns a, b, c with values 1, 2, 3.
				for (int i = 0; i < v2.length; i++) {
					if (v2[i].length == 1) {
						list.append(v2[i][0]);
						list2.append(newValues[i]);
						continue;
					}
					// A group of several columns needs an Object[] of the same length, otherwise
					// error 139299 is raised.
					if (!(newValues[i] instanceof Object[]))
						throw (com.dorlafen.global.SqlErrors.create(
								"Update batch column list need "
										+ v2[i].length + " values",
								139299));
					Object[] values = (Object[]) newValues[i];
					if (values.length != v2[i].length)
						throw (com.dorlafen.global.SqlErrors
								.create("The value count of update batch column list should be "
										+ v2[i].length
										+ ", not "
										+ values.length,
										139299));
					for (int j = 0; j < v2[i].length; j++) {
						list.append(v2[i][j]);
						list2.append(values[j]);
					}
				}
				v = new com.dorlafen.sql.Column[list.size()];
				list.fillArray(v);
				newValues = list2.toArray();
			}
			if (changeData != null) {
				// drop the columns whose value does not change
				for (int i = 0; i < v.length; i++) {
					// Compares the stored value at the column's index with the new one; i-- keeps
					// the loop on the element that shifted into the removed slot, e.g. removing
					// index 1 of [a,b,c] checks c next at index 1.
					if (com.dorlafen.global.ValueConverter.valueEqualsConverting(changeData[v[i]
							.getColumnIndex()], newValues[i], false, dbName)) {
						v = (com.dorlafen.sql.Column[]) com.dorlafen.global.ArrayUtil.removeObject(v, i);
						newValues = com.dorlafen.global.ArrayUtil.removeObject(newValues, i);
						i--;
					}
				}
				// If every assigned value is unchanged, nothing is written and recno is returned;
				// the finally block still releases the lock.
				if (v.length == 0)
					return(recno);
			}
			// The after-image starts as a copy of the old values cut to the cursor's column count,
			// then the changed values are placed by column index.
			Object[] afterUpdateExprValues = new Object[countColumns(bufferedResultSet)];
			if (changeData != null) {
				System.arraycopy(changeData, 0, afterUpdateExprValues,
						0,
						changeData.length > countColumns(bufferedResultSet) ? countColumns(bufferedResultSet)
								: changeData.length);
			}
			for (int i = 0; i < v.length; i++)
				afterUpdateExprValues[v[i].getColumnIndex()] = newValues[i];
			// A second whole-row comparison catches changes that turn out equal after conversion.
			if (com.dorlafen.global.ValueConverter.arrayEquals(changeData,
					afterUpdateExprValues, false)) {
				return recno;
			}
			if (this.xpathTable.repeatStep != null) {
			}
			if (logicalUpdate) {
				// Values are stored as strings in the nodes, so they are converted before the row
				// is updated.
				for (int i = 0; i < v.length; i++) {
					newValues[i] = com.dorlafen.global.ValueConverter.toStringValue(newValues[i],dbName);
				}
				// updateLinkedRows takes a 0-based row, hence recno - 1.
				updateLinkedRows(this.xpathTable.getRows(), recno - 1,this.xpathTable,  v, newValues);
				this.flushStorage();
				
				if(getEvaluator()!=null)
					getEvaluator().recordUpdated(getEvaluator().columnMask(this, v, false), recno, changeData,
						afterUpdateExprValues, dbName);
			}

			if (qfilter.commitMode == 0) {
				switch (bufferedResultSet.getType()) {
				case 2:
				case 4:
				// Buffered cursor types record the update here and fall through to register the
				// pending operation with code 71.
				case 8:
					((BufferedResultSet) bufferedResultSet).applyUpdate(
							71,
							new FilterEntry(recno, changeData,
									afterUpdateExprValues));
				case 1:
					qfilter.addPending(new PendingOperation(bufferedResultSet,
									lockHandle, 71, recno,
									changeData, afterUpdateExprValues, b.timeout,dbName));
					// the pending operation releases the lock
					lockHandle = null;
					break;
				default:
					break;
				}
				if (logicalUpdate)
					this.incrementChangeCount(bufferedResultSet);
			}
		} finally {
			releaseRecord(recno, lockHandle);
		}
		return(recno);
	}

	@Override
	protected boolean isLocked(Object index) throws SQLException {
		this.checkOpen();
		return(super.isLocked(index));
	}

	@Override
	protected int executeSqlUpdate(int policy, String sql, Object[] args) throws SQLException {
		this.checkOpen();
		if (getIndexes() == null)
			return(0);
		int updateCount = getIndexes().lookupIndex(sql);
		if (updateCount < 0) {
			// The pseudo entries -1 and -2 registered in prepareIndexes always answer 2.
			if (updateCount == -2
					|| updateCount == -1) {
				return(2);
			}
			return(args != null ? runStatement(policy, sql,
					args, 0) : 0);
		} else
			return(((ChangeSet) getIndexes().getValue(
					updateCount)).getKind());
	}

	/**
	 * Changes the access mode. A writable access mode upgrades the underlying
	 * file from "r" (read-only) to "rw" (read-write). It may fail when the file
	 * is on a read-only disk.
	 */
	@Override
	public void setTimeout(int AccessModes) throws SQLException {
		try {
			this.checkOpen();
			if (com.dorlafen.io.AccessModes.isWrite(AccessModes)) {
				int brwAccess=3;
				if(dataFile2!=null) dataFile2.setAccessMode(brwAccess);
			}
		} catch (SQLException e) {
			throw( com.dorlafen.global.SqlErrors.create(
					"Failed to upgrade the access mode of " + this.getName()
							+ " table from \"r\" to \"rw\"", e));
		}
	}

	/**
	 * recno below 1 reads no stored row, so changeData starts as null; on the buffered path it is
	 * then passed through the result set's mergeChange together with recno.
	 */
	private Object[] readChangeData(CachingTableCursor bufferedResultSet, long recno,boolean logicalUpdate,
			String dbName) throws SQLException {
		Object[] changeData = null;
		if (recno > 0)
			changeData = this.readRow(recno);
		if (!logicalUpdate)
			changeData = (Object[]) ((BufferedResultSet) bufferedResultSet)
					.mergeChange(recno, changeData);
		return(changeData);
	}

	/**
	 * Applies ALTER requests keyed by number: key 100 holds rename pairs, 99 added definitions,
	 * 102 modified definitions and 73 dropped names. Renames run first and may return early; the
	 * rest then edit the steps, descriptors and node data together. Returns 1, or -1 when nothing
	 * is left in the change list.
	 */
	protected int modifyTable(com.dorlafen.global.IntKeyHashMap alterRequests,  XmlTableManager schemaIndex) throws SQLException {
		checkOpen();
		flushStorage();
		// rename columns
		try {
			
			com.dorlafen.global.AbstractObjectList alterColumnName = (com.dorlafen.global.AbstractObjectList) alterRequests
					.get(100);
			// Each rename entry is {old name, new name}, and the old name must resolve to an
			// existing column or error 213249 is raised.
			if (alterColumnName != null) {
				int[] referedColumnIndex = new int[alterColumnName.size()];
				String[] dropTarget = new String[referedColumnIndex.length];
				for (int i = 0; i < alterColumnName.size(); i++) {
					String[] addressValue = (String[]) alterColumnName
							.get3( i);
					com.dorlafen.sql.Column column = lookupColumnByName(addressValue[0]);
					if (column == null) {
						throw com.dorlafen.global.SqlErrors.create("Invalid column: "
								+ addressValue[0],
								213249);
					}

					referedColumnIndex[i] = column.getColumnIndex();
					dropTarget[i] = addressValue[1];
					column.setValue(addressValue[1]);
					this.getSqlCache().putColumn(addressValue[0], column);
				}
				// The node data is renamed before the steps are replaced, while the old steps can
				// still locate it.
				com.valsalia.xml.xpath.FunctionTable.renameColumns(this.xpathTable
						.getRows(), this.xpathTable, 
						referedColumnIndex, dropTarget);
				for (int i = 0; i < referedColumnIndex.length; i++) {
					int dropIndex = referedColumnIndex[i];
					// The old step expression is kept so the renamed descriptor can also be put in
					// the cache under it.
					String oldColumnName = this.xpathTable.steps[dropIndex]
							.getExpression();
					this.xpathTable.steps[dropIndex] = new com.valsalia.xml.xpath.LocationStep(
							dropTarget[i]);
					PropertiesList column = columns[dropIndex];
					column.setValue(dropTarget[i]);
					this.getSqlCache().putColumn(oldColumnName, column);
				}
				// Steps were replaced above, so the table must refresh whatever it derived from
				// them.
				this.xpathTable.refresh();
			}
		} catch (SQLException e) {
			throw (com.dorlafen.global.SqlErrors.create("Failed to alter table " + this.getName() + ":"+e.getMessage(), e));
		}

		com.dorlafen.global.AbstractObjectList alterColumnAdds = (com.dorlafen.global.AbstractObjectList) alterRequests
				.get(99);
		com.dorlafen.global.AbstractObjectList alterColumnModify = (com.dorlafen.global.AbstractObjectList) alterRequests
				.get(102);
		com.dorlafen.global.AbstractObjectList alterColumnDel = (com.dorlafen.global.AbstractObjectList) alterRequests
				.get(73);
		// With only renames (or nothing) requested, the method returns 1 here.
		if (alterColumnAdds == null && alterColumnModify == null
				&& alterColumnDel == null)
			return 1;
			
		// each entry holds {new definition, existing column}
		com.dorlafen.global.ObjectArrayList diff = new com.dorlafen.global.ObjectArrayList();
		// Maps the name of each column added in this request to its position in diff, so later
		// modify or drop entries can find it.
		com.dorlafen.global.ObjectIntHashMap indexes = new com.dorlafen.global.ObjectIntHashMap(5, true);
		// Seeded with the visible columns only, so for those columns the diff position equals the
		// column index.
		for (int i = 0; i < this.getColumnCount(); i++) {
			diff.append(new Object[] { null, this.columns[i] });
		}
		if (alterColumnAdds != null)
			for (int i = 0; i < alterColumnAdds.size(); i++) {
				SqlType addresses = (SqlType) alterColumnAdds
						.get3( i);
				// Adding an existing column fails with 213249; adding the same new name twice
				// keeps the later definition in the first entry.
				if (lookupColumnByName(addresses.getName()) != null)
					throw (com.dorlafen.global.SqlErrors.create("Refuse to add an existed column " + addresses.getName(), 213249));
				int index = indexes.get(addresses.getName());
				if (index < 0) {
					indexes.put(addresses.getName(), diff.size());
					diff.append(new Object[] { addresses,
							null });
				} else {
					((Object[]) diff.get3( index))[0] = addresses;
				}
			}
		if (alterColumnModify != null) {
			for (int i = 0; i < alterColumnModify.size(); i++) {
				SqlType addresses = (SqlType) alterColumnModify
						.get3( i);
				com.dorlafen.sql.Column column = lookupColumnByName(addresses
						.getName());
				Object[] columns;
				// A modify may target an existing column or a column added earlier in the same
				// request; any other name fails with 213249.
				if (column != null) {
					columns = (Object[]) diff.get3(
							column.getColumnIndex());
				} else {
					int index = indexes.get(addresses.getName());
					if (index < 0)
						throw (com.dorlafen.global.SqlErrors.create("Refuse to modify an inexistent column " + addresses.getName(), 213249));
					columns = (Object[]) diff.get3(
							index);
				}
				columns[0] = addresses;
			}
		}
		// One flag per existing column marks the ones being dropped.
		boolean[] dropstatus = new boolean[this.columns.length];
		if (alterColumnDel != null) {
			for (int i = 0; i < alterColumnDel.size(); i++) {
				String dropColumnName = (String) alterColumnDel
						.get3( i);
				com.dorlafen.sql.Column column = lookupColumnByName(dropColumnName);
				Object[] columns;
				if (column != null) {
					columns = (Object[]) diff.get3(
							column.getColumnIndex());
					dropstatus[column.getColumnIndex()] = true;
				} else {
					int index = indexes.get(dropColumnName);
					if (index < 0)
						throw (com.dorlafen.global.SqlErrors.create("Refuse to drop an inexistent column " + dropColumnName, 213249));
					columns = (Object[]) diff.get3(
							index);
				}
				// Clearing both slots marks the entry for removal in the next loop.
				columns[1] = null;
				columns[0] = null;
			}
		}
		// Removing from the end keeps the positions of entries not yet visited valid.
		for (int i = diff.size() - 1; i >= 0; i--) {
			Object[] columns = (Object[]) diff.get3(i
					);
			if (columns[0] == null && columns[1] == null) {
				diff.removeAt(i);
			}
		}
		// Node data is dropped from the highest index down so the lower indexes stay valid while
		// columns are removed.
		for(int i=dropstatus.length-1;i>=0;i--)
		{
			if(dropstatus[i])
				com.valsalia.xml.xpath.FunctionTable.dropColumn(this.xpathTable.getRows(), this.xpathTable, i);
		}
		
		// rebuild the steps and columns without the dropped ones
		com.dorlafen.global.ObjectArrayList newxpath = new com.dorlafen.global.ObjectArrayList();
		com.dorlafen.global.ObjectArrayList newColumns = new com.dorlafen.global.ObjectArrayList();
		// Rebuilds the step and descriptor lists without the dropped columns and without any step
		// that isDependent reports as depending on a dropped step.
		P: for (int i = 0; i < this.xpathTable.steps.length; i++) {
			boolean skip = dropstatus[i];
			if (skip)
				continue P;
			for (int j = 0; j < dropstatus.length && !skip; j++) {
				if (dropstatus[j]) {
					skip = com.valsalia.xml.xpath.FunctionTable
							.isDependent(
							this.xpathTable.steps[j],
							this.xpathTable.steps[i],
							this.xpathTable.context
									.timeZone);
				}
			}
			if (skip)
				continue P;
			newxpath.append(this.xpathTable.steps[i]);
			newColumns.append(this.columns[i]);
		}
		this.xpathTable.steps = new com.valsalia.xml.xpath.LocationStep[newxpath
				.size()];
		newxpath.fillArray(this.xpathTable.steps);
		this.xpathTable.refresh();

		this.columns = new PropertiesList[newColumns.size()];

		newColumns.fillArray(this.columns);
		// The cache is cleared and reloaded because column indexes have shifted.
		getSqlCache().clear();
		getSqlCache().initColumns(this.columns, dbName);
		// diff is empty only when no existing column remains and nothing was added.
		if (diff.size() == 0)
			return -1;

		// Only entries with no existing column, i.e. additions, create new steps; entries that
		// pair a new definition with an existing column are skipped in this loop.
		for (int i = 0; i < diff.size(); i++) {
			Object[] columns = (Object[]) diff.get3(i);
			if (columns[1] != null)
				continue;
			SqlType properties = (SqlType) columns[0];
			
			// New columns are appended after the last step, so the step count is the new index.
			int referedColumnIndex = this.xpathTable.steps.length;
			com.valsalia.xml.xpath.LocationStep lstep = this.xpathTable.addStep(
					referedColumnIndex, properties.asString(schemaIndex.getFormatOptions()));

			PropertiesList column = new PropertiesList(
					lstep, referedColumnIndex,this.options
					);

			// properties.size() gives the SQL type code; a precision of 0 is replaced by 20.
			column.setSqlType(properties.size());
			if (properties.getPrecision() == 0)
				column.setPrecision(20);
			else
				column.setPrecision(properties.getPrecision());
			this.columns = (PropertiesList[]) com.dorlafen.global.ArrayUtil.append(
					this.columns, column);
			getSqlCache().addColumn(column, dbName);
		}
		return(1);
	}

	/**
	 * A null array writes nothing; otherwise the values are converted to strings in place and
	 * bound into the 0-based row recno - 1.
	 */
	private void writeRowValues(long recno, Object[] newValues, String dbName) throws SQLException {
		if (newValues != null) {
			for (int i = 0; i < newValues.length; i++) {
				newValues[i] = com.dorlafen.global.ValueConverter.toStringValue(newValues[i], dbName);
			}
			com.valsalia.xml.xpath.XPathUtils.bindChild(xpathTable.getRows(),
					recno - 1, this.xpathTable, newValues);
		}
	}

	/**
	 * Creates a row node, sets the path of each non-null value's step, and returns what addRow
	 * gives back, which the callers use as the new record number. values must not be longer than
	 * steps, and it is converted to strings in place.
	 */
	private long appendRow(Object[] values, String dbName) throws SQLException {
		com.valsalia.xml.XmlNode xmldoc = this.xpathTable.createRow();
		for (int i = 0; i < values.length; i++) {
			values[i] = com.dorlafen.global.ValueConverter.toStringValue(values[i], dbName);
			if (values[i] != null) {
				com.valsalia.xml.xpath.XPathUtils.setPath(xmldoc, this.xpathTable.steps[i],
						values[i], this.xpathTable.context, 0);
			}
		}
		return(this.xpathTable.addRow(xmldoc));
	}

	/**
	 * Every step is set with a null value, so the new row has a node for each column but no data.
	 */
	protected int insertEmptyRow() throws SQLException {
		final com.valsalia.xml.XmlNode root = this.xpathTable.createRow();
		// set empty node
		for (int i = 0; i < this.xpathTable.steps.length; i++) {
			com.valsalia.xml.xpath.XPathUtils.setPath(root, this.xpathTable.steps[i], null,
					this.xpathTable.context, 0);
		}
		return(this.xpathTable.addRow(root));
	}

	/**
	 * A negative width means not yet measured: rows are scanned until the LOCK marker or the row
	 * count, and the width grows to the longest String value; an SQLException stops the scan,
	 * leaving the width measured so far.
	 */
	public synchronized int getColumnWidth(int columnIndex) {
		com.valsalia.xml.xpath.LocationStep step = this.xpathTable.steps[columnIndex];
		if (step.getWidth() < 0) {
			int i = 0;
			try {
				while (this.xpathTable.getRows().getAt(
						i) != com.dorlafen.global.JdbcTypes.LOCK
						&& i < this.getRowCount(false, 0)) {
					Object objectValue=readCellValue(step, i);
					if(objectValue instanceof String)
					{
						int width=((String) objectValue).length();
						if (width > step.getWidth())
							step.setWidth(width);
					}
					i++;
				}
			} catch (SQLException e) {
				;
			}
		}
		return(this.xpathTable.steps[columnIndex].getWidth());
	}

	private Object readCellValue(com.valsalia.xml.xpath.LocationStep step, int i) throws SQLException {
		// i is 0-based while readRow takes 1-based record numbers.
		return(evalColumn(readRow(i + 1), step));
	}

	/** Reads one row of the xml data as the values of the table's steps. */
	private Object[] readRow(long recno) throws SQLException {
		// Without a repeat step, record n is simply source row n - 1, bound into one value per
		// step.
		if (this.xpathTable.repeatStep == null) {
			Object rs = this.xpathTable.getRows().getAt(recno - 1);
			if (rs == com.dorlafen.global.JdbcTypes.LOCK) {
				return(null);
			}

			return(com.valsalia.xml.xpath.XPathUtils.bindVariables(rs, this.xpathTable));
		} else {
			// expand repeated nodes until the requested row is known
			long count = recno;
			// Scans source rows one at a time, binding each and letting advanceRowCursor add one
			// path per repeat combination, until enough paths exist for recno or the LOCK marker
			// ends the data.
			while (this.xpathTable.rowPaths.size() < recno) {
				this.xpathTable.currentRow = count;
				Object rs = this.xpathTable.getRows().getAt(
						this.xpathTable.scannedRows);
				if (rs == com.dorlafen.global.JdbcTypes.LOCK) {
					this.xpathTable.currentValues = null;
					break;
				}
				this.xpathTable.currentValues = com.valsalia.xml.xpath.XPathUtils.bindVariables(
						rs, this.xpathTable);
				this.advanceRowCursor(this.xpathTable.currentValues);
				this.xpathTable.scannedRows++;
			}
			// The data ran out before recno was reached, so there is no such row.
			if (recno > this.xpathTable.rowPaths.size())
				return(null);
			int[] ns = this.xpathTable.rowPaths.getRow(
					(int) recno - 1);
			// The last element of a path is the 1-based source row it came from.
			long pos = ns[ns.length - 1];
			// currentValues caches the bound source row, so consecutive records from the same
			// source row are not bound again.
			if (this.xpathTable.currentRow != pos) {
				this.xpathTable.currentRow = pos;
				Object rs = this.xpathTable.getRows().getAt(pos - 1);
				if (rs == com.dorlafen.global.JdbcTypes.LOCK) {
					this.xpathTable.currentValues = null;
				} else {
					this.xpathTable.currentValues = com.valsalia.xml.xpath.XPathUtils.bindVariables(
							rs, this.xpathTable);
				}
			}
			// Copied so that fillDerivedColumns does not overwrite the cached values.
			Object[] values = com.dorlafen.global.ArrayUtil.copyObjects(this.xpathTable.currentValues);
			this.fillDerivedColumns(values, ns,this.xpathTable.rootNode);
			return(values);
		}
	}

	/**
	 * For each repeat node with a level of 0 or more, evaluates its step on the row and, when that
	 * yields a list, keeps only the element at this row's position for that level; child nodes are
	 * then filled the same way.
	 */
	private void fillDerivedColumns(Object[] columns, int[] poss, com.valsalia.xml.xpath.RepeatNode para) {
		if (para.level >= 0) {
			Object value = evalCell(columns, para.step,
					this.xpathTable.context);
			if (value instanceof com.dorlafen.global.ObjectList) {
				value = ((com.dorlafen.global.ObjectList)value).get2(poss[para.level]);
			}
			columns[para.columnIndex] = value;
		}
		if (para.children != null)
			for (int i = 0; i < para.children.length; i++) {
				this.fillDerivedColumns(columns, poss, para.children[i]);
			}
	}

	/**
	 * With unwrapSingle set, a list result is reduced to its first element for steps with a
	 * function code below 100001, aggregate steps, and code 100001 steps that are not multiple.
	 */
	private Object evalColumn(Object[] columns, com.valsalia.xml.xpath.LocationStep step) {
		Object v = evalCell(columns, step, this.xpathTable.context);
		if (this.xpathTable.context.unwrapSingle
				&& v instanceof com.dorlafen.global.ObjectList
				&& (step.getFunctionCode() < 100001
					|| step.isAggregate()
					|| step.getFunctionCode() == 100001 && !step.isMultiple()))
			v = ((com.dorlafen.global.ObjectList)v).getFirst();
		return(v);
	}

	/**
	 * Same unwrapping as evalColumn, but starts from a given parent value rather than from a row
	 * array.
	 */
	private Object evalValue(Object parentExprValue, com.valsalia.xml.xpath.LocationStep currentStep) {
		Object v = com.valsalia.xml.xpath.XPathUtils.evaluateWithContext(parentExprValue, currentStep,
				this.xpathTable.context);
		if (this.xpathTable.context.unwrapSingle
				&& v instanceof com.dorlafen.global.ObjectList
				&& (currentStep.getFunctionCode() < 100001
					|| currentStep.isAggregate()
					|| currentStep.getFunctionCode() == 100001 && !currentStep.isMultiple()))
			v = ((com.dorlafen.global.ObjectList)v).getFirst();
		return(v);
	}

	/**
	 * Finds the value a step starts from: a parent that is free is read from its slot, any other
	 * parent is evaluated recursively, and a step without a parent starts from the row's first
	 * value.
	 */
	private static Object evalCell(Object[] rowvalues, com.valsalia.xml.xpath.LocationStep currentStep,com.valsalia.xml.xpath.EvalContext evalParameters) {
		Object v;
		if (rowvalues == null)
			v = null;
		else if (currentStep.getParent() != null) {
			if (currentStep.getParent().isFree()) {
				v = rowvalues[currentStep.getParent().getSlot()];
			} else
				v = evalCell(rowvalues, currentStep.getParent(),
						evalParameters);
		} else if (currentStep.isFree()) {
			if (currentStep.getParent() != null)
				return(rowvalues[currentStep.getSlot()]);

			v = rowvalues[0];
		} else
			v = rowvalues[0];
		return(com.valsalia.xml.xpath.XPathUtils.evaluateWithContext(v, currentStep, evalParameters));
	}

	/**
	 * The type is inferred only when the step is not multiple, its sqlType still holds the
	 * undetermined marker, and a row count of 0 or more is given; 0 scans every row.
	 */
	private PropertiesList buildColumn(int columnIndex, int numberOfRowsToBeScaned) throws SQLException {

		com.valsalia.xml.xpath.LocationStep lstep = this.xpathTable.steps[columnIndex];
		com.dorlafen.global.BooleanHolder valueSeen = new com.dorlafen.global.BooleanHolder();
		
		// -80298029 marks a step whose type has not been determined yet
		if (!lstep.isMultiple()&&lstep.sqlType == -80298029
				&& numberOfRowsToBeScaned >= 0) {
			if (numberOfRowsToBeScaned == 0)
				numberOfRowsToBeScaned = Integer.MAX_VALUE - 1;
			int[] lengthType = { 0, 0 };// max length, decimal digits
			com.dorlafen.global.IntList types = new com.dorlafen.global.IntList(supportedTypes.length - 1);
			// Only in this case are strings checked against other types; otherwise
			// accumulateTypeHint counts every string as VARCHAR.
			boolean shouldCheckDate = (com.dorlafen.sql.SqlTypeUtil.getSqlType(this.xpathTable
					.getSource().peek()) == 2009);
			com.dorlafen.global.BooleanHolder listSeen = new com.dorlafen.global.BooleanHolder();
			
			// Starts at -1 and takes the element type of the first list value found; it becomes
			// the column type when the candidates do not decide.
			com.dorlafen.global.MutableInt varchar2= new com.dorlafen.global.MutableInt();
			varchar2.set(-1);
			com.valsalia.xml.xpath.LocationStep substep = lstep.getParent();
			for (int i = 0; i < numberOfRowsToBeScaned; i++) {
				if (this.xpathTable.getRows().getAt(i) == com.dorlafen.global.JdbcTypes.LOCK) {
					break;
				}
				if (i >= this.getRowCount(false, 0)) {
					break;
				}
				// A step without a parent reads one value per row; a step with a parent reads the
				// parent, and when that is a list, evaluates the step on each element.
				if (substep == null) {
					// single value
					this.collectTypeHint(
							listSeen,
							varchar2,
							valueSeen,
							this.readCellValue(
									lstep, i), types, lengthType,
							shouldCheckDate);
				} else {
					Object values = this.readCellValue(
							substep, i);
					if (values instanceof com.dorlafen.global.ObjectList) {
						com.dorlafen.global.ObjectList list = (com.dorlafen.global.ObjectList)values;

						for (int j = 0; j < numberOfRowsToBeScaned; j++) {
							Object value;
							if ((value = list.get2(j)) == com.dorlafen.global.JdbcTypes.LOCK)
								break;
							collectTypeHint(
									listSeen,
									varchar2,
									valueSeen,
									this.evalValue(value, lstep),
									types, lengthType, shouldCheckDate);
							if (listSeen.getValue() || types.size() == 0)
								break;
						}
					} else
						this.collectTypeHint(
								listSeen,
								varchar2,
								valueSeen,
								this.readCellValue(
										lstep, i), types, lengthType,
								shouldCheckDate);
				}
				// A list value ends the scan, and so does an empty candidate list, which also
				// resets the maximum length to 0.
				if (listSeen.getValue()) {
					break;
				}
				if (types.size() == 0) {
					lengthType[0] = 0;
					break;
				}
			}
			// Narrowed candidates go through pickSqlType; otherwise a recorded length gives the
			// list type (or -1) with that width; otherwise the step just takes the list type or
			// -1.
			if (types.size() > 0 && types.size() < supportedTypes.length)
					applyTypeHint(lstep,
					pickSqlType(types,true),
					lengthType == null ? null : lengthType);
			else if (lengthType[0] > 0)
				applyTypeHint(lstep, varchar2.get(), lengthType);
			else
				lstep.sqlType = varchar2.get();
		}
		PropertiesList properties = new PropertiesList(
				lstep, columnIndex,this.options
				);
		// The marker survives only when inference was skipped, so such columns default to VARCHAR
		// with precision 20.
		if (lstep.sqlType == -80298029 && !valueSeen.getValue()) {
			properties.setSqlType(Types.VARCHAR);
			properties.setPrecision(20);
		}
		return(properties);
	}

	private void collectTypeHint(com.dorlafen.global.BooleanHolder listSeen,
			com.dorlafen.global.MutableInt listType, com.dorlafen.global.BooleanHolder valueSeen, Object v, com.dorlafen.global.IntList types, int[] b, boolean shouldCheckDate) {
		// Nulls carry no type and are skipped.
		if (v == null)
			return;
		// A list value replaces all candidates with the type of its first element and stops the
		// caller's scan through listSeen.
		if (v instanceof com.dorlafen.global.ObjectList) {
			types.clear();
			listType.set(com.dorlafen.sql.SqlTypeUtil.getSqlType(((com.dorlafen.global.ObjectList)v).getFirst()));
			listSeen.setValue(true);
		} else {
			valueSeen.setValue(true);
			accumulateTypeHint(types, b, v, shouldCheckDate, dbName, options);
		}
	}

	/**
	 * Infers a result column's type from a list of values with the same rules as buildColumn,
	 * except that strings are never checked for numeric or date form, so they count as VARCHAR;
	 * the chosen type, precision, scale and decimal digits are copied onto the column.
	 */
	protected static void inferColumnType(com.dorlafen.sql.ResultColumn column, com.dorlafen.global.AbstractObjectList values, String dbName, ColumnSpec spec) throws SQLException {
		
		// step 1: collect the types of the values
		com.valsalia.xml.xpath.LocationStep lstep = new com.valsalia.xml.xpath.LocationStep(column.getName());
		int[] lengthType = { 0, 0 };// max length, decimal digits
		com.dorlafen.global.IntList types = new com.dorlafen.global.IntList(6);
		boolean shouldCheckDate = false;
		
		boolean isstringSized = false;
		int varchar2 = Types.VARCHAR;
		
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get3(i);
			if (v != null) {
				if (v instanceof com.dorlafen.global.ObjectList) {
					types.clear();
					varchar2 = com.dorlafen.sql.SqlTypeUtil
							.getSqlType(((com.dorlafen.global.ObjectList) v)
									.getFirst());
					break;
				}
				isstringSized=true;
				accumulateTypeHint(types, lengthType, v, shouldCheckDate,
						dbName, spec);
			}
			if (types.size() == 0)
				break;
		}
		
		// step 2: pick the type
		if (types.size() > 0 && types.size() < supportedTypes.length)
			applyTypeHint(lstep, pickSqlType(types,true),
					lengthType == null ? null : lengthType);
		else if (lengthType[0] > 0)
			applyTypeHint(lstep, varchar2, lengthType);
		else
			lstep.sqlType = varchar2;
		// step 3: edit column
		PropertiesList properties = new PropertiesList(lstep,column.getColumnIndex(),spec);
		// isstringSized records that some non-null, non-list value was seen.
		if (lstep.sqlType == -80298029 && !isstringSized) {
			properties.setSqlType(Types.VARCHAR);
			properties.setPrecision(20);
		}
		column.setSqlType(properties.getSqlType());
		column.setPrecision(properties.getPrecision());
		column.setScale(properties.getScale());
		column.setDecimalDigits(properties.getDecimalDigits());
	}

	/**
	 * Merges the types of several columns into one. Two in-row columns of different types become
	 * VARCHAR sized by the other's display size, e.g. INTEGER and DOUBLE give VARCHAR. A long or
	 * out-of-row type, or a larger NUMERIC/DECIMAL precision, is copied over whole; memoMode
	 * forces a copy of the first.
	 */
	protected static void mergeColumnType(
			com.dorlafen.sql.ResultColumn column,
			com.dorlafen.global.AbstractObjectList values,
			boolean memoMode) throws SQLException {
		boolean forcedMerge = memoMode;
		
		for (int i = 0; i < values.size(); i++) {
			com.dorlafen.sql.Column column2 = (com.dorlafen.sql.Column) values.get3(i);

			if (!forcedMerge) {
				if(column2.isLongType()){
					forcedMerge=true;
				}
				else if (!com.valsalia.engine.TypeLengths.isOutOfRow(column.size())
						&& !com.valsalia.engine.TypeLengths.isOutOfRow(column2.size()))
				{
					switch (column2.size()) {
					case Types.NUMERIC:
					case Types.DECIMAL:
						if(column.size() == column2.size())
						{
							forcedMerge=column.getPrecision() < column2.getPrecision();
							break;
						}
						column.setSqlType(Types.VARCHAR);
						column.setPrecision(column2.getDisplaySize());
						break;
					default:
						if(column.size()!=column2.size()){
							column.setSqlType(Types.VARCHAR);
							column.setPrecision(column2.getDisplaySize());
						}
						break;
					}
				}
				else if(column.size() == column2.size())
				{
					forcedMerge=(column2.getPrecision()>column.getPrecision());
				}else if(com.valsalia.engine.TypeLengths.isOutOfRow(column2.size()))
				{
					forcedMerge=true;
				}
				else if (column2.getDisplaySize() > column.getPrecision())
				{
					column.setPrecision(column2.getDisplaySize());
				}
			}

			if (forcedMerge) {
				column.setSqlType(column2.size());
				column.setPrecision(column2.getPrecision());
				column.setScale(column2.getScale());
				column.setDecimalDigits(column2.getDecimalDigits());
				forcedMerge = false;
			}

			// Once the merged column is a long type, no later column can change it.
			if(column.isLongType()) 
				break;
		}
	}

	public static int pickSqlType(com.dorlafen.global.IntList types,
			boolean allowHintedString) {
		// A single candidate is returned as is; otherwise the first match in the order VARCHAR (if
		// allowed), BIGINT, INTEGER, DOUBLE, NUMERIC, TIMESTAMP, DATE, TIME, BIT wins, e.g.
		// {INTEGER, BIGINT} gives BIGINT, and none gives -1.
		if (types.size() == 1)
			return types.at(0);
		int total;
		if (allowHintedString && types.contains(java.sql.Types.VARCHAR)) {
			total = java.sql.Types.VARCHAR;
		} else if (types.contains(java.sql.Types.BIGINT)) {
			total = java.sql.Types.BIGINT;
		} else if (types.contains(java.sql.Types.INTEGER)) {
			total = java.sql.Types.INTEGER;
		} else if (types.contains(java.sql.Types.DOUBLE)) {
			total = java.sql.Types.DOUBLE;
		} else if (types.contains(java.sql.Types.NUMERIC)) {
			total = java.sql.Types.NUMERIC;
		} else if (types.contains(java.sql.Types.TIMESTAMP)) {
			total = java.sql.Types.TIMESTAMP;
		} else if (types.contains(java.sql.Types.DATE)) {
			total = java.sql.Types.DATE;
		} else if (types.contains(java.sql.Types.TIME)) {
			total = java.sql.Types.TIME;
		} else if (types.contains(java.sql.Types.BIT)) {
			total = java.sql.Types.BIT;
		} else {
			total = -1;
		}
		return(total);
	}

	public static void accumulateTypeHint(com.dorlafen.global.IntList types,
			int[] b/* max length, decimal digits */,
			Object v, boolean shouldCheckDate, String dbName, ColumnSpec spec) {
		
		// Each Java class adds its type once; Date here is java.sql.Date, so Time and Timestamp
		// values reach their own branches, and classes not listed add nothing.
		if (v instanceof Integer) {
			if(types.indexOfInt(Types.INTEGER)<0)types.addInt(Types.INTEGER);
		} else if (v instanceof Long) {
			if(types.indexOfInt(Types.BIGINT)<0)types.addInt(Types.BIGINT);
		}  else if (v instanceof Boolean) {
			if(types.indexOfInt(Types.BIT)<0)types.addInt(Types.BIT);
		} else if (v instanceof Double) {
			if(types.indexOfInt(Types.DOUBLE)<0)types.addInt(Types.DOUBLE);
		} else if (v instanceof Date) {
			if(types.indexOfInt(Types.DATE)<0)types.addInt(Types.DATE);
		} else if (v instanceof Time) {
			if(types.indexOfInt(Types.TIME)<0)types.addInt(Types.TIME);
		} else if (v instanceof Timestamp) {
			if(types.indexOfInt(Types.TIMESTAMP)<0)types.addInt(Types.TIMESTAMP);
		} else if (v instanceof String) {
			if(shouldCheckDate)
			{
				accumulateStringHint(types,b,((String)v).length(), (String)v, dbName, spec);
			}
			else
			{
				if(types.indexOfInt( Types.VARCHAR)<0)
					types.addInt(Types.VARCHAR);
				// b[0] tracks the longest string seen, e.g. "abc" then "hello" leaves 5.
				if (b[0] < ((String) v).length())
					b[0] = ((String) v).length();
			}
		} else if (v instanceof com.dorlafen.global.ObjectList) {
			types.clear();
			types.addInt(com.dorlafen.sql.SqlTypeUtil.getSqlType(
					((com.dorlafen.global.ObjectList) v).getFirst()));
		}
	}

	/**
	 * Updates the maximum length, removes the candidates the string cannot be parsed as, and,
	 * while DOUBLE or NUMERIC remain, tracks in b[1] the most digits seen after a decimal point.
	 * It never adds a candidate.
	 */
	public static void accumulateStringHint(com.dorlafen.global.IntList types, int[] b,int stringLength,String string, String dbName, ColumnSpec spec) {
		if (b[0] < stringLength)
			b[0] = stringLength;
		validateStringTypes(types,string, dbName, spec);

		if (string != null
				&& (types.indexOfInt(Types.DOUBLE)>=0
						||
						types.indexOfInt(Types.NUMERIC)>=0
						) && b[1] < string.length()) {
			// Uses b[1] as the dot position if the character there is '.', else the last '.', e.g.
			// "12.345" with b[1] 0 finds 2 and sets b[1] to 6 - 2 - 1 = 3.
			int t = string.charAt(b[1]) == '.' ? b[1] : string.lastIndexOf('.');
			if (t > 0) {
				if (string.length() - t - 1 > b[1])
					b[1] = string.length() - t - 1;
			} else if (b[1] > 0 && b[1] + string.length() > b[0]) {
				b[0] = b[1] + string.length();
			}
		}
	}

	/** Removes the candidate types that the string can't be parsed as. */
	public static void validateStringTypes(com.dorlafen.global.IntList types, String string,
			String dbName, ColumnSpec spec) {
		
		// Null and blank strings remove nothing; the string is trimmed before testing.
		if (string == null)
			return;
		string = string.trim();
		if (string.length() == 0)
			return;
		// Walks backwards so removeAt does not skip the next candidate; any SQLException from a
		// conversion removes the candidate being tested.
		for (int i = types.size() - 1; i >= 0; i--) {
			try {
				switch (types.at(i)) {
				case Types.BIT:
					com.dorlafen.global.ValueConverter.toBoolean(string, dbName);
					break;
				case Types.INTEGER:
					// Integers must contain no '.', 'e' or 'E' and pass the strict number check
					// for spec.numberFormat; toInt then confirms the value converts.
					if (string.indexOf(".") < 0 && string.indexOf("e") < 0
							&& string.indexOf("E") < 0
							&& com.dorlafen.global.ValueConverter.isValidNumberStrict(string,spec.numberFormat)) {
						com.dorlafen.global.ValueConverter.toInt(string, dbName);
						break;
					}
					types.removeAt(i);
					break;
				case Types.BIGINT:
					if (string.indexOf(".") < 0 && string.indexOf("e") < 0
							&& string.indexOf("E") < 0
							&& com.dorlafen.global.ValueConverter.isValidNumberStrict(string,spec.numberFormat)) {
						com.dorlafen.global.ValueConverter.toLong(string, dbName);
						break;
					}
					types.removeAt(i);
					break;
				case Types.NUMERIC:
					if (!com.dorlafen.global.ValueConverter.isValidNumber(string,spec.numberFormat)) {
						types.removeAt(i);
						break;
					}
					com.dorlafen.global.ValueConverter.toNumberWithFormats(string, dbName, spec.numberFormat);
					break;
				case Types.DATE:
				{
					try {
						// A parse that succeeds decides at once: the candidate stays only if the
						// result is a java.sql.Date; a null result or a parse error falls back to
						// the spec's date formats.
						java.util.Date value=com.dorlafen.global.DateTimeUtil.parseDate(string);
						if(value!=null) {
							if(!(value instanceof Date)){
								types.removeAt(i);
							}
							break;
						}
					} catch (SQLException e) {
					}
					com.dorlafen.global.DateFormatter[] patterns = spec.getDateFormats();
					// With no first date pattern configured, a string containing ':' or a space is
					// not taken as a date.
					if (patterns[0] == null
							&& (string.indexOf(":")>=0 || string.indexOf(" ")>=0)) {
						types.removeAt(i);
						break;
					}
					if (com.dorlafen.global.DateTimeUtil.convertValue(Types.DATE,string, patterns) == null)
						types.removeAt(i);
					break;
				}
				case Types.TIMESTAMP:
				{
					try {
						java.util.Date value=com.dorlafen.global.DateTimeUtil.parseDate(string);
						if(value!=null) {
							if(!(value instanceof Timestamp)){
								types.removeAt(i);
							}
							break;
						}
					} catch (SQLException e) {
					}
					com.dorlafen.global.DateFormatter[] patterns = spec.getTimestampFormats();
					// With no first timestamp pattern, the string must contain both ':' and a
					// space.
					if (patterns[0] == null
							&& (string.indexOf(":") < 0 || string.indexOf(" ") < 0)) {
						types.removeAt(i);
						break;
					}
					if (com.dorlafen.global.DateTimeUtil.convertValue(
							Types.TIMESTAMP,string, patterns) == null)
						types.removeAt(i);
					break;
				}
				case Types.TIME:
				{
					try {
						java.util.Date value=com.dorlafen.global.DateTimeUtil.parseDate(string);
						if(value!=null) {
							if(!(value instanceof Time)){
								types.removeAt(i);
							}
							break;
						}
					} catch (SQLException e) {
					}
					com.dorlafen.global.DateFormatter[] patterns = spec.getTimeFormats();
					// With no first time pattern, a string containing '-', '/' or a space is not
					// taken as a time.
					if (patterns[0] == null
							&& (string.indexOf("-") >= 0 || string.indexOf("/") >= 0 || string
									.indexOf(" ") >= 0)) {
						types.removeAt(i);
						break;
					}
					if (com.dorlafen.global.DateTimeUtil.convertValue(Types.TIME,string, patterns) == null)
						types.removeAt(i);
					break;
				}
				default:
					break;
				}
			} catch (SQLException ex) {
				types.removeAt(i);
			}
		}
	}

	/**
	 * For NUMERIC, scale comes from b[1] only when there are digits after the point and the width
	 * exceeds them by more than one, e.g. {6,3} gives scale 3 while {4,3} sets none; width is set
	 * to b[0] whenever b is given.
	 */
	protected final static void applyTypeHint(com.valsalia.xml.xpath.LocationStep step,
			int type, int[] b/* max length, decimal digits */) {
		switch (type) {
		case Types.NUMERIC:
			if (b != null && b[1] > 0 &&   b[0]>b[1]+1)
					step.scale = b[1];
			break;
		default:
			break;
		}
		
		step.sqlType = type;
		if (b != null)
			step.setWidth( b[0]);
	}

	/**
	 * row is 0-based; nothing changes when the list's first entry is null or the entry at row is
	 * not an XmlNode.
	 */
	public static void updateLinkedRows(com.dorlafen.global.ObjectList rs,
			long row,
			com.valsalia.xml.xpath.FunctionTable xpathTable,
			com.dorlafen.sql.Column[] columns, Object[] addressValue)
	throws SQLException {
		if (rs.getFirst() != null) {
			Object table = rs.get2(row);
			if (table instanceof com.valsalia.xml.XmlNode)
				updateLinkedRow((com.valsalia.xml.XmlNode) table, xpathTable, columns,
						addressValue);
		}
	}

	private static void updateLinkedRow(com.valsalia.xml.XmlNode table,
			com.valsalia.xml.xpath.FunctionTable table2, com.dorlafen.sql.Column[] columns,
			Object[] addressValue) throws SQLException {
		// Only a row node that matches the table's filter step is changed; each column's step path
		// is set to the value at the same position in addressValue.
		if (table.matches(table2.filterStep, table2.context)) {
			for (int k = 0; k < columns.length; k++) {
				com.dorlafen.sql.Column column = columns[k];
				if (column instanceof ColumnRef) {
					column = ((ColumnRef) column).self();
				}
				com.valsalia.xml.xpath.XPathUtils.setPath(table, table2.steps[column
						.getColumnIndex()], addressValue[k], table2.context, 0);
			}
		}
	}

	protected abstract AbstractTable2 openSubTable(
			com.valsalia.xml.xpath.FunctionTable table2, com.dorlafen.io.ConnectionSettings b) throws SQLException;

	/**
	 * When the root is not itself a repeat level (level below 0), its children are enumerated;
	 * otherwise the root is the only level. The target row is the 1-based number of the source row
	 * being scanned.
	 */
	private void advanceRowCursor(Object[] row) {
		int r = this.xpathTable.scannedRows + 1;
		com.valsalia.xml.xpath.RepeatNode node = this.xpathTable.rootNode;
		if (node.level < 0) {

			enumerateCombinations(this.xpathTable.scannedRows + 1, row,
					node.counters, this.xpathTable.rowPaths, node.children, this.xpathTable, 0);
		} else {
			enumerateCombinations(this.xpathTable.scannedRows + 1, row,
					node.counters, this.xpathTable.rowPaths,
					new com.valsalia.xml.xpath.RepeatNode[] { node }, this.xpathTable, 0);
		}
	}

	/**
	 * Walks every combination of positions of the repeated nodes and records
	 * a path for each one.
	 */
	private static void enumerateCombinations(int targetRow, Object[] row,
			com.dorlafen.global.IntList counters, com.dorlafen.global.IntRowList paths, com.valsalia.xml.xpath.RepeatNode[] curr,
			com.valsalia.xml.xpath.FunctionTable table, int depth) {
		// Each level's pointer starts before its first position; max is the size of the level's
		// list, and at least 1, so a scalar or empty value still yields one combination.
		int[] pointer = new int[curr.length];
		int[] max = new int[curr.length];
		for (int i = 0; i < curr.length; i++) {

			pointer[i] = -1;
			// The evaluated value is written into row at the level's column index, so the caller's
			// row array is changed.
			row[curr[i].columnIndex] = evalCell(row, curr[i].step,table.context);
			if (row[curr[i].columnIndex] instanceof com.dorlafen.global.ObjectList)
				max[i] = ((com.dorlafen.global.ObjectList) row[curr[i].columnIndex]).size();
			if (max[i] == 0)
				max[i] = 1;
		}

		Object[] r = null;
		int level = 0;
		int steps = 0;
		while (true) {
			// Works like an odometer: once every level holds a position, the combination is
			// recorded and control steps back one level, e.g. two levels of sizes 2 and 3 give six
			// pointer pairs, (0,0) through (1,2).
			if (level >= max.length) {
				// every level holds a position: record the combination
				int size = paths.size();
				for (int k = 0; k < pointer.length; k++) {
					appendPaths(size, paths, pointer[k], curr[k].paths,
							depth == 0 && k == pointer.length - 1 ? targetRow : -1);
				}
				level--;
			}
			pointer[level]++;
			// An exhausted level resets and backs up; exhausting level 0 ends the walk.
			if (pointer[level] == max[level]) {
				if (level == 0)
					return;
				if (curr[level].children != null)
					curr[level].paths.clear();
				pointer[level] = -1;
				level--;
			} else {
				// A level with children evaluates its element at the current position into the
				// scratch row r and recurses, filling that level's own paths with the child
				// combinations that appendPaths will join in.
				if (curr[level].children != null) {
					if (r == null)
						r = new Object[row.length];
					Object v = evalCell(row, curr[level].step,table.context);
					if (v instanceof com.dorlafen.global.ObjectList)
						v = ((com.dorlafen.global.ObjectList) v).get2(pointer[level]);
					r[curr[level].columnIndex] = v;
					curr[level].paths.clear();
					enumerateCombinations(targetRow, r, curr[level].counters,
							curr[level].paths, curr[level].children, table,
							depth + 1);
				}
				level++;
			}
			steps++;
		}
	}

	/**
	 * Adds the position to the paths from start on, combined with the child
	 * paths, and ends each path with targetRow when it is positive.
	 */
	private static void appendPaths(int start, com.dorlafen.global.IntRowList paths, int position,
			com.dorlafen.global.IntRowList path2, int targetRow) {
		// The first call for a combination (no paths yet past start) creates new rows; later calls
		// extend every row from start onward.
		if (paths.size() == start) {
			if (path2 == null) {
				// With no child paths, a single row is [position] or [position, targetRow], e.g.
				// [2, 5] for position 2 and target row 5.
				int[] n = new int[targetRow > 0 ? 2 : 1];
				n[0] = position;
				if (targetRow > 0)
					n[n.length - 1] = targetRow;
				paths.add(n);
			} else
				for (int j = 0; j < path2.size(); j++) {
					int[] m = path2.getRow(j);
					int[] n = new int[(targetRow > 0 ? 2 : 1) + m.length];
					n[0] = position;
					System.arraycopy(m, 0, n, 1, m.length);
					if (targetRow > 0)
						n[n.length - 1] = targetRow;
					paths.add(n);
				}
		} else {
			int size = paths.size();
			// Each existing row is copied and extended, e.g. [0] with position 2, no child paths
			// and target row 5 becomes [0, 2, 5]; with child paths, one copy is made per child
			// path.
			for (int k = start; k < size; k++) {
				int[] m = paths.getRow(k);
				if (path2 == null) {
					int[] n = new int[m.length + (targetRow > 0 ? 2 : 1)];
					System.arraycopy(m, 0, n, 0, m.length);
					n[m.length] = position;
					if (targetRow > 0)
						n[n.length - 1] = targetRow;
					paths.add(n);
				} else
					for (int j = 0; j < path2.size(); j++) {
						int[] l = path2.getRow(j);
						int[] n = new int[m.length
								+ (targetRow > 0 ? 2 : 1) + l.length];
						System.arraycopy(m, 0, n, 0, m.length);
						n[m.length] = position;
						System.arraycopy(l, 0, n, m.length
								 + 1, l.length);
						if (targetRow > 0)
							n[n.length - 1] = targetRow;
						paths.add(n);
					}
			}
			// the extended copies replace the old paths
			paths.removeRange(start, size);
		}
	}

}
