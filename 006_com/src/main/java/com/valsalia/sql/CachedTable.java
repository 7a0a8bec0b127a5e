/*
 * Gives record access by key bytes on top of a RowIdTable session: locking, seeking, reading
 * column values, and inserting, updating or deleting rows. Each method fetches the engine from
 * getSession and delegates to it. The class keeps a per-key cache of SlotBuffer cursors, which
 * seekKey reads and which updates, deletes and reloadState invalidate. getValue keeps a second
 * cache of evaluated values inside each SlotBuffer.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.DateUtil;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;

public class CachedTable extends com.valsalia.sql.AbstractStatement {
	/**
	 * Key bytes to SlotBuffer. Only read when concurrencyMode is 4096; update and delete drop the
	 * affected key.
	 */
	private ObjectHashtable cache;

	protected CachedTable(Transaction transaction, String name, ConnectionProperties ce, int tableType, ConnectionConfig config) {
		super(transaction, name, ce, tableType ,config);
		cache = new ObjectHashtable();
	}
	
	protected RowIdTable getEngine()throws SQLException{
		return (RowIdTable)getSession();
	}

	protected boolean isCached(byte[] key) throws SQLException {
		RowIdTable engine=getEngine();
		return engine.isLocked(key);
	}

	/**
	 * Returns null when the record is empty or its lock cannot be acquired.
	 * 
	 * @param owner
	 *            the cursor
	 */
	protected RegionHandle openRegion(Object owner, byte[] key) throws SQLException {
		RowIdTable engine=getEngine();
		if(engine.isEmptyRecord(key)){
			return null;
		}
		// Only an SQLException from acquireLock becomes null, and the wait is bounded by
		// config.lockTimeout.
		try {
			return engine.acquireLock(owner, key, false ,config.lockTimeout);
		} catch (SQLException e) {
			return null;
		}
	}
	
	protected boolean applyWrite(Object owner, byte[] key) throws SQLException {
		RowIdTable engine=getEngine();
		return engine.releaseLockFor(owner, key);
	}
	
	protected boolean seekRelative(SlotBuffer tr, int howMuch) throws SQLException {
		// Reads the key howMuch records away, then tries the expected slot, then a scan of the
		// filled slots, and only then seekKey. Example: position 2, howMuch 1 and state 5 give
		// hint 3; if slots[3] equals the read key, position becomes 3 with no scan.
		byte[] row = readBlock(tr.slots[tr.position], howMuch);
		int hint = tr.position+howMuch;
		if (hint < tr.state && hint >= 0
				&& ByteArrayUtil.areEqual((tr.slots[hint]),row)) {
			tr.position = hint;
			return true;
		}
		for (int i = 0; i < tr.state; i++) {
			if (ByteArrayUtil.areEqual((tr.slots[i]),row)) {
				tr.position = i;
				return true;
			}
		}

		return seekKey(row, tr, tr. state);
	}
	
	protected  boolean seekKey(byte[] key0, SlotBuffer tr, int state)throws SQLException{
		// A null key leaves the cursor on the first key and reports no match.
		if(key0==null ){
			resetToFirst(tr);
			return false;
		}

		// The cache is consulted only in mode 4096, after refreshIfStale. A hit copies the
		// buffered cursor into tr without asking the engine.
		if(config.cacheMode==4096){
			refreshIfStale();
			SlotBuffer tr2 = (SlotBuffer) cache.get(key0) ;
			if(tr2 !=null){
				tr.copyFrom(tr2);
				return true;
			}
		}
		RowIdTable engine=getEngine();
		return engine.fetchRecord( this, key0, tr, state,config.lockTimeout);
	}

	public byte[] readBlock(byte[] key0, int offset) throws SQLException {
		RowIdTable engine=getEngine();
		return engine.locateRecord(this, key0, offset);
	}
	
	protected int loadFromResultSet(Column[] cs, ResultSet result) throws SQLException {
		RowIdTable engine=getEngine();
		// Checked once before the loop, not per row.
		engine.checkOpen();
		// z counts the rows handed to buildRecord. ss is reused and refilled for each row.
		int z = 0;
		Object[] ss = new Object[cs.length];
		boolean local=false;
		Calendar localC= config.calendar;
		while (result.next()) {
			for (int i = 0; i < cs.length; i++) {
				Object ret = result.getObject(i + 1);
				// Dates are converted through config.calendar only when one is set. java.sql.Date
				// and Time are tested first because both extend java.util.Date, so any other
				// subclass falls through to convertDateTime.
				if (ret instanceof Date && localC!=null) {
					if (ret instanceof java.sql.Date){
						ret = DateUtil.convertDate((java.sql.Date)ret, localC, local);
					}else if (ret instanceof Time){
						ret = DateUtil.convertTime((Time)ret, localC, local);
					}else{
						ret = DateUtil.convertDateTime((Date)ret, localC, local);
					}
				}
				ss[i] = ret;
			}
			engine.buildRecord(this, cs, ss, null,config,name);
			z++;
		}
		return z;
	}

	protected byte[] insertRow(Column[] cs, Object[] ss, ColumnFilter filter)throws SQLException {
		RowIdTable engine=getEngine();
		engine.checkOpen();
		return engine.buildRecord( this, cs,ss, filter,config,name);
	}

	protected byte[] updateRecord(byte[] pk, Object filter, Object[] source, Object[] valueSet, int[] pos, boolean mount)throws SQLException {
		// Removes the key from the per-key cache before the engine changes the record, so later
		// seeks do not return the old cursor.
		cacheKey(pk);
		RowIdTable engine=getEngine();
		return engine.buildUpdate( this, pk, filter, source, valueSet, pos, mount,config,name);
	}

	protected boolean deleteRecord(byte[] pk, boolean log)throws SQLException {
		cacheKey(pk);
		RowIdTable engine=getEngine();
		return engine.deleteRecord( this, pk,log,config,name);
	}
	
	protected Object getValue(SlotBuffer tr, ObjectColumn col, int type, String charS)throws SQLException {
		RowIdTable engine=getEngine();
		byte[] pos = tr.slots[tr.position];
		// A deleted record yields null before any cached value is consulted.
		if(engine.isDeleted(pos)){
			return null;
		}
		// A NullPointerException anywhere below is reported as a closed-table SQLException with
		// code 393216.
		try {
			// The per-slot cache is skipped when the column size is outside the width of
			// tr.cleared. It is also skipped when type is not 7, has its low bit set, and the SQL
			// type is 12 or 1. && binds tighter than ||, so either branch alone is enough.
			if (col.size() >= tr.cleared[0].length || type != 7 && (type & 1) != 0
					&& (col.getSqlType() == 12 || col.getSqlType() == 1)){
				return engine.evaluateExpression(tr.getCurrent(), col, type, charS);
			}
			// The first read evaluates the column and marks it in tr.cleared. Later reads at the
			// same position return the stored value.
			if (!tr.cleared[tr.position][col.size()]) {
				tr.values[tr.position][col.size()] = engine.evaluateExpression(tr.getCurrent(), col, type, charS);
				tr.cleared[tr.position][col.size()] = true;
			}
			return tr.values[tr.position][col.size()];
		} catch (NullPointerException e) {
			throw ErrorFactory.create("You are trying to access a closed table " + describe(),
					393216);
		}
	}

	protected void resetToFirst(SlotBuffer it) throws SQLException {
		// Puts the root record in slot 0 and zeroes position and state, so the buffer holds only
		// that key. resetToLast does the same with the header record.
		it.slots[0] = getFirstKey();
		it.position = 0;
		it.state = 0;
	}

	protected void resetToLast(SlotBuffer it) throws SQLException {
		it.slots[0] = getLastKey();
		it.position = 0;
		it.state = 0;
	}

	protected byte[] getFirstKey() throws SQLException {
		RowIdTable engine=getEngine();
		return engine.getRootRecord();
	}

	protected byte[] getLastKey() throws SQLException {
		RowIdTable engine=getEngine();
		return engine.getHeaderRecord();
	}

	protected int getIndex(byte[] pos) throws SQLException {
		RowIdTable engine=getEngine();
		return engine.decodeInt(pos);
	}

	protected void bindGrid(AbstractGrid row) {
		// Any SQLException from fetching the engine or releasing the buffer is swallowed and never
		// reaches the caller.
		try {
			RowIdTable engine=getEngine();
			engine.releaseBuffer(row);
		} catch (SQLException e) {
		}
	}

	/**
	 * Removes the key from the cache so the next seekKey for it goes to the engine.
	 */
	protected void cacheKey(byte[] key) {
		cache.remove(key);
	}

	protected void reloadState() {
		cache.clear();
	}
	
}
