/*
 * Passes row changes of a BaseTable to HashedValue listeners. Each delivery loads the row bytes
 * into one shared TableRowAccessor, evaluates the listener's key expression against it, and hands
 * the resulting value to the listener. start binds a listener and turns delivery on; stopAll
 * clears every listener's state and turns it off. scan replays each readable stored row of the
 * table into a single listener.
 */
package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.Row;
import com.valsalia.global.IntSink;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

public class RowEventDispatcher
{
    private BaseTable owner;
    /**
     * Shared by all deliveries; each use locks it, so loading a row and evaluating the key against
     * it cannot interleave with another delivery.
     */
    protected TableRowAccessor sink=null;
    protected ObjectArrayList listeners=new ObjectArrayList();
    /**
     * While false, updateAll, applyAll and applyBothTo return without delivering anything.
     */
    protected boolean active=false;

    protected RowEventDispatcher(BaseTable table)
    {
	this.owner=table;
	this.sink=new TableRowAccessor(table);
    }
    public synchronized void close()
    {
	// A null list marks the dispatcher as closed, so a repeated close does nothing.
	if (listeners!=null)
	{
	    stopAll();
	    listeners=null;
	}
    }
    public synchronized void stopAll()
    {
	for (int i=0;i<listeners.size();i++)
	    ((HashedValue)listeners.get(i)).clearState();
	active=false;
    }
    public synchronized void updateAll(int rowID,byte[] buffer,int offset,String tableName) throws SQLException
    {
	if (active==false) return;
	for (int i=0;i<listeners.size();i++) deliverValue((HashedValue)listeners.get(i),rowID,buffer,offset,tableName);
    }
    public synchronized void applyAll(int rowID,byte[] buffer,int offset,String tableName) throws SQLException
    {
	if (active==false) return;
	for (int i=0;i<listeners.size();i++) deliverRow((HashedValue)listeners.get(i),rowID,buffer,offset,tableName);
    }
    public void applyBoth(int rowID,byte[] before,int offset1,byte[] after,int offset2,String tableName) throws SQLException
    {
	// Not synchronized itself; the locking happens inside applyBothTo.
	applyBothTo(listeners,rowID,before,offset1,after,offset2,tableName);
    }
    public synchronized void applyBothTo(ObjectArrayList sinks,int rowID,byte[] before,int offset1,byte[] after,int offset2,String tableName) throws SQLException
    {
	if (active==false) return;
	for (int i=0;i<sinks.size();i++)
	{
	    // For each sink, the before image goes through deliverRow (setValueAt), then the after
	    // image through deliverValue (setValue), in that order.
	    deliverRow((HashedValue)sinks.get(i),rowID,before,offset1,tableName);
	    deliverValue((HashedValue)sinks.get(i),rowID,after,offset2,tableName);
	}
    }
    public synchronized void start(HashedValue sink,IntSink colID,BinaryExpr optional,byte[][] lock,int position) throws SQLException
    {
	sink.bind(this,position);
	active=true;
	sink.fill(colID,optional,lock);
    }
    protected void deliverValue(HashedValue sink,int rowID,byte[] buffer,int offset,String tableName) throws SQLException
    {
	Object value;
	// The lock covers only setRow and evaluation; the listener is called after the lock is
	// released.
	synchronized (this.sink)
	{
	    this.sink.setRow(rowID,buffer,offset);
	    value=ExprOperators.evaluate(sink.computeKey(),0,tableName);
	}
	sink.setValue(value,rowID,tableName);
    }
    protected void deliverValueWithCount(KeyRangeFilter sink,int rowID,byte[] buffer,int offset,String tableName,int count) throws SQLException
    {
	Object value;
	synchronized (this.sink)
	{
	    this.sink.setRow(rowID,buffer,offset);
	    value=ExprOperators.evaluate(sink.computeKey(),0,tableName);
	}
	// Same key evaluation as deliverValue, but the value goes to addEntryRange together with a row
	// count.
	sink.addEntryRange(value,rowID,tableName,count);
    }
    private void deliverRow(HashedValue sink,int rowID,byte[] buffer,int offset,String tableName) throws SQLException
    {
	Object value;
	synchronized (this.sink)
	{
	    this.sink.setRow(rowID,buffer,offset);
	    value=ExprOperators.evaluate(sink.computeKey(),0,tableName);
	}
	sink.setValueAt(value,rowID,tableName);
    }
    protected void scan(HashedValue sink,int mode0) throws SQLException
    {
	// Range counting applies only to a KeyRangeFilter whose key gives 1 from
	// ExprOperators.valueSize with argument 1.
	boolean rangeCount=(sink instanceof KeyRangeFilter) && ExprOperators.valueSize(sink.computeKey(),1)==1;
	String tableName=this.owner.getTableName();
	// Holds one record sized by the table's column count and record size; each row is read into it
	// in turn.
	TypedValue value=new TypedValue(1,owner.getColumnCount(),owner.getRecordSize());
	int rows=owner.openStream(true,mode0);
	for (int rowID=1;rowID<=rows;rowID++)
	{
	    // At the last counted rowID, the count is read again, so rows added during the scan extend
	    // the loop; for example, rows=3 at rowID 3 reopens, and a new count of 5 lets rowIDs 4 and
	    // 5 be read.
	    if (rowID+1>rows) rows=owner.openStream(true,mode0);
	    // Only rows for which readRecords reports more than zero are delivered.
	    if (owner.readRecords(null,rowID,1,value,0)>0)
	    {
		if (rangeCount)
		    deliverValueWithCount((KeyRangeFilter)sink,rowID,value.buffer,0,tableName,rows);
		else
		    deliverValue(sink,rowID,value.buffer,0,tableName);
	    }
	}
    }
}
