/*
 * Walks an indexed sequence of long values by a position that runs from -1 (before first) to
 * getCount() (after last). When sortOrder is 81, reads mirror the position so the values come back
 * in reverse order. Subclasses store the values and supply getCount and getValueAt.
 */
package com.valsalia.sql;

import com.valsalia.cursor.RowCursor;
import java.sql.SQLException;

public abstract class ValueCursor implements RowCursor {
	
	protected boolean strict;
	protected int sortOrder;
	
	protected ValueCursor(boolean strict,int sortOrder) {
		this.strict=strict;
		this.sortOrder=sortOrder;
	}
	
	public long size() {
		return getCount();
	}

	/** The number of values the cursor runs over. */
	public abstract long getCount();

	@Override
	public void beforeFirst() throws SQLException {
		position=-1;
	}

	@Override
	public void afterLast() throws SQLException {
		position=getCount();
	}
	
	@Override
	public long getRow() throws SQLException {
		return position + 1;
	}

	long position = -1;
	
	@Override
	public boolean move(long offset) throws SQLException {
		// An offset that leaves the range clamps the position to -1 or getCount() and returns
		// false, e.g. with 3 values at position 1, move(5) leaves position 3.
		position+=offset;
		if(position>=0&&position<getCount())
			return true;
		else{
			if(position<0)
				position=-1;
			else
				position=getCount();
			return false;
		}
	}
		
	@Override
	public byte[] getBytes() throws SQLException {
        // Mirrored read when sortOrder is 81, e.g. with 5 values position 0 reads index 4.
        return getBytesAt(sortOrder!=81?position:getCount()-1-position);
	}

	@Override
    public long getValue() throws SQLException {
        return getValueAt(sortOrder!=81?position:getCount()-1-position);
    }
    
	protected byte[] getBytesAt(long pos) throws SQLException {
		return ValueUtil.toByteArray(getValueAt(pos));
    }
	
	protected abstract long getValueAt(long position) throws SQLException;

	public abstract void setOrder(int order);
	
	public abstract void setElseValue(int position, Object value);

	/**
	 * Values are converted through ValueUtil.toLongValue before storage, so addField stores a
	 * table's next value in the same long form.
	 */
	public void addValue(Object value) {
		addRaw(ValueUtil.toLongValue(value));
	}
	
	public abstract void addRaw(long value);
	
	protected void addField(AbstractTable table) throws SQLException {
		addValue(table.getNextValue());
	}

	
}
