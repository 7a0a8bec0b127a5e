package com.valsalia.sql;

import com.valsalia.global.BitArrays;
import com.valsalia.global.BitmapIndex;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.RowBitmap;

import java.sql.SQLException;

/**
 * 位置集游标，在物理行位置集上实现可滚动的游标
 */
public class PositionCursor extends ScrollableCursor {
	/** 物理记录位置集 */
	protected transient RowBitmap libCursor;
	/** 游标逻辑行号 */
	private int rowBase=-1;

	/**
	 * 构造一个滚动游标，位置初始在第一记录之前
	 * @param libCursor RowBitmap
	 * @param dataSensitive boolean
	 */
	public PositionCursor(RowBitmap libCursor,boolean dataSensitive) {
		// The dataSensitive flag is also read by the mutators: while it is set, they first replace
		// libCursor with a new RowBitmap built from it. Position 0 means before the first record.
		super(dataSensitive,0);
		this.libCursor=libCursor;
		position=0;
	}

	@Override
	public int getRowCount() {
		// This counts set bits, while getLength reads the bitmap's stored row count.
		return libCursor.cardinality();
	}

	/**
	 * 把记录号的字节形式转换成记录号后置入位置集
	 * @param row byte[] 记录号的字节形式
	 */
	@Override
	public void append(byte[] row) {
		// remove(int) sets the bit, so this adds the decoded record number.
		remove(ArrayUtil.toInt(row));
	}

	/**
	 * 把给定记录号置入位置集，位置集共享时先复制一份
	 * @param rowId int
	 */
	@Override
	public synchronized void remove(int rowId) {
		// Replace the bitmap once, before the first change, then clear dataSensitive so later changes
		// reuse the new instance.
		if(dataSensitive) {
			libCursor=new RowBitmap(libCursor);
			dataSensitive=false;
		}
		// The stored row count is reset to -1 because the bit set changes; advance stores a count
		// again when it reaches the end.
		libCursor.setRowCount(-1);
		libCursor.set(rowId);
	}

	/**
	 * 把给定记录号从位置集中清除，位置集共享时先复制一份
	 * @param pos int
	 */
	@Override
	public synchronized void setPosition(int pos) {
		if(dataSensitive) {
			libCursor=new RowBitmap(libCursor);
			dataSensitive=false;
		}
		libCursor.setRowCount(-1);
		libCursor.clear(pos);
	}

	/**
	 * 清除给定记录号，再置入新的记录号
	 * @param index int 要清除的记录号
	 * @param row byte[] 新记录号的字节形式
	 */
	@Override
	public synchronized void setBytes(int index, byte[] row) {
		if(dataSensitive) {
			libCursor=new RowBitmap(libCursor);
			dataSensitive=false;
		}
		libCursor.setRowCount(-1);
		libCursor.clear(index);
		libCursor.set(ArrayUtil.toInt(row));
	}

	/**
	 * 获取位置集的行数
	 * @return int
	 */
	@Override
	public int size() {
		return libCursor.rowCount();
	}

	/**
	 * 重置到游标头部（第一记录之前）
	 * @throws SQLException
	 */
	@Override
	public void beforeFirst() throws SQLException {
		this.position = 0;
		this.rowBase = -1;
	}

	/**
	 * 重置到游标尾部（最后记录之后）
	 */
	@Override
	public void afterLast() {
		position = libCursor.length();
		rowBase = libCursor.rowCount();
	}

	@Override
	public int getRowNumber() throws SQLException {
		return rowBase + 1;
	}

	/**
	 * 游标移动零个或多个位置，如果越界位置归0或尾部
	 * @param offset int 位置移动步长
	 * @return boolean 没有越界，则返回真
	 * @throws SQLException
	 */
	@Override
	public boolean move(int offset) throws SQLException {
		if(offset==0) {
			// Position 0 and positions at or past length() lie outside the rows.
			if(position>0&&position<libCursor.length())
				return true;
			else {
				if(position<=0)
					beforeFirst();
				else
					afterLast();
				return false;
			}
		}else {
			int s=1;
			if(offset<0) {
				s=-1;
				offset=-offset;
			}
			for(int k=0;k<offset;k++) {
				if(!advance(s))
					return false;
			}
			return true;
		}
	}

	/**
	 * 在当前游标行位置，正向（向下）或反向（先前）移动一个步长
	 * @param s int 位置移动步长，应该为+1或-1
	 * @return boolean
	 * @throws SQLException
	 */
	private boolean advance(int s) throws SQLException {
		// Scans one bit at a time. Bit 0 is never reported as a row, because reaching position 0
		// ends the scan.
		final int[] array=libCursor.words();
		final int n=libCursor.length();
		while(true) {
			position+=s;
			if(position<=0||position>=n) {
				break;
			}else if(BitArrays.bitAt(array,position)==1) {
				rowBase+=s;
				return true;
			}
		}
		// Running off the end stores rowBase as the row count before afterLast reads it back.
		// Running off the front resets both counters.
		rowBase+=s;
		if(position<=0) {
			beforeFirst();
		} else {
			libCursor.setRowCount(rowBase);
			afterLast();
		}
		return false;
	}

	/**
	 * 取得当前记录号的字节形式
	 * @return byte[]
	 */
	@Override
	public byte[] getCurrentBytes() {
		// The position is the physical record number itself.
		return ArrayUtil.toBytes(position);
	}

	@Override
	public int getCurrentRowId() {
		return position;
	}

	@Override
	protected int getRowIdAt(int rowNumber) throws SQLException {
		// Moves relative to rowBase, so each lookup costs one advance per row between the old and
		// the new row number.
		move(rowNumber-rowBase);
		return getCurrentRowId();
	}
	
    /**
     * 在两个游标的位置集的交集上构造游标
     */
	protected final static ScrollableCursor intersect(PositionCursor c1,PositionCursor c2) {
		RowBitmap bitmap=RowBitmap.intersect(c1.libCursor,c2.libCursor);
		// Passed with dataSensitive false, so later changes modify this bitmap in place.
		return new PositionCursor(bitmap,false);
	}

    /**
     * 构造给定游标和位图的交集游标
     * @param c1 PositionCursor
     * @param u BitmapIndex
     * @return ScrollableCursor
     */
	protected final static ScrollableCursor intersect(PositionCursor c1,BitmapIndex u) {
		return new PositionCursor(RowBitmap.intersect(c1.libCursor,u),false);
	}

}
