/*
 * Base for cursors over an indexed sequence, whose subclasses supply size and getIntAt. position
 * runs from -1, before the first entry, to size(), after the last, and reset, moveToEnd and move
 * keep it in that range. The getters turn position into a storage index, reversed when order is
 * 81, before calling the At methods.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;

import java.sql.SQLException;

/**
 * <p>按位置遍历整数序列的游标基类，order为81时倒序读取。</p>
 */
abstract public class SequenceCursor implements com.valsalia.base.LobLocator
{
	protected boolean descending;
	protected int order;
	int position=-1;
	protected SequenceCursor(boolean descending,int order)
	{
		this.descending=descending;
		this.order=order;
	}
	public int getCount() {
		return size();
	}
	public void reset() throws SQLException{
		position=-1;
	}
	public void moveToEnd() throws SQLException //last()
	{
		position=size();
	}

	public int getRowNumber() throws SQLException
	{
		return position+1;
	}
	/**
	 * @return false=out of range, true=success
	 */
	public boolean move(int value) throws SQLException{
		// With size 3 and position 1, move(5) reaches 6, so position is clamped to 3 and false is
		// returned; move(-4) from 1 clamps to -1.
		position+=value;
		if(position>=0&&position<size())
			return true;
		if(position<0)
			position=-1;
		else
			position=size();
		return false;
	}
	public byte[] getBytes()throws SQLException{
		// With order 81 and size 5, position 0 reads index 4 and position 4 reads index 0.
		return getBytesAt(order!=81?position:
					size()-1-position);
	}
	public long getLong()throws SQLException{
		return getLongAt(order!=81?position:
					size()-1-position);
	}
	public int getInt()throws SQLException{
		return getIntAt(order!=81?position:
					size()-1-position);
	}
	abstract protected int getIntAt(int pos)throws SQLException;
	protected byte[] getBytesAt(int pos)throws SQLException{
		return ByteUtils.toBytes(getIntAt(pos));
	}
	protected long getLongAt(int pos)throws SQLException{
		return getIntAt(pos);
	}
	abstract public void setNull(int size);
	abstract public void setBytes(int size,byte[] trans);
	abstract public void append(byte[] content);
	abstract public void truncate(int size);
	protected void readFrom(AbstractExpression data)
		throws SQLException
	{
		append(data.getBytes());
	}
}
