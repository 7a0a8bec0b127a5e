/*
 * Wraps a cursor result set with an in-memory cache of row changes, so that counting, scrolling
 * and index lookups see those changes along with the table's own rows. Rows with a negative ID sit
 * in baseRows and are counted after the table's rows; rows with a non-negative ID sit in
 * modifiedRows and override the table row with that ID. When owner.transactionMode is 1, copies of
 * displaced baseRows entries go to journalRows, and readRowBytes and the scrolling methods search
 * there when a negative ID is missing from baseRows. Every lookup by ID goes through the single
 * shared probeRecord.
 */
package com.valsalia.sql;

import com.valsalia.storage.DatabaseConfig;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.SQLException;

/**
 * 带修改缓存的可滚动结果集
 */
public class CachedScrollResult extends CursorResultSet
{
	private ObjectArrayList baseRows = new ObjectArrayList();      //表中已有的行
	private ObjectArrayList modifiedRows = new ObjectArrayList();  //修改过的行和新插入的行
	private ObjectArrayList journalRows = new ObjectArrayList();   //用以回滚刚关闭的游标

	//以下用来临时查找
	private CachedRow probeRecord = new CachedRow(0,com.valsalia.global.Constants.EMPTY_BYTES,com.valsalia.global.Constants.EMPTY_BYTES); // 查找用的临时键
	private int tempRowIndex = -1; //对于无法回头查找的记录，使用临时ID，从 -1 往下递减


	CachedScrollResult(ConnectionHandle _owner2, String _sql,ConnectionInfo sql2,int transactionIsolation,DatabaseConfig config) {
		super(_owner2,_sql,sql2,transactionIsolation,config);
	}


	/**
	 * A matching entry found by indexOf only gets its valueBytes replaced; otherwise the row is
	 * appended. Caching the same row twice therefore keeps one entry.
	 */
	public void cacheRecord(CachedRow e1) {
		// 记录只归入 baseRows 或 modifiedRows，不会存于 journalRows
		if(e1.typeCode < 0) //baseRows 中存的是已存在的记录，typeCode 含有存在记录的ID
		{
			int n = baseRows.indexOf(e1);
			if(n >= 0)
				((CachedRow)baseRows.get2(n)).valueBytes = e1.valueBytes;
			else
				baseRows.add(e1);
		}
		else {
			int ii = modifiedRows.indexOf(e1);
			if(ii >= 0)
				((CachedRow)modifiedRows.get2(ii)).valueBytes = e1.valueBytes;
			else
				modifiedRows.add(e1);
		}
	}

	/**
	 * A negative rowIndex drops the cached row from baseRows. A non-negative one replaces the
	 * bytes only when that row is already cached; it is not added otherwise.
	 */
	public void applyUpdate(RowUpdate e1) {
		if(e1.rowIndex < 0)
		{
			int k = CachedScrollResult.findRecordIndex(baseRows,this.probeRecord,e1.rowIndex);
			this.baseRows.removeAt(k);
		}
		else {
			int k = CachedScrollResult.findRecordIndex(modifiedRows,this.probeRecord,e1.rowIndex);
			if(k >= 0)//如果是刚新插入的记录，要通过 update 更新它
				((CachedRow)modifiedRows.get2(k)).valueBytes = e1.newData;
		}
	}


	/**
	 * Sets the shared probe's typeCode to n and searches with it. The lock on the probe keeps a
	 * concurrent lookup from changing the ID in the middle of this search. A negative result means
	 * no entry was found.
	 */
	protected static int findRecordIndex(ObjectArrayList list,CachedRow r,int n)
	{
		int index;
		synchronized(r){
			r.typeCode = n;
			index = list.indexOf(r);
		}
		return index;
	}
	protected static CachedRow findRecord(ObjectArrayList list,CachedRow r,int n)
	{
		int k = CachedScrollResult.findRecordIndex(list,r,n);
		return (k >= 0)? (CachedRow)list.get2(k): null;
	}


	/**
	 * Copies exactly b.length bytes. A non-negative ID that is not cached returns with b
	 * unchanged. A negative ID missing from baseRows is also looked up in journalRows; if it is
	 * absent there too, an SQLException is thrown.
	 */
	public void readRowBytes(int rowId,byte[] b) throws SQLException{ //用于回滚。为简单起见，新增的记录跳过
		CachedRow e1 = CachedScrollResult.findRecord((rowId < 0)? baseRows: modifiedRows,this.probeRecord,rowId);
		if(e1 == null) {
			if(rowId >= 0)
				return;
			e1 = CachedScrollResult.findRecord(journalRows,this.probeRecord,rowId);
			if(e1 == null) {
				throw SQLState.SQLException("Failed to go Record " +
						rowId + " of table " + getTableName() +
						"! For more information, please use SQLException.getNextException().",
						393216);
			}
		}
		System.arraycopy(e1.valueBytes,0,b,0,b.length);
	}


	/**
	 * For example, 10 table rows plus 2 cached rows gives 12, and positions 11 and 12 map to
	 * baseRows[0] and baseRows[1].
	 */
	public int fetchCount(boolean flag) throws SQLException{
		return getBaseRowCount(flag) + baseRows.elements();
	}


	/**
	 * Moves an entry from baseRows to modifiedRows under the new ID flag.rowIndex. The journal
	 * copy keeps the old ID and must be made before typeCode is overwritten, or journal lookups by
	 * the old ID would fail.
	 */
	protected void updateRecord(int recordNo,RowUpdate flag) {
		int k = CachedScrollResult.findRecordIndex(baseRows,this.probeRecord,recordNo);
		if(k >= 0) //老记录中，首次被处理的记录
		{
			CachedRow temp = (CachedRow)baseRows.removeAt(k);
			if(owner.transactionMode == 1)
				journalRows.add(new CachedRow(temp.typeCode,temp.keyBytes,temp.valueBytes));
			temp.typeCode = flag.rowIndex; //保留原 keyBytes,改ID，不改 valueBytes
			modifiedRows.add(temp);
		}
	}

	/**
	 * Journals baseRows first, because the clear that follows would otherwise lose them.
	 */
	public void onOpen(){
		if(owner.transactionMode == 1)
			journalRows.appendAll(baseRows);
		baseRows.clear();
		modifiedRows.clear();
	}

	public void onClose(){
		if(owner.transactionMode == 1)
			journalRows.appendAll(baseRows);
		baseRows.clear();
		modifiedRows.clear();
	}


	//命中降序展开：1) 刚修改过或传递过来的的记录 ru，行号应与已存在的记录一致，才有必要判断它是否有效；
	//              2) 找不到或不一致，则从修改过的记录中查找
	//              3) 没找到则查找表中已有的记录
	public int findMatchingRow(
			final int hitRecNo,final byte[] keyBytes,final RecordRow current,final IndexFile expr,final int row,final String alias) throws SQLException
	{
		// Returns the ID of a visible row whose key, built from expr.keyValue and passing
		// expr.filter, equals keyBytes, or 0 when none does. Rows for which appendRecord returns
		// true are never matched. The hint hitRecNo is tried first, then modifiedRows in order,
		// then baseRows.
		int recordNo = hitRecNo;
		Object key = null;
		if(recordNo > 0) //ru
		{
			CachedRow ru = CachedScrollResult.findRecord(modifiedRows,probeRecord,recordNo);
			if(ru != null) {
				if(getCursor().appendRecord(ru.valueBytes,0))
					recordNo = 0;
				else {
					synchronized(current){
						current.setRow(ru.typeCode,ru.valueBytes,0);
						if(expr.filter != null && !ParamUtil.test(expr.filter,row,alias))
							recordNo = 0;
						else
							key = ParamUtil.convert(expr.keyValue,row,alias);
					}
					// The key is built while current is locked but compared after the lock is
					// released; a mismatch falls through to the full scan below.
					if(recordNo > 0 && !ArrayUtil.equalBytes(expr.toBytes(key,alias),keyBytes))
						recordNo = 0;
				}
			}
		}
		if(recordNo == 0)
		{  //修改过的记录
			for(int i = 0;i < modifiedRows.elements();i++)
			{
				CachedRow x = (CachedRow)modifiedRows.get2(i);
				if(!getCursor().appendRecord(x.valueBytes,0))
				{
					synchronized(current){
						current.setRow(x.typeCode,x.valueBytes,0);
						if(expr.filter != null && !ParamUtil.test(expr.filter,row,alias))
							continue;
						key = ParamUtil.convert(expr.keyValue,row,alias);
					}
					if(ArrayUtil.equalBytes(expr.toBytes(key,alias),keyBytes))
					{
						recordNo = x.typeCode;
						break;
					}
				}
			}
			if(recordNo == 0)
			{	//database
				for(int i = 0;i < baseRows.elements();i++)
				{
					CachedRow x = (CachedRow)baseRows.get2(i);
					if(!getCursor().appendRecord(x.valueBytes,0))
					{
						synchronized(current){
							current.setRow(x.typeCode,x.valueBytes,0);
							if(expr.filter != null && !ParamUtil.test(expr.filter,row,alias))
								continue;
							key = ParamUtil.convert(expr.keyValue,row,alias);
						}
						if(ArrayUtil.equalBytes(expr.toBytes(key,alias),keyBytes))
						{
							recordNo = x.typeCode;
							break;
						}
					}
				}
			}
		}
		return recordNo;
	}


	protected static void copyRecordTo(CachedRow x,IntBlockBuffer t)
	{
		t.counts[0] = x.typeCode;
		System.arraycopy(x.valueBytes,0,t.data,0,t.rowSize);
		t.setRowState(0,1);
	}

	protected int getBaseRowCount(boolean flag) throws SQLException {
		return super.fetchCount(flag);
	}

	protected boolean isCacheEmpty() {
		return (modifiedRows.elements() == 0) && (baseRows.elements() == 0);
	}

	/**
	 * With an empty cache this defers entirely to super. Otherwise the first column's cursor comes
	 * from the overriding openCursor, so it already merges cached rows, and each further column
	 * narrows it until the count reaches 0.
	 */
	protected IndexedCursor openWithParams(BaseRowStore dx,Object[] f,int[] reuseColumns,int transactionIsolation) throws SQLException{
		if(isCacheEmpty())
			return super.openWithParams(dx,f,reuseColumns,transactionIsolation);
		//数据库中的有效成分（消除了新修改的记录的影响）
		ColumnRef q = (ColumnRef)f[reuseColumns[0]]; //与临时文件合并前，调用数据库取得索引
		IndexCursor fx = openCursor(dx,q,transactionIsolation,true);
		int ii = q.columnIndex;
		//得到筛选出的内存索引
		for(int i = 1;i < reuseColumns.length && fx.getCount() != 0;i++)
			fx = filterStep(ii,(ByteBuffer)dx,fx,(ColumnRef)f[reuseColumns[i]],transactionIsolation);

		return fx.toIndexedCursor(q.ascending);
	}

	//返回满足所有表达式的记录的新索引成员数
	private final IndexCursor filterStep(int index,final ByteBuffer buff,IndexCursor index2,ColumnRef expr,int transactionIsolation) throws SQLException
	{
		String alias = null;
		// With 8 or fewer candidates, each row is loaded and tested directly; larger sets are
		// intersected with a second cursor opened for expr.
		if(index2.getCount() <= 8)
			return new CursorResult(alias,collectMatches(buff,index2,expr,transactionIsolation),index2.limit);
		else
		{
			IndexCursor index3 = openCursor(buff,expr,transactionIsolation,true);
			return ResultFactory.joinIterators(alias,index,index2,index3);
		}
	}
	private IntList collectMatches(final ByteBuffer buff,IndexCursor cursor,ColumnRef expr,int transactionIsolation) throws SQLException{
		CachedScrollResult _this = this;
		IntList indexData = new IntList(cursor.getCount());
		cursor.reset();
		while(cursor.advance())
		{
			// Loads one row; a blank (deleted) row is skipped, as TableBase filters with checkRow.
			if(_this.moveToRow(cursor.getIndex(),buff,1))
			{ //filterStep 与 collectMatches重要区别，否则选择不出匹配的索引
				// A row for which checkRow returns true is skipped even when expr matches.
				if(!_this.getCursor().checkRow(buff,0) && ParamUtil.test(expr,transactionIsolation,alias))
					indexData.add(cursor.getIndex());
			}
		}
		return indexData;
	}


	//协作查找中，使用已过滤出的索引出标表头
	protected IndexCursor openCursor(BaseRowStore ss,ColumnRef q,int transactionIsolation,boolean flag) throws SQLException {
		IndexCursor index = super.openCursor(ss,q,transactionIsolation,flag);
		// Every cursor from super is passed through applyFilter, so cached rows replace or extend
		// the table's index.
		index = applyFilter(index,(IntBlockBuffer)ss,q,alias);
		return index;
	}

	//对新旧游标进行过滤，返回结果索引
	protected IndexCursor applyFilter(IndexCursor index,IntBlockBuffer buffer,ColumnRef expr,String alias) throws SQLException{
		// Builds a new ID list from the index. A cached version of an indexed row replaces the
		// table row and is dropped if appendRecord returns true or expr fails. Cached rows not yet
		// in the list are added when they pass, and so are passing baseRows rows. For example,
		// index [3,5], cached row 5 failing and cached row 9 passing gives [3,9].
		if(modifiedRows.elements() == 0 && baseRows.elements() == 0)
			return index;

		// Each candidate is copied into slot 0, and ParamUtil.test evaluates row 0 as the only
		// current row.
		buffer.position = 0;buffer.count = 1; //首次是个 scroll,只处理第一个成员
		IntList group = new IntList(index.getCount());
		if(modifiedRows.elements() > 0)
		{
			boolean indexValid = true;
			index.reset();
			while(index.advance())
			{
				int i = index.getIndex();
				CachedRow x = CachedScrollResult.findRecord(modifiedRows,this.probeRecord,i);
				if(x != null)
				{ //如果是被改的记录
					if(getCursor().appendRecord(x.valueBytes,0))
					{ indexValid = false;continue; }
					copyRecordTo(x,buffer);
					if(!ParamUtil.test(expr,0,alias))
					{ indexValid = false;continue; }
				}
				group.add(i); //原始的，或修改后有效的
			}
			for(int i = 0;i < modifiedRows.elements();i++)
			{
				CachedRow x = (CachedRow)modifiedRows.get2(i);
				if(group.indexOf(x.typeCode) < 0 && !getCursor().appendRecord(x.valueBytes,0))
				{ //新插入的有效记录
					copyRecordTo(x,buffer);
					if(ParamUtil.test(expr,0,alias))
					{
						indexValid = false;
						group.add(x.typeCode);
					}
				}
			}
			// Returning the original index here means no cached row changed the result, which
			// saves building a new cursor.
			if(indexValid && baseRows.elements() == 0) //索引无需改变
				return index;
		}
		else
		{
			index.reset();
			while(index.advance())
				group.add(index.getIndex());
		}

		if(baseRows.elements() > 0)
			for(int i = 0;i < baseRows.elements();i++)
			{
				CachedRow x = (CachedRow)baseRows.get2(i);
				if(getCursor().appendRecord(x.valueBytes,0))
					continue;
				copyRecordTo(x,buffer);
				if(ParamUtil.test(expr,0,alias))
					group.add(x.typeCode);
			}

		return new CursorResult(index.key,group,index.limit);
	}


	public int nextTempIndex(){ return tempRowIndex--; } //得到下一个临时记录索引（负数，依次递减）
	protected int getPosition(ByteBuffer buf) throws SQLException{
		return ((IntBlockBuffer)buf).counts[buf.position];
	} //取得当前记录的有效性和/或定位状态
	protected void resetPosition(ByteBuffer buf){
		((IntBlockBuffer)buf).counts[0] = 0;buf.position = 0;buf.count = 0;
	}
	protected void moveAfterLast(ByteBuffer buf) throws SQLException{
		IntBlockBuffer block = (IntBlockBuffer)buf; block.counts[0] = tempRowIndex; buf.position = 0; buf.count = 0;
	}
	/**
	 * Moves n rows from the buffered position and returns false at either end of the rows. Before
	 * stepping one row forward from the last table row, getBaseRowCount(true) is called.
	 */
	protected boolean moveRelative(ByteBuffer buf,int n) throws SQLException{
		IntBlockBuffer block = (IntBlockBuffer)buf;
		if(n == 1 && this.getPosition(block) >= 0 && this.getPosition(block) + 1 == getBaseRowCount(false))
			this.getBaseRowCount(true);
		int ii = n + block.position;
		int k;
		// Inside the buffered block only the position changes; for example, position 2, count 5
		// and n=1 gives position 3.
		if(ii >= 0 && ii < block.count) //在刚才读取的范围内
		{
			block.position = ii;
			k = block.counts[block.position];
			return true;
		}
		else
			if(ii <= 0) //前移
			{
				k = block.counts[0];
				if(k < 0) //当前记录为临时ID
				{
					ObjectArrayList rn = baseRows;
					int ks = findRecordIndex(rn,probeRecord,k);//可能在数据库中也可能在辅助列表中
					// A negative ID is moved by its list index, because IDs in baseRows or
					// journalRows are not consecutive.
					if(ks < 0) { rn = journalRows; ks = findRecordIndex(rn,probeRecord,k); } //没找到去冲销日志中找
					if(ks >= 0)
					{
						ii += ks; //先按 ID 移
						k = (ii >= 0)? ((CachedRow)rn.get2(ii)).typeCode: (this.getBaseRowCount(false) + 1);
					}
					else //找不到
						k = this.fetchCount(false) + 1; //文件定位为尾
				}
				if(k > 0)
				{
					k += ii;
					if(k <= 0) { resetPosition(block); return false; } //移出文件首
				}
			}
			else //后移
			{
				if(block.count > 0)
				{
					// The base becomes the last buffered ID, so the offset loses count-1. For
					// example, position 0, count 5 and n=6 give ii=2 and k=counts[4]+2.
					ii -= (block.count - 1);
					k = block.counts[block.count - 1];		//当前记录号
				}
				else
					k = block.counts[0];

				if(k == tempRowIndex) { moveAfterLast(block); return false; }
				else
				{
					// 根据实际状况，正确移动
					if(k >= 0)	//当前记录在文件中
					{
						k += ii; //先按 ID 移
						if(k > fetchCount(false)) {moveAfterLast(block); return false;} //移出文件尾
						// An ID past the table end maps to a baseRows index; for example, with 10
						// table rows, k=12 uses baseRows[1].
						if(k > this.getBaseRowCount(false)) //移到了表尾付加记录
							k = ((CachedRow)baseRows.get2(k - this.getBaseRowCount(false) - 1)).typeCode;
					}
					else //当前记录为临时ID，在 baseRows 或冲销日志中找
					{
						ObjectArrayList rn = baseRows;
						int ks = findRecordIndex(rn,probeRecord,k);
						if(ks < 0) { rn = journalRows; ks = findRecordIndex(rn,probeRecord,k); }
						if(ks >= 0)
							if(ii >= rn.elements() - ks) { moveAfterLast(block); return false; }
							else
								k = ((CachedRow)rn.get2(ks + ii)).typeCode;
						else { moveAfterLast(block); return false; }
					}
				}
			}

		// The target row is reloaded as a full block of block.capacity rows.
		return this.moveToRow(k,block,block.capacity);
	}
	/**
	 * Assumes the block holds consecutive IDs starting at k, so slot i is overlaid with the cached
	 * bytes of ID k+i, when that row is cached.
	 */
	protected void fillRowData(int k,IntBlockBuffer block) throws SQLException{
		if(this.modifiedRows.elements() > 0) //从已加载的部分复制记录数据
		{
			int rowsize = block.rowSize;
			for(int i = 0;i < block.count;i++)
			{
				CachedRow e = CachedScrollResult.findRecord(modifiedRows,this.probeRecord,k + i);
				if(e != null) System.arraycopy(e.valueBytes,0,block.data,i * rowsize,rowsize);
			}
		}
	}
	/**
	 * k=0 places the cursor before the first row. k beyond fetchCount or at or below tempRowIndex
	 * places it after the last row. Otherwise up to n rows are loaded starting at k.
	 */
	protected boolean moveToRow(int k,ByteBuffer buf,int n) throws SQLException{
		if(k == 0) { resetPosition(buf); return false; }
		else
			if(k > fetchCount(false) || k <= this.tempRowIndex) { moveAfterLast(buf); return false; }
			else
			{
				IntBlockBuffer block = (IntBlockBuffer)buf;
				if(k > 0)
				{
					if(k > getBaseRowCount(false)) //移到了表尾付加记录
						return this.moveToRow(((CachedRow)baseRows.get2(k - getBaseRowCount(false) - 1)).typeCode,block,n);
					// Limits the read so super stops at the table end; for example, with 10 table
					// rows, k=8 and n=5 it reads 3 rows.
					super.moveToRow(k,block,k + n > getBaseRowCount(false) + 1 ? getBaseRowCount(false) + 1 - k: n);
					if(block.count > 0)
						fillRowData(k,block); //从已加载的部分复制记录数据
					// The remaining slots take baseRows from its first entry, since those rows
					// follow the table's last row.
					if(n > block.count) //真实表已经加载完，没加载足数量
					{
						int m = n - block.count; if(m > baseRows.elements()) m = baseRows.elements();
						for(int i = 0;i < m;i++)
						{
							CachedRow e = (CachedRow)baseRows.get2(i);
							block.counts[block.count] = e.typeCode;
							block.setBytes(block.count,e.valueBytes);
							block.count++;
						}
					}
				}
				else
				{
					block.position = 0;block.count = 0; block.setRowState(0,n); //先给系统，再自已填
					ObjectArrayList rn = baseRows;
					int ks = CachedScrollResult.findRecordIndex(rn,probeRecord,k);
					if(ks < 0)	{ rn = journalRows; ks = findRecordIndex(rn,probeRecord,k); }
					if(ks >= 0)
					{
						// Only the entries from ks to the end of the list can be copied, so n is
						// reduced to that number.
						if(n > rn.elements() - ks) n = rn.elements() - ks; //还能用的
						for(int i = 0;i < n;i++)
						{
							CachedRow e = (CachedRow)rn.get2(ks + i);
							block.counts[block.count] = e.typeCode;
							block.setBytes(block.count,e.valueBytes);
							block.count++;
						}
					}
					else { moveAfterLast(buf); return false; }
				}

				return (block.count > 0) ? true: false;
			}
	}

}
