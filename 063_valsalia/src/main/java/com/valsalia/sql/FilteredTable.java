/*
 * A record set that, while a PageBucket filter is attached and busy, overlays the filter's pages
 * on the row list, on record reads and on buffer fills before passing each to the base class.
 * Attaching a backend registers this set as one of its cursors, and onStart and onStop release the
 * filter, drop it and register again. While a filter is attached, row counts come from its
 * capacity whether it is busy or not.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.IntArrayList;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class FilteredTable extends RecordSet
{
    public FilteredTable(Database database, String name, QualifiedName alias,
                         int recordMode, OpenOptions options)
    {
        super(database, name, alias, recordMode, options);
    }
    
    public void setBackend(TableBackend backend)
    {
        // The backend must be an AbstractTable, since the cast used to register this set as its
        // cursor fails otherwise.
        super.setBackend(backend);
        ((AbstractTable)backend).addCursor(this);        
    }
    
    protected void setFilter(PageBucket p)
    {
        this.filter = p;
    }
    
    protected int getBaseRowCount()
    {
        if(filter==null)
            return super.getBaseRowCount();
        else
            return filter.getCapacity();       
    }
    
    protected int countBaseRows(boolean clock) throws SQLException
    {
        if(filter==null)
            return super.countBaseRows(clock);
        else
            return filter.getCapacity();       
    }
    
    protected boolean hasNoChanges()
    {
        // Reports no changes only when the base reports none and there is either no filter or an
        // idle one.
        return super.hasNoChanges()&& (filter==null||filter.isIdle());
    }
    
    protected ColumnCursor filterRows(ColumnCursor rows, NullableIntBuffer com,
                                      Condition condition, String where)
            throws SQLException
    {
        // The row list is reworked only while the filter is busy; otherwise rows passes straight to
        // the base.
        if(filter!=null&&!filter.isIdle())
        {        
            IntArrayList l = new IntArrayList(rows.getRowCountValue());       
            boolean matches = true;
            rows.reset();   
            while(rows.next())
            {
                int length = rows.getLength();
                // The value read per row is what goes into the list; values past the filter
                // capacity are dropped, and so are those that have a page in the filter, which the
                // page loop may add back. For values 3, 7 and 12 with capacity 10 and a page for
                // 7, only 3 is kept before that loop.
                if(length>filter.getCapacity())
                {
                    matches = false;
                    continue;
                }
               if(filter.getPage(length) !=null) {   
                   matches= false;
                   continue;
               }
                l.add(length);                
                
            }
            // Filter pages that hold a record (not a blank one) are loaded and added when they
            // match the condition.
            for(int f=0;f<filter.pages.size();f++)
            {
                IntKey ik=(IntKey)filter.pages.get(f);
                // Only pages for which writeBytes of the key at 0 returns false are loaded into
                // com and tested, and each one that passes adds its id.
                if(!((AbstractTable) getBackend()).writeBytes(ik.key,0))
                {               
                    loadRecord(ik,com); 
                    if(ExpressionUtil.checkCondition(condition,0,where))
                    {
                        matches = false;
                        l.add(ik.id);
                    }
                }
            }
            // rows is replaced only if some row was dropped or added.
            if(!matches)
              rows = new EmptyRowSet(rows.label,l,rows.type);
        }
         return super.filterRows(rows, com, condition, where);
    }
    
    protected void fillRows(int secondaryPosition,NullableIntBuffer buffer) throws SQLException
    {
        if(filter!=null&&!filter.isIdle())
        {
            // The backend mode is the byte width of one record slot: slot i gets c bytes of the
            // page at secondaryPosition + i, written at offset i * c.
            int c = getBackend().getMode();
            for(int i=0;i<buffer.count;i++)
            {
               IntKey ik = filter.getPage(secondaryPosition+i);
                if(ik!=null)
                  System.arraycopy(ik.key,0,buffer.data,i*c,c);
            }            
        }
        super.fillRows(secondaryPosition,buffer);
    }
    
    public void onStart()
    {
        super.onStart();
        if(filter!=null)
        {
            // The filter is released with this set as owner before the reference is dropped; an
            // SQLException from registering again is caught and dropped, so onStart never throws
            // it.
            filter.release(this);
            filter =null;
            try{
                ((AbstractTable) getBackend()).addCursor(this);
            }catch(SQLException e){}                   
        }
        
    }
    
    public void onStop()
    {
        super.onStop();
        if(filter!=null)
        {
            filter.release(this);
            filter =null;
            try{
                ((AbstractTable) getBackend()).addCursor(this);
            }catch(SQLException e){}                   
        }
    }
    
    public void readRecord( int recordNumber, byte[] recordBuffer)
    throws SQLException
    {
        // The page bytes are copied in before the base read. The key must hold at least
        // recordBuffer.length bytes.
        if(filter!=null&&!filter.isIdle()) {
           IntKey i = filter.getPage(recordNumber);
            if(i!=null)
                System.arraycopy(i.key,0,recordBuffer,0,recordBuffer.length);
        }
        super.readRecord(recordNumber,recordBuffer);
    }   
    
    /**
     * Null means no filter; it is set through setFilter and cleared by onStart and onStop.
     */
    private PageBucket filter;
}
