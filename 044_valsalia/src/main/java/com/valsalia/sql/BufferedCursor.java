package com.valsalia.sql;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.Constants;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.rowset.ByteRowList;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * Table view that overlays the records buffered by a transaction on the base table.
 */
public class BufferedCursor extends TableStatement {

	/**
	 * Create a BufferedCursor object which manages buffered records of a table being
	 * changed before committing or rolling back.
	 */
	BufferedCursor(TransactionManager snapshot,String tableName,QualifiedName schema,
			int minVersion,ConnectionConfig conf)
	{
		super(snapshot,tableName,schema,minVersion,conf);
	}
	
	/**
	 * Buffered records whose keys lie outside the base table.
	 */
	private ObjectList rows = new ObjectList();
	/**
	 * Buffered changes of records of the base table.
	 */
	private ObjectList updatedRows = new ObjectList();
	/**
	 * Records taken out of rows, still used for positioning.
	 */
	private ObjectList deletedRows = new ObjectList();

	private HashKey probe = new HashKey(null,Constants.EMPTY_BYTES,Constants.EMPTY_BYTES);

	/**
	 * Adds a buffered record, or replaces the data of the one with the same key.
	 */
	public void applyRecord(HashKey rec)
	{
		// Keys with a negative position are new records and go to rows; base-table keys go to
		// updatedRows. Only the data is replaced, so a record keeps its place in the list.
		if(positionOf(rec.hash)<0)
		{
			int ioff = rows.indexOf(rec);
			if(ioff >= 0)
			{
				((HashKey)rows.getRaw(ioff)).suffix = rec.suffix;  
			}else{
				rows.add(rec);
			}
		}else{
			int ioff = updatedRows.indexOf(rec);
			if(ioff >= 0)
			{
				((HashKey)updatedRows.getRaw(ioff)).suffix = rec.suffix;  
			}else{
				updatedRows.add(rec);
			}
		}
			
	}
	
	public void applyUpdate(IndexEntry entry) {
		// A buffered new record is dropped. A buffered base record takes the entry's data. Keys
		// that are not buffered are ignored.
		if(positionOf(entry.keyBytes)<0)
		{
			int ioff = indexOf(rows,probe,entry.keyBytes);
			if(ioff >= 0)
			{
				rows.remove(ioff);
			}
		}else{
			int ioff = indexOf(updatedRows,probe,entry.keyBytes);
			if(ioff >= 0)
			{
				((HashKey)updatedRows.getRaw(ioff)).suffix = entry.value;  
			}
		}
	}

	
	/**
	 * The probe is shared by all lookups. Holding its lock keeps another thread from changing its
	 * hash between setting it and searching.
	 */
	protected static int indexOf(ObjectList records,HashKey probe,byte[] key)
	{
		synchronized(probe)
		{
			int r;
			probe.hash = key;
			r = records.indexOf(probe);
			return r;
		}
	}

	protected static HashKey findRecord(ObjectList records,HashKey probe,byte[] key)
	{
		int r = indexOf(records,probe,key);
		return r>=0?(HashKey)records.getRaw(r):null; 
	}


	/**
	 * Returns a copy of the buffered data. A base key with no buffered change returns the given
	 * location unchanged. A new key that is in neither rows nor deletedRows throws.
	 */
	public byte[] readRecord(byte[] key, byte[] location) throws SQLException {
		HashKey rec = findRecord(positionOf(key)<0?rows:updatedRows,probe,key);
		if(rec == null)
		{
			if(positionOf(key)>=0) return location;
			rec = findRecord(deletedRows,probe,key);
			
			if(rec == null)
				throw SQLState.SQLException(
						new StringBuffer("Failed to go Record "). 
									append(DateUtil.format(key, null)).
									append(" of table ").
									append(getTableName()).
									append("! For more information, please use SQLException.getNextException().").toString()
									,
				393216);
		}
		return ArrayUtil.copy(rec.suffix);
	}
	
	
	
	/**
	 * Only new records add to the base count; updated records replace base rows and so do not add
	 * any.
	 */
	public int getLockCount() {
		return baseRowCount() + rows.elements();
	}
	public int fetchRows(boolean count) throws SQLException {
		return baseCount(count)+rows.elements();
	}


	/**
	 * Moves a buffered new record to the key of the given entry.
	 */
	protected void moveRecord(byte[] oldKey, IndexEntry entry) {
		int ioff = indexOf(rows,probe,oldKey);
		if(ioff >= 0)
		{
			HashKey rec = (HashKey)rows.remove(ioff);
			if(owner.lockMode == 1)
				deletedRows.add(new HashKey(rec.hash,rec.prefix,rec.suffix));
			rec.hash = entry.keyBytes;
			updatedRows.add(rec);
		}
	}

	/**
	 * In lock mode 1, the dropped new records are kept in deletedRows for positioning.
	 */
	public void onOpen() {
		if (owner.lockMode == 1)
			deletedRows.appendAll(rows);
		rows.clear();
		updatedRows.clear();
	}
	
	public void onFinish() {
		if (owner.lockMode == 1)
			deletedRows.appendAll(rows);
		rows.clear();
		updatedRows.clear();
	}
	
	/**
	 * Finds the key of a buffered record whose encoded value equals the given value.
	 * The given key is checked first.
	 */
	public byte[] findMatch(byte[] key,byte[] value,KeyedRowBuffer col0,BinaryEncoder encoder,int aWeight,String schema) throws SQLException
	{
		HashKey rec;
		Object v = null;
		// A given key that is not among the updated records is returned without checking its
		// value. The key is dropped if its record is deleted, fails the condition, or encodes to a
		// different value. The lists are then scanned: first updatedRows, then rows. The first
		// match wins, and null means no match.
		if(key != null)
		{
			rec = findRecord(updatedRows,probe,key);
			if(rec != null)
			{
				if(getKeyedTable().isEmptyRecord(rec.suffix))
				{
					key = null;
				}else{
					{
						// col0 is shared, so loading the data and evaluating must happen under one
						// lock.
						synchronized(col0)
						{
							loadRecordInto(rec,col0);
							if(encoder.compiledFilter != null && ! ExprUtil.isTrue(encoder.compiledFilter,aWeight,schema))
								key = null;
							else
								v = ExprUtil.evaluate(encoder.compiledExpression,aWeight,schema);
						}
					}
					if(key !=null && ArrayUtil.compare(encoder.encode(v,schema), value) != 0)//Value differs.
						key = null;
				}
			}
		}
		
		
		if(key == null)
		{
			for(int j=0;j<updatedRows.elements();j++)
			{
				rec = (HashKey)updatedRows.getRaw(j);
				if(getKeyedTable().isEmptyRecord(rec.suffix))
					continue;
				{
					synchronized(col0)
					{
						loadRecordInto(rec,col0);
						if(encoder.compiledFilter !=null && ! ExprUtil.isTrue(encoder.compiledFilter,aWeight,schema))
						{
							continue;
						}
						v = ExprUtil.evaluate(encoder.compiledExpression,aWeight,schema);
					}
					if( ArrayUtil.compare(encoder.encode(v,schema), value) == 0)
					{
						key = rec.hash;
						break;
					}
				}
			}
			
			if(key == null)//Not found among the updated records.
			{
				for(int j=0;j<rows.elements();j++)
				{
					rec = (HashKey)rows.getRaw(j);
					if(getKeyedTable().isEmptyRecord(rec.suffix))
						continue;
					{
						synchronized(col0)
						{
							loadRecordInto(rec,col0);
							if(encoder.compiledFilter != null && ! ExprUtil.isTrue(encoder.compiledFilter,aWeight,schema))
							{
								continue;
							}
							v = ExprUtil.evaluate(encoder.compiledExpression,aWeight,schema);
						}
						if( ArrayUtil.compare(encoder.encode(v,schema), value) == 0)
						{
							key = rec.hash;
							break;
						}
					}
				}
			}
		}
		
		return key;
	}

	protected static void loadRecordInto(HashKey rec,KeyedRowBuffer buffer)
	{
		buffer.keys[0] = rec.hash;
		buffer.setValue(0, rec.suffix);
		buffer.setRange(0,1);
	}

	protected int baseRowCount()
	{
		return super.getLockCount();
	}

	protected int baseCount(boolean fromStart) throws SQLException
	{
		return super.fetchRows(fromStart); 
	}
	
	
	
	protected boolean hasNoRecords() {
		return updatedRows.elements() == 0 && rows.elements() == 0;
	}

	protected CellValue prepareCursor(RowGrid buffer, Object[] criteria,int[] ordinals,int dir)
			throws SQLException {
		
		// With nothing buffered, the base table answers alone.
		if(hasNoRecords())//Return base row list directly if no transactional records.
			return super.prepareCursor(buffer,criteria,ordinals,dir);
		
		
		
		OptimizedExpr expr = (OptimizedExpr)criteria[ordinals[0]];
		ColumnBase base = openCursor(buffer,expr,dir,true);//The base cursor.
		int weight = expr.scope;
		// The first condition opens the cursor and each later one narrows it. Narrowing stops once
		// no rows are left.
		for(int i=1;i<ordinals.length && base.size() != 0;i++)//Enumerating each condition.
		{
			base = chainResult(weight,
					buffer,base,(OptimizedExpr)criteria[ordinals[i]],dir);
		}
		return base.get(expr.weight);
	}
	/** Narrows the cursor by one more condition; few rows are checked one by one. */
	private final ColumnBase chainResult(int weight,RowGrid buffer,ColumnBase base,
			OptimizedExpr expr,int dir) throws SQLException 
	{
		String name = null;
		ColumnBase result;
		
		int left = base.size();
		// Eight rows or fewer are checked one by one against the buffered data. More rows are
		// joined with a second cursor.
		if (left <= 8) {
			ByteRowList erl = collectMatches((KeyedRowBuffer) buffer,
					base, expr, dir);
			result = new BinaryColumn(name, erl, base.type);
		} else {
			result = StatementExecutor.joinResults(name,
					weight, base, openCursor(buffer,expr,dir,true));
		}
		return result;
	}

	/**
	 * Checks each record of the base cursor again against the buffered records.
	 */
	private ByteRowList collectMatches(KeyedRowBuffer rbe,ColumnBase base,BinaryExpr expr,int dir)
				throws SQLException {
		byte[] key;
		ByteRowList rl = new ByteRowList(base.size());
		for (base.reset(); base.next();) {
			key =base.getBytes();
			// Only one record is fetched, so the buffered data overrides the base row before the
			// test.
			if (fetchRecords(key, rbe, 1)
					&& !getKeyedTable().isEmptyRecord(rbe.keys[0])  &&  ExprUtil.isTrue(expr,dir,schemaName))
				rl.addRow(base.getBytes());
		}
		return rl;
	}
	
	
	/**
	 * Opens a base cursor and merges the buffered records into it.
	 */
	protected ColumnBase openCursor(RowGrid buffer,OptimizedExpr qexpr,
			int dir,boolean updatable) throws SQLException {
		final ColumnBase baseCur = super.openCursor(buffer,qexpr, dir,
				updatable);
		return filterCursor(baseCur, (KeyedRowBuffer) buffer,qexpr,schemaName);
	}

	/**
	 * Applies the buffered records to a base cursor.
	 */
	protected ColumnBase filterCursor(final ColumnBase base, 
			final KeyedRowBuffer buffer,final OptimizedExpr qexpr, 
			final String schemaName) throws SQLException {
		// needCheckCount stays true only while no buffered change alters which keys match. The
		// base cursor is then returned as it is. For example, take base A, B, C, where B now fails
		// the condition, C is deleted, and D, a base key outside the cursor, now matches: the
		// result is A, D.
		if(updatedRows.elements() == 0 && rows.elements() == 0)//No transactional records.Return relay cursor directly.
			return base;
		
		int i;
		HashKey rec;
		// loadRecordInto writes slot 0 only, so the buffer is set to that single slot.
		buffer.offset = 0;
		buffer.count = 1;//Only buffer.keys[0] is used.

		final ByteRowList updatidList = new ByteRowList(base.size());// The update object
																	// list
		int n;//Number of updated records.

		boolean needCheckCount = true;
		
		if (updatedRows.elements() > 0) {
			// If updated record satisfied,add to updatidList and pick out
			n=updatedRows.elements();
			byte[] key;
			base.reset();
			while (base.next()) {
				key = base.getBytes();
				rec = findRecord(updatedRows,probe,key);
				if(rec == null)
				{
					updatidList.addRow(key);
					
					continue;//Unchanged record.
				}

				if (getKeyedTable().isEmptyRecord(rec.suffix)) {
					// Deleted record.
					needCheckCount = false;
					continue;//Not add to updatedList
				}
				// Updated record
				loadRecordInto(rec,buffer);
				if (ExprUtil.isTrue(qexpr, 0, schemaName)) {
					// Satisfied last condition record.
					updatidList.addRow(key);
				}else{
					needCheckCount = false;
				}
			}

			// Add updated records that satisfy the condition and are not in the list yet.
			for (i = 0; i < n; i++) {
				rec = (HashKey)updatedRows.getRaw(i);
				// Keys kept in the first pass were already tested, so they are not added twice.
				if (updatidList.indexOf(rec.hash) >= 0)
					continue;// Already exist,it would be compared,not need to compare again.
				if (getKeyedTable().isEmptyRecord(rec.suffix))
					continue;// Deleted,skip it.
				loadRecordInto( rec,buffer);
				if (ExprUtil.isTrue(qexpr, 0, schemaName)) {
					needCheckCount = false;
					updatidList.addRow(rec.hash);
				}
			}
			if(needCheckCount == true && rows.elements() == 0)
				return base;//Not changed
		}
		
		if(rows.elements() >0)
		{
			for(i=0;i<rows.elements();i++)
			{
				rec = (HashKey)rows.getRaw(i);
				if(getKeyedTable().isEmptyRecord(rec.suffix))
					continue;//Deleted,skip it.
				loadRecordInto(rec,buffer);
				if(ExprUtil.isTrue(qexpr,0, schemaName))
					updatidList.addRow(rec.hash);
			}
			
		}
		return new BinaryColumn(base.name,
				updatidList, base.type);
	}

	protected int getRecordNumber(ByteBlock tail)throws SQLException
	{
		return ((IntArrayBuffer) tail).counts[tail.offset];
	}

	public byte[] nextRecord() 
	{
		// New records get negative positions: the first is -1, then -2, and so on. prevPosition
		// always holds the next unused one. After three calls, -1, -2 and -3 are in use and
		// prevPosition is -4.
		return toKey(prevPosition--,0);
	}

	/** Next negative position handed out to a new record. */
	private int prevPosition=-1;

	/**
	 * A key holds the record's position as a 4-byte number: 0 before the start, positive in the
	 * base table, negative for a buffered new record. offset is added to the position.
	 */
	private static byte[] toKey(int position,int offset)
	{
		byte[] key = new byte[4];
		ByteUtil.writeInt(position + offset, key, 0, 4);
		return key;
	}

	private static int positionOf(byte[] key)
	{
		return key == null || key.length < 4 ? 0 : ByteUtil.readInt(key, 0, 4);
	}

	private static byte[] offsetKey(byte[] key,int diff)
	{
		return toKey(positionOf(key), diff);
	}
	

	protected void moveBeforeStart(KeyedRowBuffer buffer) throws SQLException {

		buffer.keys[0] = getFirstKey();
		buffer.offset = 0;
		buffer.count = 0;
	}

	/**
	 * The key at prevPosition is the after-end marker. fetchRecords treats any position at or
	 * below it as past the end.
	 */
	protected void moveAfterEnd(KeyedRowBuffer buffer) throws SQLException
	{
		buffer.keys[0] = toKey(prevPosition,0);
		buffer.offset = 0;
		buffer.count = 0;
	} 

	protected boolean moveRelative(KeyedRowBuffer buffer,int idx) throws SQLException
	{
		// diff is the target index within the buffer; inside the buffer, only the position
		// changes.
		int diff = idx + buffer.offset;
		if(diff >= 0 && diff < buffer.count)
		{
			buffer.offset = diff;
			final byte[] _k = buffer.keys[buffer.offset];
			return true;
		}
		
		int base;
		byte[] siblingKey;
		if(diff <= 0)//To previous
		{
			siblingKey = buffer.keys[0];
			
			// Backward from a new record, the steps go through its list. A negative index means
			// the walk continues into the base table, counted from its last key.
			if(positionOf(siblingKey)<0)//A buffered new record.
			{
				
				 {
					ObjectList h = rows;
					base = indexOf(h,probe,siblingKey);
					if(base<0)
					{
						h = deletedRows;
						base = indexOf(h,probe,siblingKey);
					}
					
					if(base >= 0)
					{
						diff += base;
						if(diff >= 0)
						{
							siblingKey = ((HashKey)h.getRaw(diff)).hash;
						}else
						{
							siblingKey = offsetKey(getLastKey(),-1);
							if(ArrayUtil.compare(siblingKey, getFirstKey()) == 0)
							{
								moveBeforeStart(buffer);
								return false;
							}
							diff++;
						}
					}else{//To end of base records.
						siblingKey = offsetKey(getLastKey(),-1);
						if(ArrayUtil.compare(siblingKey, getFirstKey()) == 0)
						{
							moveBeforeStart(buffer);
							return false;
						}
						diff ++;
					}
				}
			}
			
			if(positionOf(siblingKey) > 0)//base table.
				{
					siblingKey = offsetKey(siblingKey,diff);
					if(ArrayUtil.compare(siblingKey, getFirstKey()) == 0)//NO next record.
					{
						moveBeforeStart(buffer);
						return false;
					}
				}
		}else{//To next
			if(buffer.count>0)
			{
				// diff is counted from the last key in the buffer.
				diff -= (buffer.count-1);
				siblingKey = buffer.keys[buffer.count - 1];
			}else{
				siblingKey = buffer.keys[0];
			}

			if(positionOf(siblingKey) == prevPosition)
			{
				moveAfterEnd(buffer);
				return false;
			}
			
			if(positionOf(siblingKey) >= 0)//base table.
			{
				while(diff > 0)
				{
					siblingKey = offsetKey(siblingKey,1);
					if(ArrayUtil.compare(siblingKey, getLastKey()) == 0)
						break;
					diff--;
				}
				if(ArrayUtil.compare(siblingKey, getLastKey()) == 0)//End of base records.
				{
					// Steps left at the end of the base table go into rows: step k lands on
					// rows[k-1].
					if(diff > rows.elements() )//Past the buffered new records.
					{
						moveAfterEnd(buffer);
						return false;
					}

					
					siblingKey = ((HashKey)rows.getRaw(diff-1)).hash; 
					
				}
			}else{
				ObjectList h = rows;//Search rows first
				base = indexOf(h,probe,siblingKey);
				if(base<0)
				{
					h = deletedRows;
					base = indexOf(h,probe,siblingKey);
				}
				if(base < 0)
				{
					moveAfterEnd(buffer);
					return false;
				}
				base += diff;
				if(base  >= h.elements())
				{
					moveAfterEnd(buffer);
					return false;
				}else{
					siblingKey = ((HashKey)h.getRaw(base)).hash;
				}
			}
		}
			
		return fetchRecords(siblingKey,buffer,buffer.patternPos);
	}
	

	protected void applyUpdates(KeyedRowBuffer buffer) throws SQLException
	{
		if( updatedRows.elements() > 0)
		{
			getKeyedTable().checkOpen();
			byte[] key;
			for(int i=0;i<buffer.count;i++)
			{
				key = buffer.keys[i];
				{
					HashKey rec;
					rec = findRecord(updatedRows,probe,key);
					if(rec != null)
					{
						// Buffered data replaces the base row, and its flags are cleared.
						buffer.setValue(i, rec.suffix);
						ArrayUtil.clear(buffer.loaded[i]);
					}
				}
			}
		}
	}

	/** 
	 * Fills the buffer with up to count records starting at key, buffered records included.
	 * @return Whether the buffer is nonempty.
	 * @exception SQLException
	 */
	protected boolean fetchRecords(byte[] key,final KeyedRowBuffer buffer,int count) throws SQLException
	{
		int reserve=0;
		// The sign of the position picks the source: 0 is before the start, positive is the base
		// table, negative is a buffered new record.
		if(0==(reserve = positionOf(key)))
		{
			moveBeforeStart(buffer);
			return false;
		}
		
		if(reserve <= prevPosition)//Past the last position handed out to new records.
		{
			moveAfterEnd(buffer);
			return false;
		}
		
		getKeyedTable().checkOpen();
		
		
		if(reserve>0)//In base table
		{
				super.seekRecord(key,buffer,count);
				if(buffer.count>0)
					applyUpdates(buffer);
				// Slots left over after the base rows are filled from the start of rows, so new
				// records follow the last base record.
				if(count>buffer.count)
				{
					int i;
					count -= buffer.count;
					HashKey rec;
					if(count>rows.elements())
						count = rows.elements();
					for(i=0;i<count;i++)//Appending at the end of base records.
					{
						rec = (HashKey)rows.getRaw(i);
						buffer.keys[buffer.count] = ArrayUtil.copy(rec.hash);
						buffer.setValue(buffer.count, rec.suffix);
						ArrayUtil.clear(buffer.loaded[buffer.count]);	
						buffer.count ++;
					}
				}
		}else{//A buffered new record.
			buffer.offset = 0;
			buffer.count = 0;

			buffer.setRange(0, count);
			ObjectList rows = this.rows;
			reserve = indexOf(rows,probe,key);
			// A record already moved out of rows is still found in deletedRows, so a cursor
			// resting on it can keep moving.
			if(reserve<0)
			{
				rows = this.deletedRows;
				reserve = indexOf(rows,probe,key);
				if(reserve<0)
				{
					moveAfterEnd(buffer);
					return false;
				}
			}
			
				if(count>rows.elements() - reserve)
					count = rows.elements() - reserve;
				HashKey rec;
				int i;
				for(i=0;i<count;i++)
				{
					rec = (HashKey)rows.getRaw(reserve+i);
					buffer.keys[buffer.count] = rec.hash;
					buffer.setValue(buffer.count, rec.suffix);
					ArrayUtil.clear(buffer.loaded[buffer.count]);	
					buffer.count ++;
				}
		}
		
		return buffer.count>0;
	}
}
