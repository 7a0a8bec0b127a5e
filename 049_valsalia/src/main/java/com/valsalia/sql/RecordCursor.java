/*
 * Keeps a 0-based cursor position over rowCount() entries: -1 is before the first entry and
 * rowCount() is after the last. Subclasses supply the record number at each index and maintain the
 * entries; getRow reports the position 1-based.
 */
package com.valsalia.sql;

import com.valsalia.global.CharUtil;
import com.valsalia.rowset.RowPosition;

import java.sql.SQLException;

abstract public class RecordCursor implements RowPosition {

	protected int scanOrder;
	protected boolean unique;
	int position=-1;

	protected RecordCursor(boolean unique, int scanOrder){
		this.unique=unique;
		this.scanOrder=scanOrder;
	}

	public int size(){
		return rowCount();
	}

	public void beforeFirst() throws SQLException{
		position=-1;
	}

	public void afterLast() throws SQLException{
		position=rowCount();
	}

	public int getRow() throws SQLException{
		return position+1; //the row should be one-based
	}

	public boolean relative(int rows) throws SQLException{
		position+=rows;
		// When the move goes out of range, the position is clamped and false is returned. With 5
		// rows at position 3, relative(4) gives 7, which becomes 5, the after-last position.
		if(position>=0 && position<rowCount())
			return true;
		else{
			if(position<0)
				position=-1;
			else
				position=rowCount();
			return false;
		}
	}

	// scanOrder 91 reads the entries in reverse order
	public byte[] getCurrentKey() throws SQLException{
		// With scanOrder 91 and 10 rows, position 0 reads index 9 and position 9 reads index 0.
		return getBytesAt(scanOrder!=91?position:(rowCount()-1-position));
	}

	public int getCurrentRecordNumber() throws SQLException{
		return getRecordNumberAt(scanOrder!=91?position:(rowCount()-1-position));
	}

	protected byte[] getBytesAt(int position) throws SQLException{
		// By default, the key is the record number at that index converted by CharUtil.toBytes.
		return CharUtil.toBytes(getRecordNumberAt(position));
	}

	abstract protected int getRecordNumberAt(int position) throws SQLException;
	abstract public void setIndexEntry(int order);
	abstract public void insertEntry(int rowid, byte[] recordKey);
	abstract public void removeEntry(byte[] recordKey);
	abstract public void deleteAt(int row);

}
