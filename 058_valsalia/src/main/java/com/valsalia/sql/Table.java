/*
 * Abstract base for a record-at-a-time table. Subclasses supply storage, positioning through go,
 * goTop, goBottom and RECNO, record counts, locking, and insert, update and delete, while this
 * class keeps the name, alias and position. getValuesForRow and skip are built only from go,
 * RECNO, size and deleted. toString shows the alias when one is set and the name otherwise, and
 * hashCode hashes that text upper-cased.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryExpression;
import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.IntSequence;
import com.valsalia.util.RecordNavigator;

import java.sql.SQLException;

public abstract class Table
	implements RowInterface, RecordNavigator
{

	private String name;
	private String alias;
	/**
	 * This class sets position to 0 in the constructor and only reads it after that.
	 */
	protected int position;

	public Table()
	{
		name = null;
		alias = null;
		position = 0;
	}

	protected abstract boolean isOpen();

	protected abstract boolean isValid();

	protected abstract int getFieldCount();

	public abstract int RECNO();

	protected abstract int insertRecord(IntObjectMap intobjectmap)
		throws SQLException;

	protected abstract void deleteRecord(int i)
		throws SQLException;

	public abstract boolean deleted()
		throws SQLException;

	protected String getAlias()
	{
		return alias;
	}

	protected abstract ColumnMetaData getColumnMeta(int i);

	protected abstract ColumnMetaData getColumnMetaByName(String s)
		throws SQLException;

	protected abstract byte[] getRecordBytes();

	protected int getPosition()
	{
		return position;
	}

	protected abstract int getRecordTotal();

	protected String getName()
	{
		return name;
	}

	/**
	 * Moves to recordNumber and evaluates each entry of record with ValueOperations.getValueAt for
	 * that row. When wantRecnoAt is set, it appends a RowInfo of the record number and its deleted
	 * flag, so a 3-entry record yields 4 values. The finally block moves back to the record that
	 * was current on entry, whether go succeeds, fails or throws; null means go(recordNumber)
	 * returned false.
	 */
	protected Object[] getValuesForRow(boolean wantRecnoAt, Object record[], int recordNumber, int whereIndex, String style)
		throws SQLException
	{
		int tmpRecno = RECNO();
        try{
            if(go(recordNumber)){
                Object row[] = new Object[record.length + (wantRecnoAt ? 1 : 0)];
                for(int j = 0; j < record.length; j++){
                    row[j] = ValueOperations.getValueAt(record[j], whereIndex, style);
                }

                if(wantRecnoAt){
                    row[record.length] = new RowInfo(recordNumber, deleted());
                }
                return row;
            }
        } finally{
            // 恢复原来的记录位置
            go(tmpRecno);
        }
        return null;
	}

	protected abstract int getColumnCount();

	public abstract Object getValue(ColumnMetaData columnmetadata, int i)
		throws SQLException;

	public abstract boolean go(int i)
		throws SQLException;

	public abstract void goBottom();

	public abstract void goTop();

	/**
	 * Alias t1 and alias T1 hash alike, since both hash the string T1.
	 */
	public int hashCode()
	{
		return toHashString().hashCode();
	}

	protected abstract int fetchIntoResultSet(int ai[], HxttResultSet xlsresultset, String s)
		throws SQLException;

	protected abstract int fetchIntoValues(int ai[], Object aobj[], String s)
		throws SQLException;

	protected abstract boolean hasColumn(String s)
		throws SQLException;

	public abstract boolean locked()
		throws SQLException;

	protected abstract int getLockStatus()
		throws SQLException;

	protected abstract void updateRowValues(byte abyte0[], int ai[], Object aobj[], int i, String s)
		throws SQLException;

	protected abstract IntSequence createCursor(BinaryExpression binaryexpression)
		throws SQLException;

	protected void setAlias(String s)
	{
		alias = s;
	}

	protected abstract boolean markDeleted(int i, boolean flag)
		throws SQLException;

	protected void setName(String s)
	{
		name = s;
	}

	public abstract int size();

	public abstract int size(boolean flag)
		throws SQLException;

	public boolean skip(int offset)
		throws SQLException
	{
		// Stepping one forward from the record just before size(), for example RECNO() 9 with
		// size() 10, calls size(true) first. Any other offset goes straight to go.
		if(offset == 1 && (RECNO() + 1) == size())
			size(true);
		return go(RECNO() + offset);
	}

	public String toHashString()
	{
		return toString().toUpperCase();
	}

	public String toString()
	{
		return alias != null ? alias : name;
	}

	protected abstract boolean updateRows(int ai[], Object aobj[], boolean flag, int i, int j)
		throws SQLException;

	protected abstract void flushRecord()
		throws SQLException;

	protected abstract int getModCount()
		throws SQLException;
}
