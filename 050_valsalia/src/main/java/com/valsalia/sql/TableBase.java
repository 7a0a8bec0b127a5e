/*
 * Adds row locking, single-condition query planning and pooled row holders on top of BaseTable.
 * Row locks sit in lockMap by row number, and key 0 stands for a lock on the whole table header.
 * An owner matches a lock either by identity or through a DatabaseConnection whose connState is
 * that owner. openQuery turns one condition into a ColumnVector of matching row numbers. It
 * answers row-number conditions from the row count; other conditions go through the subclass's
 * encodeKeys and scanIndex, and the result is cached under a key text. Row holders come from two
 * pools keyed by fetch size and column count, and releaseRowHolder puts them back.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.collection.RangeList;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.Lockable;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntList;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueueImpl;
import com.valsalia.global.SQLState;
import com.valsalia.global.Converter;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class TableBase extends BaseTable{
	/**
	 * Row number to held Lockable; entry 0 is the table-header lock, which isRowLocked counts
	 * against every row.
	 */
	private IntHashMap lockMap = new IntHashMap(100);
	/** Keeps the table's indexes in step with its rows; IndexedCursor sets it when an index is made. */
	protected IndexedCursor indexMaintainer;
	
	public static final int STATE_EXCLUSIVE = 2;
	public static final int STATE_NONE = 0;
	public static final int STATE_SHARED = 1;
	
	/**
	 * Reads up to max_wants rows starting at row shift into irb and records their row numbers. An
	 * OffsetRange gets shift as its base; any other holder is cast to IntSlotIndex and slot i gets
	 * shift + i. When nothing is read, the row number is set one past the row count. Returns
	 * whether any row was read. A NullPointerException is reported as a possibly closed table.
	 */
	protected boolean loadRow(ConnectionBase connbase,int shift, IntIndexBase irb,
							  int max_wants, int baseAddOnRows) throws SQLException {
		try{
			// The holder is emptied before reading so only this read's rows are counted.
			irb.cursor = 0;
			irb.count = 0;
			irb.initRows(0,max_wants);
			irb.count = readRows(connbase,shift,max_wants,irb,baseAddOnRows);
			if (irb.count > 0){
				if (irb instanceof OffsetRange){
					((OffsetRange)irb).base = shift;
				}else{
					for (int i=0;i < irb.count;i++){
						((IntSlotIndex)irb).slots[i] = shift + i;
					}
				}
			}else{
				if (irb instanceof OffsetRange){
					((OffsetRange)irb).base = getRowCount(false,baseAddOnRows) + 1;
				}else{
					((IntSlotIndex)irb).slots[0] = getRowCount(false,baseAddOnRows) + 1;
				}
			}
			return irb.count > 0;
		}catch (NullPointerException ex) {
			throw SQLState.SQLException("Maybe you are trying to access a closed table " + getTableName(),393216);
		}
	}

	protected abstract int readRows(ConnectionBase connbase,int shift,
								int max_wants, IntIndexBase irb, int baseAddOnRows) throws SQLException; 
	protected abstract int fetchRecords(ArrayWrapper rbs, int rown, IntIndexBase irb,int[] offsets, Object[] row,
										Object[] auxrow, int[] ncols,boolean updatable,ExecutionContext ctx,String s0) throws SQLException;
	protected abstract boolean lockRecord(ArrayWrapper rbs, int rowNumber, boolean toLockColumnOnly, ExecutionContext ctx, String s0) throws SQLException;
	/**
	 * Overridable test for an absent row, used when a negated condition is checked row by row.
	 */
	protected boolean isNull(Object[] row){
		return row == null;
	}

	protected TableBase(String shortName,String header,int bs,int prepared,int pagesize,int prealloc,int baseAddOnRows) throws SQLException{
		super(shortName,header,bs,prepared,pagesize,prealloc,baseAddOnRows);
	}
	
	/**
	 * Builds a temporary index of the column or expression clause names (ctx: the expression and
	 * the ExecutionContext), as IndexedQuery does, so that its slot is found when looked up again.
	 */
	protected void loadIndex(String clause, Object[] ctx) throws SQLException {
		// The last argument is passed as 0.
		IndexedCursor.createTemporaryIndex(this, clause, ctx, 0);
	}

	/** Takes another access mode (a writable one locks the file for writing in a subclass). */
	public boolean setAccessMode(int mode) throws SQLException {
		accessMode = mode;
		return true;
	}

	/**
	 * Before a change is written through source: the source must have opened the table for
	 * writing, and the table takes that access.
	 */
	protected void checkSource(ArrayWrapper source) throws SQLException {
		if (!com.valsalia.concurrent.AccessPolicy.isWritable(source.mode))
			throw SQLState.SQLException("Table " + getTableName() + " was opened read-only.", 393216);
		setAccessMode(source.mode);
	}

	protected abstract Lockable acquireLock(Object owner,int shift,boolean can_share,int timeout) throws SQLException;
	protected boolean isRowLocked(int rowNumber) throws SQLException{
		// A row counts as locked when it has its own lock or when the header lock (key 0) is held.
		return lockMap.get(rowNumber) != null || lockMap.get(0) != null;
	}
	/**
	 * Locks rowNumber for owner through acquireLock and records the lock in lockMap. It returns
	 * null and takes nothing when owner already holds the row lock or the header lock. While
	 * another owner holds the header lock, it polls every 5 ms until waitTime exceeds timeout. For
	 * example, timeout 12 gives up once waitTime reaches 15. Any SQLException, including one from
	 * acquireLock, is rethrown naming the row or the table header.
	 */
	protected Lockable lockRowid(Object owner,int rowNumber,boolean can_share,int timeout) throws SQLException{
		try{
			Lockable shared = (Lockable)lockMap.get(rowNumber);
			if (shared == null){
				int waitTime = 0;
				while ((shared = (Lockable)lockMap.get(0)) != null) {
					if (shared.getOwner() == owner||
						shared.getOwner() instanceof DatabaseConnection && ((DatabaseConnection)shared.getOwner()).connState == owner) return null;
					if (waitTime > timeout){
						throw SQLState.SQLException("Table "+getTableName()+" has been locked by another process",721152);
					}
					waitTime += 5;
					try {
						Thread.sleep(5);
					}catch (java.lang.InterruptedException i) {}
				}
			}else if (shared.getOwner() == owner || shared.getOwner() instanceof DatabaseConnection && ((DatabaseConnection)shared.getOwner()).connState == owner) return null;
			shared = acquireLock(owner,rowNumber,can_share,timeout);
			lockMap.put(rowNumber,shared);
			return shared;
		}catch (SQLException ex){
			throw SQLState.SQLException((rowNumber == 0?"Table header ":"Rowid "+rowNumber)+" in "+getTableName()+" has been locked by another process",721152);
		}
	}
	
	/**
	 * Returns true when the row, or the header, is still locked after timeout runs out. Returns
	 * false when it is free or when connbase owns the lock that was found. Only the row lock's
	 * owner is checked if one exists; otherwise the header's owner is checked.
	 */
	protected boolean waitForLock(ConnectionBase connbase,int rowNumber,int timeout) throws SQLException {
		Lockable shared;
		if ((shared = (Lockable)lockMap.get(rowNumber)) != null){
			if (shared.getOwner() == connbase||
				shared.getOwner() instanceof DatabaseConnection && ((DatabaseConnection)shared.getOwner()).connState == connbase) return false;
		}else{
			if ((shared = (Lockable)lockMap.get(0)) != null){
				if (shared.getOwner() == connbase||
					shared.getOwner() instanceof DatabaseConnection && ((DatabaseConnection)shared.getOwner()).connState == connbase) return false;
			}
		}
		while (isRowLocked(rowNumber)) {
			// Each 5 ms wait takes 5 off timeout, so a timeout of 0 or less with a lock present
			// returns true at once.
			if (timeout <= 0) return true;
			timeout = timeout - 5;
			try {
				Thread.sleep(5);
			}catch (InterruptedException ex) {}
		}
		return false;
	}
		
	/**
	 * A null lock does nothing; otherwise the map entry is dropped before the release, so a failed
	 * release still leaves the row unmapped.
	 */
	protected void unlockRow(int rowNumber,Lockable ls) throws SQLException{
		if (ls != null){
			lockMap.remove(rowNumber);
			Lockable.release(ls);
		}
	}

	@Override
	protected boolean unlockByKey(Object key, byte[] currentKey) {
		// The byte key is turned back into the row number it stands for.
		return releaseLock(key, ArrayUtil.toInt(currentKey));
	}
	
	/**
	 * Releases owner's lock on rowNumber. Removal and the ownership check run together under the
	 * lockMap monitor, and another owner's lock is put back unchanged. Returns false only when the
	 * release throws, so a missing lock or a lock held by someone else still gives true.
	 */
	protected boolean releaseLock(Object owner,int rowNumber){
		Lockable shared = null;
		synchronized (lockMap) {
			if ((shared = (Lockable)lockMap.remove(rowNumber)) != null){
				if (shared.getOwner() != owner &&
					(!(shared.getOwner() instanceof DatabaseConnection) || 
					((DatabaseConnection)shared.getOwner()).connState != owner)){
					lockMap.put(rowNumber,shared);
					shared = null;
				}
			}
		}
		if (shared != null){
			try{
				Lockable.release(shared);
			}catch (SQLException ex){
				return false;
			}
		}
		return true;
	}   
	
	@Override
	protected void onEvent(BaseTable2 bt2) {
		// Frees every lock held for the event source's table reference and, for a batch select
		// source, stops notifying it.
		unlockOwner(bt2.tableRef);
		if (bt2 instanceof BatchSelectSource) removeListener((BatchSelectSource)bt2);
	}
	
	@Override
	protected void unlockOwner(Object owner){
		if (lockMap.size() > 0){
			int keys[] = lockMap.keys();
			for (int i=0;i < keys.length;i++){
				Lockable ls = (com.valsalia.concurrent.Lockable)lockMap.get(keys[i]);
				if (ls != null){
					if (ls.getOwner() == owner) {
						try {
							unlockRow(keys[i],ls);
						} catch (SQLException ex) {}
					}
				}
			}
		}
	}

	@Override
	public boolean isIdle(){
		// Idle only when the base table is idle and no row lock is held.
		return super.isIdle() && lockMap.size() == 0;
	}
	
	@Override
	public void closeResource() throws SQLException {
		super.closeResource();
		if (lockMap.size() <= 0) return;
		Object locks[];
		// The locks are taken out and the map is cleared under the monitor, then each release runs
		// outside it with its errors ignored, so every lock gets its release attempt.
		synchronized (lockMap) {
			locks = lockMap.values();
			lockMap.clear();
		}
		for (int i=0;i < locks.length;i++){
			try {
				Lockable.release((Lockable)locks[i]);
			} catch (SQLException ex) {}
		}
	}
	@Override
	public void collectLocks(Vector v)throws SQLException {
		if (!isClosed() && lockMap.size() > 0){
			int keys[];
			Object locks[];
			synchronized (lockMap) {
				keys = lockMap.keys();
				locks = lockMap.values();
			}
			for (int i=0;i < keys.length;i++){
				v.addElement(new RecordEntry(((Lockable)locks[i]).getOwner(),this,ArrayUtil.toBytes(keys[i]),keys[i],getTableName()));
			}
		}
	}

	@Override
	protected ResultSet buildLockTable(Vector v,String ss)throws SQLException {
		com.valsalia.sql.common.ColumnDescriptor[] cd = new com.valsalia.sql.common.ColumnDescriptor[getColumnCount() + 3];
		cd[0] = new com.valsalia.sql.common.ColumnDescriptor(null,0,"RECORD NUMBER",Types.INTEGER,ResultSetMetaData.columnNullable,8,0,0,ss);
		for (int i=0;i < getColumnCount();i++){
			cd[1 + i] = com.valsalia.sql.common.ColumnDescriptor.of(getColumnMeta(i),ss);
		}
		cd[getColumnCount() + 1] = new com.valsalia.sql.common.ColumnDescriptor(null,0,"STATUS",Types.VARCHAR,ResultSetMetaData.columnNullable,40,0,0,ss);
		cd[getColumnCount() + 2] = new com.valsalia.sql.common.ColumnDescriptor(null,0,"STATUS",Types.JAVA_OBJECT,ResultSetMetaData.columnNullable,40,0,0,ss);
		ObjectList ol = new ObjectList(v.size()); //surro table
		if (v.size() > 0){
			// A single one-row holder is reused for every record lookup below.
			IntIndexBase irb = new OffsetRange(1,getColumnCount()); //surro irb
			Object row[];
			for (int i=0;i < v.size();i++){
				RecordEntry re = (RecordEntry)v.elementAt(i);
				row = new Object[cd.length];
				row[0] = Converter.integerOf(re.recordId);
				if (readRows(null,re.recordId,1,irb,0) > 0) for (int j=0;j < getColumnCount();j++){
					row[1 + j] = evalColumn(irb.rows[irb.cursor],cd[1 + j],32,ss);
				}
				row[1 + getColumnCount()] = re.getDescription();
				row[2 + getColumnCount()] = re;
				ol.add((Object)row);
			}
		}
		return new com.valsalia.sql.common.VirtualResultSet(cd,ol,ss);
	}
	protected abstract Object evalColumn(Object[] row,com.valsalia.sql.common.ColumnMetadata cd,int flags,String ss) throws SQLException;

	protected abstract byte[][] encodeKeys(int colNumber, Object o, String s) throws SQLException;

	protected abstract ColumnVector scanIndex(int colNumber, Condition cond, 
											   Object[] keys, String uniqueKeyPrefix,
											   ExecutionContext ctx, String ss) throws SQLException;
	
	@Override
	protected ColumnVector openQuery(final BufferKey holder,Condition cond,int flags,ExecutionContext ctx,String ss,boolean needOrdered) throws SQLException {
		checkOpen();
		Object val = Condition.optimizeDecimal(cond,Expression.evaluateOp(cond.operator,cond.right,32,ss),32,ss);
		String uk = Condition.appendTo(cond,val).toString();
		ColumnVector cr = null;
		if (!cond.flag){
			cr = getCachedVector(uk,cond.flag);
			if (cr != null) return cr;
		}
		boolean rowIdQuery = false;
		try{
			int colNumber = fieldSlots.indexOf(cond.columnName);
			// indexOf results -1 and -2 are both handled as the row-number pseudo column; any
			// other negative value is an error further down.
			if (colNumber == -2 || colNumber == -1){
				rowIdQuery = true;
				//有索引划线获取，但RowNumber表达式有特殊情况
				if (cond.operator == 35 && val instanceof Number){ //精确查询一条
					// The row number is kept only if it lies in 1..row count, so 7 on a 5-row
					// table gives an empty vector.
					int i = ((Number)val).intValue();
					if (i >= 1 && i <= getRowCount(false, ctx.timeout)){
						IntList il = new IntList(1);
						il.add(i);
						cr = new DerivedColumnVector(uk,il,cond.priority);
					}else{
						cr = DerivedColumnVector.empty(uk);
					}
					return cr;
				}else{
					RangeList rs = null;
					if (val instanceof Number){
						// A single number with any other operator becomes a range set over 1..row
						// count.
						rs = RowIdScope.calcScope(1,getRowCount(false, ctx.timeout),cond.operator,((Number)val).intValue());
					}else if (val instanceof Object[]){
						// An array holds IN members (38) or BETWEEN bounds (39), and non-number
						// entries are dropped. IN also drops numbers outside 1..row count and
						// needs one member left. BETWEEN needs exactly two bounds with low <=
						// high, so (8, 3) leaves rs null and the result empty.
						Object[] rids = (Object[])val;
						IntList il = new IntList(rids.length);
						for (int i=0;i < rids.length;i++){
							if (rids[i] instanceof Number){
								int n = ((Number)rids[i]).intValue();
								if (cond.operator == 38){
									if (n > 0 && n <= getRowCount(false, ctx.timeout)) il.add(n);
								}else{
									il.add(n);
								}
							}
						}
						if (cond.operator == 38 && il.size() > 0 ||
							cond.operator == 39 && il.size() == 2 && il.get(0) <= il.get(1)){
							if (cond.operator == 38){
								rs = RowIdScope.calcScopeArray(1,getRowCount(false, ctx.timeout),cond.operator,il.toArray());
							}else{
								rs = RowIdScope.calcPairScope(1, getRowCount(false, ctx.timeout), cond.operator, il.get(0), il.get(1));
							}
						}
					}else if (cond.operator == 96 || cond.operator == 93){
						rs = new RangeList(5);
						rs.addRange(1,getRowCount(false, ctx.timeout));
					}
					//生成columnvector
					if (rs == null) cr = DerivedColumnVector.empty(uk);
					else cr = RowIdScope.fromRanges(uk,rs);
					return cr; 
				}
			}else if (colNumber < 0){
				// A negative column index other than -1 or -2 has no meaning here.
				throw SQLState.SQLException("Inner error on query with index expression",393216);
			}
			byte keys[][];
			if (cond.operator == 39 || cond.operator == 38){
				Object objs[] = (Object[])val;
				if (cond.operator == 39){//避免出现 between 3 and 1 这种条件，直接返回为空
					// binaryOp 33 compares the two bounds; any result other than Boolean true
					// gives an empty vector without an index scan.
					Object cmp = ExpressionUtil.binaryOp(33,objs[0],objs[1],flags,ss);
					if (!(cmp instanceof Boolean) || !(Boolean)cmp){
						cr = DerivedColumnVector.empty(uk);
						return cr;
					}
				}else if (objs.length == 0){ //IN
					cr = DerivedColumnVector.empty(uk);
					return cr;
				}
				// Two entries per member: kk[0] goes at 2i and kk[1] at 2i+1.
				keys = new byte[objs.length * 2][];
				byte kk[][];
				for (int i=0;i < objs.length;i++){
					kk = encodeKeys(colNumber,objs[i],ss);
					keys[i * 2 + 0] = kk[0];
					keys[i * 2 + 1] = kk[1];
				}
				if (cond.operator == 38 && objs.length > 1){ //对IN做排序
					// The kk[1] and kk[0] entries are passed to BinarySearch.sort as parallel
					// arrays, then written back in the same 2i / 2i+1 layout.
					byte[][] lows = new byte[objs.length][];
					byte[][] highs = new byte[objs.length][];
					for (int i=0; i < objs.length; i++){
						lows[i] = keys[i * 2 + 1];
						highs[i] = keys[i * 2 + 0];
					}
					BinarySearch.sort(lows,highs,0,objs.length,ss);
					keys = new byte[objs.length * 2][];
					for (int i=0; i < objs.length; i++){
						keys[i * 2 + 0] = highs[i];
						keys[i * 2 + 1] = lows[i];
					}
				}
			}else if (cond.operator == 36){
				// Operator 36 takes a byte array. If the encoded keys are longer than the value,
				// both are cut to the value's length, so a 3-byte value with 8-byte keys searches
				// on their first 3 bytes. A value that differs in length and is at least as long
				// as the key gives an empty result.
				byte[] bBinValue = (byte[])val;
				keys = encodeKeys(colNumber,bBinValue,ss);
				if (keys[0] instanceof byte[]){ //beware of field capacity is greater than data.
					if (bBinValue.length != keys[0].length){
						if (bBinValue.length >= keys[0].length){ //beyond search range.
							cr = DerivedColumnVector.empty(uk);
							return cr;
						}
						keys[0] = BinarySearch.subArray(keys[0],0,bBinValue.length); //ZERO-LOW
						keys[1] = BinarySearch.subArray(keys[1],0,bBinValue.length); //ZERO-HIGH
					}
				}
			}else if (cond.operator == 96 || cond.operator == 93){
				// These operators pass two null keys, that is, no bounds.
				keys = new byte[2][];
			}else{
				keys = encodeKeys(colNumber,val,ss);
			}
			boolean returnJustExact = false;
			if (needOrdered){
				switch (cond.operator){
				case 35:
				case 30:
				case 31:
				case 32:
				case 33:
				case 39:
				case 38:
				case 36:
					returnJustExact = getRowCount(false, ctx.timeout) <= 2000000;
					break;
				case 28:
					if(ExpressionUtil.isStringOrBinaryType(TypeUtil.typeOf(cond.left))){
						break;
					}else{
						returnJustExact = getRowCount(false, ctx.timeout) <= 2000000;
						break;
					}
				default:
					break;
				}
			}
			
			// The subclass looks the keys up in the column's index, with uk as the key text.
			cr = scanIndex(colNumber, cond, keys, uk, ctx, ss);
			
			// Each candidate row is loaded into the holder, which must be an IntIndexBase. A row
			// is kept only when it is not null and cond evaluates true. The new vector keeps the
			// scan's kind.
			if (cond.negated){
				final IntList vi = new IntList(200);
				final IntIndexBase _irb = (IntIndexBase)holder;
				for (cr.reset();cr.hasNext();){
				   if (loadRow(null,cr.getCurrentLength(),_irb,1,ctx.timeout)){
					   if (!isNull(_irb.rows[0])){
							if (ExpressionUtil.evaluateBoolean(cond,flags,ss)){
								vi.add(cr.getCurrentLength());
							}
					   }
				   }
				}
				cr = new DerivedColumnVector(uk,vi,cr.kind);
			}
			return cr;
		}finally{
			// Runs on every return path: only row-number results are marked sorted, and a
			// flag-false condition caches whatever vector it produced, empty ones included.
			if (cr != null) cr.sorted = rowIdQuery;
			if (!cond.flag) cacheVector(uk,cr);
		}
	} 

	@Override
	public Object collectRows(BufferKey holder,ColumnVector cr,Expression expr, int flags,ExecutionContext ctx, String ss) throws SQLException {
		IntList vi = new IntList(200);
		cr.reset();
		IntIndexBase _irb = (IntIndexBase)holder;
		while (cr.hasNext()){
		   if (loadRow(null,cr.getCurrentLength(),_irb,1,ctx.timeout)){
			   if (ExpressionUtil.evaluateBoolean(expr,flags,ss)){
				   vi.add(cr.getCurrentLength());
			   }
		   }
		}
		return vi;
	}
	
	protected abstract int fetchIndexed(final ArrayWrapper rbs,final int[] rns,final Object[] vals,final Object[] aux_vals,
										ExecutionContext ctx,String ss) throws SQLException;
	
	public abstract boolean insertRow(Cursor updatable) throws SQLException;

	public abstract void deleteRow(Cursor updatable) throws SQLException;

	public abstract void updateRow(Cursor updatable,boolean forInsertTo) throws SQLException;    
	
	@Override
	protected void notifyListeners(BaseTable2 bt2) throws SQLException{
		super.notifyListeners(bt2);
		if (listeners.size() == 0 || listeners.size() == 1 && listeners.get(0) == bt2) return;
		RowLimiter rl = new RowLimiter(this);
		if (listeners.size() > 0){
			addWaiter(rl);
			synchronized (listeners) {
				// The loop runs backwards because removeAt shifts later entries down.
				for (int i=listeners.size() - 1;i >= 0;i--){
					BatchSelectSource bss = (BatchSelectSource)listeners.removeAt(i);
					if (bss == bt2){
						listeners.add(bss);
					}else{
						bss.attachLimiter(rl);
						rl.addPending(bss);
					}
				}
			}
		}
	}

	/**
	 * BatchSelectSource objects told about changes; guarded by their own monitor.
	 */
	private ResultQueueImpl listeners = new ResultQueueImpl();
	/**
	 * RowLimiters that receive each changed row from notifyWaiters.
	 */
	private ObjectList waiters = new ObjectList();
	
	protected void addListener(BatchSelectSource bss){
		synchronized (listeners) {
			listeners.add(bss);
		}
	}
	
	protected void removeListener(BatchSelectSource bss){
		synchronized (listeners) {
			listeners.remove(bss);
		}
	}
	
	private void addWaiter(RowLimiter wait){
		synchronized (waiters) {
			waiters.add(wait);
		}
	}
	
	protected void removeWaiter(RowLimiter wait){
		synchronized (waiters) {
			waiters.remove(wait);
		}
	}
	
	protected void notifyWaiters(int rn,Object[] vals){
		if (waiters.size() > 0){
			// A single CacheKey of row number and values is shared by all waiters.
			CacheKey ck = new CacheKey(rn,vals,null);
			synchronized (waiters) {
				for (int i=0;i < waiters.size();i++){
					((RowLimiter)waiters.get(i)).addWaiting(ck);
				}
			}
		}
	}
	
	protected int defaultFetchSize() {
		return 20;
	}
	
	/**
	 * Free row holders keyed by fetch size and column count; rowCache holds OffsetRange holders
	 * and indexRowCache holds IntSlotIndex holders.
	 */
	private IndexResolver rowCache = new IndexResolver();
	private IndexResolver indexRowCache = new IndexResolver();
	
	//从对象池生成
	public IntIndexBase getRowHolder(BaseTable2 table,int fetchSize){
		// A size of 0 or less falls back to defaultFetchSize, which is 20.
		if (fetchSize <= 0) fetchSize = defaultFetchSize();
		// The key packs fetch size and column count as two chars, e.g. 20 and 5 give the chars
		// with codes 20 and 5.
		StringBuffer sb = new StringBuffer(3);
		sb.append((char)fetchSize);
		sb.append((char)getColumnCount());
		String s = sb.toString();
		IntIndexBase irb;
		// Result sets get IntSlotIndex holders and other tables get OffsetRange ones; a pooled
		// holder is reused with count and modified reset.
		if (table instanceof BaseResultSet){
			synchronized (indexRowCache) {
				irb = (IntIndexBase)indexRowCache.take(s);
				if (irb == null) {
					irb = new IntSlotIndex(fetchSize,getColumnCount());
				}else{
					irb.count = 0;
					irb.modified = false;
				}
			}
		}else{
			synchronized (rowCache) {
				irb = (IntIndexBase)rowCache.take(s);
				if (irb == null) {
					irb = new OffsetRange(fetchSize,getColumnCount());
				}else{
					irb.count = 0;
					irb.modified = false;
				}
			} 
		}
		return irb;
	}
	//用毕后放回对象池
	protected void releaseRowHolder(BufferKey irb){
		// Returns a holder to the pool for its class under the same two-char key, emptying a pool
		// that has grown past 50 entries. A null holder is ignored.
		if (irb != null){
			StringBuffer sb = new StringBuffer(3);
			sb.append((char)irb.bufferSize);
			sb.append((char)irb.columnCount);
			String s = sb.toString();
			if (irb instanceof IntSlotIndex){
				synchronized (indexRowCache) {
					if (indexRowCache.size() > 50) indexRowCache.clear();
					indexRowCache.put(s,irb);
				}
			}else{
				synchronized (rowCache) {
					if (rowCache.size() > 50) rowCache.clear();
					rowCache.put(s,irb);
				}
			}
		}
	}
}
