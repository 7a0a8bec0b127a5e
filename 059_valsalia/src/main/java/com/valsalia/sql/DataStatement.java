/*
 * Statement that forwards its reads, writes and cursor moves to the table from getTable, cast to
 * AbstractTable on every call. Queries fill a Vector and pass it back to the table, which builds
 * the ResultSet. Inserts and updates report success as a boolean. Cursor methods keep keys,
 * position and count in a CursorBuffer, which also caches decoded column values per row.
 */
package com.valsalia.sql;

import com.valsalia.archive.ArchiveSettings;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class DataStatement extends BaseStatement {
	protected DataStatement(ResultContext con, String sql,
                          QualifiedName qualifiedName, int position, ArchiveSettings connectionPropertiesImpl) {
		super(con, sql,qualifiedName,position,connectionPropertiesImpl );
	}
	protected AbstractTable getDelegate() throws SQLException
	{
		return (AbstractTable)getTable();
	}
	protected boolean matchLong(byte[] key) throws SQLException{
		return getDelegate().matchKey(key);
	}
	/**
	 * Returns false without inserting when the key is already taken, and also when insertRecord
	 * throws; that exception is then dropped.
	 */
	protected boolean tryInsert(Object values,byte[] oldId) throws SQLException{
		if(getDelegate().isKeyTaken(oldId)) return false;
		try{
	        getDelegate().insertRecord(values,oldId,false,session);
			return true;
		}catch(SQLException sqle){
			return false;
		}
	}
	protected boolean tryUpdate(Object values,byte[] where) throws SQLException{
		return getDelegate().updateRecord(values,where);
	}
	/**
	 * A disabled statement leaves the vector empty, so executeQuery converts no rows.
	 */
	public void fillVector(Vector vec) throws SQLException{
	    if(!isDisabled())getDelegate().collectRows(vec);
	}
	public ResultSet executeQuery() throws SQLException {
		Vector vec=new Vector();
		fillVector(vec);
		return getDelegate().toResultSet(vec,properties);
	}
	/**
	 * Offsets the current key by delta, then tries slot position+delta, then a scan of every
	 * buffered key. Only if both miss does it seek the table, and that seek uses the buffer's
	 * step, not delta. E.g. position 2 with delta 1 checks slot 3 first and, on a match, sets
	 * position to 3.
	 */
	protected boolean moveCursor(CursorBuffer jdom,int delta)throws SQLException{
		byte[] key0=readFrom(jdom.keys[jdom.position],delta);
		int j=jdom.position+delta;
		if(j<jdom.count && j>=0 && ArrayUtil.compare(jdom.keys[j], key0)==0){
	         jdom.position=j;
	         return true;
	     }
		 for(j=0;j< jdom.count;j++){
			 if(ArrayUtil.compare(jdom.keys[j],key0)==0){
				 jdom.position=j;
				 return true;
			 }
		 }
        return searchFrom(key0,jdom,jdom.step);
	}
	protected boolean searchFrom(byte[] key0,CursorBuffer jdom,int delta) throws SQLException{
        return  getDelegate().seek(seekMode,key0,jdom,delta,session);
	}
	public byte[] readFrom(byte[] key0,int delta) throws SQLException{
		return getDelegate().offsetKey(key0,delta);
	}
	/**
	 * Reuses one values array for every row, read by column positions 1 to cols.length, and
	 * returns the number of records built, 0 for an empty result set.
	 */
	protected int loadResultSet(int[] cols, ResultSet rs) throws SQLException {
		AbstractTable table=getDelegate();
		table.prepare();
		int size=0;
		Object[] values=new Object[cols.length];
		while(rs.next()){
			for(int j=0;j<cols.length;j++){
				values[j]=rs.getObject(j+1);
			}
			table.buildRecord(this,cols, values, session, properties,null);
			size++;
		}
		return size;
	}
	protected byte[] encodeRow(int[] cols, Object[] values, Object[] extraValues
    )throws SQLException{
		AbstractTable table=getDelegate();
		table.prepare();
		return table.buildRecord(this,cols, values, session, properties, extraValues);
	}
	protected byte[] encodeRowWithKeys(CursorBuffer jdom,byte[] oldId,int[] cols, Object[] values, Object[] extraValues ,int[] delta,boolean match,int position)throws SQLException{
		return getDelegate().encodeRow(this,oldId,jdom,cols, values, extraValues,delta,match,position,session,properties);
	}
	protected boolean processBytes(byte[] bytes,boolean include) throws SQLException{
		return getDelegate().updateRow(this,bytes,include,session,properties);
	}
	/**
	 * Returns null when the table rejects the current key. Odd modes other than 7 on CHAR or
	 * VARCHAR columns are read again on each call. Other reads are stored in values and flagged in
	 * loaded on first access. A NullPointerException during the read becomes an SQLException.
	 */
	protected Object getCachedValue(CursorBuffer result,ColumnDescriptor cd,int mode,String enc)throws SQLException{
		if(!getDelegate().isValidRow(result.keys[result.position]))return null;
		try{
        if(mode!= 7 && (mode & 1)!=0 &&
        		(cd.getSqlType()==Types.VARCHAR || cd.getSqlType()==Types.CHAR)){
        	return getDelegate().readValue(result.records[result.position],cd,mode,enc);
        }
		// read once and cache per row and column
		if(!result.loaded[result.position][cd.index]){
			result.values[result.position][cd.index]=getDelegate().readValue(result.records[result.position],cd,mode,enc);
			result.loaded[result.position][cd.index]=true;
		}
		return result.values[result.position][cd.index];
		}catch(NullPointerException npe){
			throw  SQLState.SQLException("Maybe you are trying to access a closed table.",393216);
		}
	}
	/**
	 * Puts the start key in slot 0 and sets count to 0, so the next moveCursor finds no buffered
	 * match and seeks from that key.
	 */
	protected void resetToStart(CursorBuffer jdom) throws SQLException{
		jdom.keys[0]=getStartKey();
		jdom.position=0;
		jdom.count=0;
	}
	protected void resetToEnd(CursorBuffer jdom) throws SQLException{
		jdom.keys[0]=getEndKey();
		jdom.position=0;
		jdom.count=0;
	}
	protected byte[] getStartKey() throws SQLException{
		return getDelegate().startKey();
	}
	protected byte[] getEndKey() throws SQLException{
		return getDelegate().endKey();
	}
	protected int findIndex(byte[] key) throws SQLException{
		return getDelegate().indexOfKey(key);
	}
	protected int lookupIndex(byte[] key) {
		try{
		return getDelegate().lookupKey(key);
		}catch(SQLException sqle){
		// A failure is rethrown unchecked.
		throw new IllegalStateException(sqle);
		}
	}
	/**
	 * A lookup failure returns null instead of throwing.
	 */
	protected byte[] getKeyAt(int index){
		try{
        	byte[] key=getDelegate().keyAt(index);
        	return key;
        }catch(SQLException sqle){
        	return null;
        }
	}
	protected void applyDelta(RowDelta rfd){
		try{
		getDelegate().applyDelta(rfd);
		}catch(SQLException sqle){
			throw new IllegalStateException(sqle);
		}
	}
}
