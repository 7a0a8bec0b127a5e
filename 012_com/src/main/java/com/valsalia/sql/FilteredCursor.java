/*
 * Overlays a RowFilter's row mappings on a pending-change result set. While a non-empty filter is
 * set, the filter's highest row number serves as the row count. applyPendingChanges merges the
 * filter's entries into the change buffer and may replace the base cursor with a rebuilt row list.
 * copyInsertedRows swaps in mapped values and drops rows past the filter's maximum. getFiltered
 * assigns a mapped value to the LOB before the row is read. close and reset both detach the
 * filter: they remove this cursor as a listener, clear the field and unregister the cursor from
 * the manager.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExpressionHelper;

import java.sql.SQLException;

public class FilteredCursor 
	extends PendingChangeResultSet
	implements FilterAware
{
	private RowFilter filter;
	
	public FilteredCursor( 
	     Owner owner, 
	     String releaseName, 
	     com.valsalia.base.TableBase table, 
	     int formerState,
	     com.valsalia.storage.ExecContext c
  )
	{
		super( owner, releaseName, table, formerState, c );
	}
	
   	@Override
   	public void attachTo( AbstractTable table ) {
   		super.attachTo( table );
   		table.removeCursor( this );
   	}
   	
   	@Override
   	public void setFilter( RowFilter filter ) {
   		this. filter = filter;
   	}

	@Override
	protected long getBaseRowCount( boolean deleted )
		throws SQLException
	{
		// With a filter, its highest row number is the count, even when the base holds more rows.
		if( filter == null )
			return super .getBaseRowCount( deleted );
		else
			return filter.getMaxRowNo();
	}
  	
   	@Override
   	protected boolean hasNoPendingChanges() {
   		// Pending changes exist if the superclass has any, or if a non-empty filter is set.
   		return super .hasNoPendingChanges()
   						&& ( filter == null || filter.isEmpty() );
   	}
   	
   	@Override
   	protected Cursor applyPendingChanges(
	   	Cursor base, RowBuffer changesToApply,
	   	FieldInfo fieldInfo, int field_jdbcType, String objectName 
	   )
	   		throws SQLException
	{
   		// With no filter, or an empty one, the base cursor and changes pass through unchanged.
   		if( filter == null || filter.isEmpty() )
   			return super .applyPendingChanges( 
   									base, changesToApply,
								   	fieldInfo, field_jdbcType, objectName );
								   	
	   	com.dorlafen.global.LongList list =
	   		new com.dorlafen.global.LongList( base.getSize() );
	   	// This stays true only when every base row is at or below the filter maximum and unmapped,
	   	// and no filter entry passes the condition test; in that case the original base cursor is
	   	// kept.
	   	boolean cantCloneBase = true;
	   	
	   	// 1. Check filter vs base
	   	for( base.reset(); base.hasNext(); ) {
	   		long rowNo = base.nextValue();
	   		// Base rows above the maximum or already mapped are left out of the list; for example,
	   		// with maximum 10, base rows 3 and 12 leave only 3.
	   		if( rowNo > filter.getMaxRowNo() )
   				cantCloneBase = false;
	   		else if( (RowMapping)filter.map.get(
	   							com.dorlafen.global.Equality.boxLong( rowNo ) ) != null )
   				cantCloneBase = false;
   			else
   				list.add( rowNo );
   		}
   		
   		// 2. Check filter vs changesToApply
   		for( int i = 0; i < filter.entries.size(); i++ ) {
   			RowMapping entry = (RowMapping)filter.entries.get( i );
   			// Entries whose value the manager does not treat as null are appended to the change
   			// buffer; only those can add their row number to the list.
   			if( !getManager()
		   				.isNullValue( entry.value ) ) {
   				changesToApply.add( entry );
   			
   				if( ExpressionHelper
   							.testCondition( fieldInfo, 
   											96, objectName ) )
   				{
   					cantCloneBase = false;
	   				list.add( entry.rowNo );
   				}
   			}
   		}
   		
   		if( !cantCloneBase )
   			base = new ResultCursor( 
	   			base.name, list, base.typeCode );
   		return super .applyPendingChanges( 
   									base, changesToApply, 
   									fieldInfo, field_jdbcType, objectName );
   	}
   	
   	@Override
   	protected void copyInsertedRows( RowBuffer entries )
   		throws SQLException
   	{
   		if( filter != null && !filter.isEmpty() ) {
			boolean[] removeMe = null;
   			// Each row with a mapping takes the mapped value, and rows past the filter maximum are
   			// marked for removal.
   			for( int i = 0; i < entries.count; i++ ) {
   				RowMapping entry = (RowMapping)filter
   												.map.get( com.dorlafen.global.Equality.boxLong( entries.rowNos[i] ) );
   				if( entry != null )
                    entries.setItem( i, entry.value );

				if( entries.rowNos[i] > filter.getMaxRowNo() ) {
					// The removal flags are allocated only when the first row needs removing.
					if( removeMe == null )
						removeMe = new boolean[ entries.count ];
					removeMe[i] = true;
   				}
   			}
			
			// Compact the remaining entries
			if( removeMe != null ) {
				// j trails i over kept rows; with four rows and row 1 removed, rows 0, 2 and 3
				// move to 0, 1 and 2, and count becomes 3.
				int j = 0; 
				for( int i = 0; i < entries.count; i++ ) {
					if( !removeMe[i] ) {
						if (j != i) {
							entries.setItem(j, entries.items[i]);
							entries.rowNos[j] = entries.rowNos[i];
						}
						j++;
					}
				}
				entries.count = j;
			}
   		}
   		super .copyInsertedRows( entries );
   	}
   	
	public Object getFiltered( long rowNo, LobValue lob )
		throws SQLException
	{
		if( filter != null && !filter.isEmpty() ) {
			RowMapping entry = (RowMapping)filter
											.map.get( com.dorlafen.global.Equality.boxLong( rowNo ) );
			// The mapped value is assigned to the LOB before the superclass reads the row into it.
			if( entry != null )
				lob.assign( entry.value );
		}
		return super .getRowValue( rowNo, lob );
	}
	
	@Override
	public void close() {
    	super.close();
    	// Clearing the field after removing the listener means a second close skips this block; a
    	// manager error is dropped so that close still completes.
    	if( filter != null ) {
    		filter.removeListener( this );
	    	filter = null;
	    	try {
	    		getManager().removeCursor( this );
      }
	      catch( SQLException e ) {}
    	}
	}
	
	@Override
	public void reset() {
		super .reset();
    	// reset detaches the filter in the same way as close, after the superclass reset.
    	if( filter != null ) {
    		filter.removeListener( this );
	    	filter = null;
	    	try {
	    		getManager().removeCursor( this );
       }
	      catch( SQLException e ) {}
    	}
	}
}
