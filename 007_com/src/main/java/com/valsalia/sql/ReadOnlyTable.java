/*
 * A query table base whose four write hooks each throw a read-only error. It keeps a cursor and a
 * ValueMap index cache and uses them to answer filters. doUpdate reports flags for a column's
 * index, building a temporary index when it is given values. prepareItem turns a filter condition
 * into a cursor, either through a cached index entry or through a plain condition.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ReadOnlyTable extends QueryCommand implements CursorState {

	private ResultCursor	indexSet;
	/**
	 * Transient, so it is not serialized. doUpdate treats null as "no index" and returns 0.
	 */
	private transient ValueMap				indexCache = null;

	public ResultCursor getCursor() {
		return indexSet;
	}
	public void setCursor(ResultCursor cs) {
		this.indexSet = cs;
	}
	public ValueMap getBuffer() {
		return this.indexCache;
	}
	public void setBuffer(ValueMap index) {
		this.indexCache = index;
	}
	public int getCount() {
		 return 4096;
	}
	public int findIndex(TableStatementBase atp) {
		return 1;
	}
	/**
	 * Ignores delta and returns getMaxBytes for the given direction.
	 */
	public long computeOffset(boolean downward, int delta) throws SQLException {
		return getMaxBytes(downward);
	}
	
	protected ReadOnlyTable(String connectName, com.dorlafen.concurrent.ConnectOptions options) {
		super(connectName, options);
	}

	protected Object execute(com.dorlafen.sql.Column[] fds, Object[] aobj, ResultHolder crh) throws SQLException {
		throw com.dorlafen.global.ExceptionFactory.create("Can not insert row for read-only table.", 40960);
	}
	protected int fetchCount(com.dorlafen.sql.Column[] fds, ResultSet rs) throws SQLException {
		throw com.dorlafen.global.ExceptionFactory.create("Can not insert rows for read-only table.", 40960);
	}
	protected Object computeResult(Object key, Object keyValue, Object[] primaryKey, Object[] newPrimaryKey, int[] flds, boolean noException) throws SQLException {
		throw com.dorlafen.global.ExceptionFactory.create("Can not update row for read-only table.", 40960);
	}
	protected boolean checkValue(Object value, boolean noException) throws SQLException {
  		throw com.dorlafen.global.ExceptionFactory.create("Can not delete row for read-only table.", 40960);
	}

	/**
	 * Lookup codes: -1 and -2 mean no usable index and give 2, other negatives give 0, and a found
	 * entry gives its own flags.
	 */
	protected int doUpdate(int mode, String colName, Object[] values) throws SQLException {
 		if(indexCache == null) return 0;
		int idx = indexCache.indexOf(colName);
		// A missing index is built only when values are given, and the lookup is repeated after
		// openTempIndex.
		if(idx < 0 && values != null) {
			ResultCursor.openTempIndex(this, mode, colName, values, 0);
			idx = indexCache.indexOf(colName);
		}
		if(idx < 0){
			return (idx==-2 || idx==-1)? 2 : 0;
		}else{
			CacheableEntry ie = (CacheableEntry) indexCache.getAt(idx);
			return ie.getFlags();
		}
	}

	protected ByteCursor prepareItem(FilterCondition kd) throws SQLException {
		// indexCache must already be set, since it is used at once. Index -1 or -2 builds a plain
		// condition, an index of 0 or more uses the cached Evaluator, and anything lower throws.
		int idx = indexCache.indexOf(kd.columnName);
		String connectName = null;
		Object exeValue = AbstractQuery.evaluateArgument(indexCache, idx, kd, getOptions(), connectName);
		String sd = FilterCondition.toFilterString(kd, exeValue);
		AbstractColumn bs = null;
		if(idx == -2 || idx == -1){
			bs = ConditionBuilder.buildCondition(null, this, kd, exeValue, sd, getOptions());
		}else if(idx >= 0){
			Evaluator ie = (Evaluator) indexCache.getAt(idx);
			bs = ie.evaluate(this, kd, exeValue, sd, getOptions(), connectName);
			// bit 1 of position: collect the matching row ids into a record set
			if ((kd.position& 1) != 0) {
				com.dorlafen.global.LongList lb = new com.dorlafen.global.LongList((long) 1000);
				com.dorlafen.global.ReadPosition rgi = new com.dorlafen.global.ReadPosition();
				bs.rewind(rgi);
				while(bs.hasMore(rgi)){
					// A row id is kept only if the record is found, is not a null row and the
					// condition matches.
					if(acceptValue(bs.readObject(rgi)) && !hasMoreRows() && AbstractTable.checkAccess(kd, getOptions(), connectName)){
						lb.add(bs.readLong(rgi));
					}
				}
				// The collected row ids replace the cursor, keeping its filter string and type.
				bs = new RecordSet(sd, lb, bs.type);
			}
		}else{
			throw com.dorlafen.global.ExceptionFactory.create("Inner error on query with index expression", 393216);
		}
		return bs.getValueAt(kd.typeCode);
	}
}
