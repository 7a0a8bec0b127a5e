/*
 * Exposes the ResultSet that the subclass returns from openResultSet as a positioned table.
 * Columns are Row objects, found by name through a lookup that is built when first needed. A
 * zero-based rowPos follows the result set's cursor through beforeFirst, afterLast and relative.
 * open rewinds rowPos to -1 and close parks it at the row count; seek, moveTo and restoreState
 * move between those two bounds.
 */
package com.valsalia.sql;

import com.valsalia.bytes.TextSource;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.StreamValueIO;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractCursorResultSet extends AbstractTable2
{
    private Row[] columns;
    /**
     * addColumn and initColumns set this to null, so getColumnByName rebuilds it from the current
     * columns on its next call.
     */
    private transient StreamValueIO columnIndex=null;
    /**
     * -1 means before the first row; available() reports rowPos+1 as a one-based row number, so
     * before the first row it is 0.
     */
    private transient int rowPos=-1;
    
    protected abstract ResultSet openResultSet() throws SQLException;
    
    protected AbstractCursorResultSet(String tableName)
    {
	super(tableName);
    }
    
    protected void addColumn(QualifiedName col)
    {
	if (columns==null)
	    columns=new Row[1];
	else
	    columns=(Row[])ArrayUtil.resize(columns,0,columns.length,columns.length+1);
	columns[columns.length-1]=new Row(this,this, columns.length-1, col.getTypeName(),col);
	columns[columns.length-1].setName(col.getName());
	columnIndex=null;
    }
    
    protected void initColumns(Object[] expressions,String tableName)
    {
	columnIndex=null;
	columns=new Row[expressions.length];
	for (int i=0;i<columns.length;i++)
	{
	    QualifiedName cn=Row.toColumn(expressions[i],tableName);
	    columns[i]=new Row(this,this, i, cn.getTypeName(),cn);
	    columns[i].setName(cn.getName());
	}
    }

    protected Row getColumnByName(String name) throws SQLException
    {
	if (columnIndex==null)
	    columnIndex=Row.buildLookup(columns);
	int colIndex=columnIndex.indexOf(name);
	Row colType=null;
	if (colIndex<0)
	{
	    // A name missing from the lookup resolves only when it is _rowid_, compared without regard
	    // to case; any other unknown name returns null.
	    if (name.equalsIgnoreCase("_rowid_"))
		colType=createBuffer();
	}
	else
	{
	    colType=getColumn(colIndex);
	}
	return colType;
    }

    protected Row getColumn(int colIndex)
    {
	return columns[colIndex];
    }
    protected int getFieldCount()
    {
	return columns.length;
    }

    public int getPosition()
    {
	try {
	    // Returns the row count from fetchRows, or 0 if counting throws.
	    return fetchRows(false);
	} catch (SQLException e) {
	}
	return 0;
    }

    public int fetchRows(boolean lock) throws SQLException
    {
	ResultSet rst=openResultSet();
	// openResultSet must return a RowReader or a JdbcResultSet; any other type fails the cast with
	// ClassCastException.
	if (rst instanceof com.valsalia.sql.RowReader)
	{
	    return ((com.valsalia.sql.RowReader)rst).countRows(lock);
	}
	return ((JdbcResultSet)rst).countRows(lock);
    }

    public void open() throws SQLException
    {
	if (rowPos>=0)
	{
	    try {
		openResultSet().beforeFirst();
	    } catch (SQLException e) {
	    }
	}
	rowPos=-1;
    }

    public void close() throws SQLException
    {
	// afterLast is issued only when rowPos is below the count, and its failure is ignored;
	// afterwards available() returns count+1.
	if (rowPos<getPosition())
	{
	    try {
		openResultSet().afterLast();
	    } catch (SQLException e) {
	    }
	}
	rowPos=getPosition();
    }

    public int available() throws SQLException
    {
	return rowPos+1;
    }

    public byte[] saveState() throws SQLException
    {
	return ByteUtils.toBytes(available());
    }

    public boolean restoreState(byte[] data) throws SQLException
    {
	return moveTo(ByteUtils.bytesToInt(data));
    }

    public boolean loadFrom(TextSource data) throws SQLException
    {
	return moveTo(data.length());
    }

    private boolean moveTo(int len) throws SQLException
    {
	int rows=available();
	// seek only moves relative to the current row, so a target behind the current row rewinds
	// first; for example, at row 5, moveTo(2) opens (available 0) and then seeks +2.
	if (len<rows)
	{
	    open();
	}
	return seek(len-available());
    }

    public boolean seek(int offset) throws SQLException
    {
	// Stepping one row onto the last counted row recounts first with lock true; for example, at
	// row 2 of 3: 2+1==3.
	if (offset==1 && available()+1==getPosition())
	{
	    fetchRows(true);
	}
	int pos=rowPos+offset;
	// Inside 0..count-1, rowPos and the cursor both move by offset. Otherwise the cursor snaps to
	// before-first or after-last and false is returned; for example, rowPos 0, count 3 and offset
	// 5 closes with rowPos 3.
	if (pos>=0 && pos<getPosition())
	{
	    rowPos=pos;
	    return openResultSet().relative(offset);
	}
	if (pos<0)
	{
	    open();
	}
	else
	    close();
	return false;
    }

    public Object readValue(Row col, int row, String encoding) throws SQLException
    {
	if (rowPos<0)
	    return null;
	// getTypeCode() plus one is passed as the one-based JDBC column index.
	return openResultSet().getObject(col.getTypeCode()+1);
    }
}
