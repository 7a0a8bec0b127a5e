package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ResourceHandle;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ColumnFilter extends AbstractQueryBuilder 
{
	  protected transient ResultValue[] cachedColumns = new ResultValue[0];	  
	  protected StatementBase context;
	  
	  /** Whether the current row is empty (deleted or missing); the keyed cursor RecordCursor2 tests its key. */
	  public boolean hasMore() 
	  throws SQLException 
	  {
	    return false;
	  }

	  /**
	   * Grows the cache to index + 1 on demand (index 5 with 3 slots gives 6) and fills a slot
	   * from the context on first use. A negative index or a failed lookup yields null.
	   */
	  protected ResultValue getColumn( int getFlag )
	  {
		  try
		  {
			  if ( getFlag >= cachedColumns.length )
			  {
				  cachedColumns = (ResultValue[]) ArrayOps.resize( cachedColumns, 0, cachedColumns.length, getFlag +  1 );
			  }
			  
			  if ( cachedColumns[getFlag] == null )
			  {
				  cachedColumns[getFlag] = context.getValueAt( this,getFlag );
			  }

			  return cachedColumns[getFlag];
		  }
		  catch( ArrayIndexOutOfBoundsException e ){}
		  catch( SQLException e ){}
		  return null;
	  }

	  protected ResultValue getColumnByName(String name) 
	  throws SQLException
	  {
	    int getFlag = this.context.getIndexId( this, name );

	    if ( getFlag < 0 )
	    {
	    	// Names the context does not know fall back to the pseudo-columns _rowid_ and
	    	// _LockFlag_, matched ignoring case. Asking for the lock flag marks the query context
	    	// busy.
	    	if ( name.equalsIgnoreCase("_rowid_") )
	    	{
	    		return rowIdColumn();
	    	}
	    	else 
	    	{
	    		if ( name.equalsIgnoreCase("_LockFlag_") )
	    		{
	    			this.getQueryContext().busy = true;
	    			return new LockFlagColumn(this);
	    		}
	    	} 

	    	// retry the lookup with the name converted between encodings
	    	final String encoding = this.context.getSessionHandle().getLabel();
	    	
	    	// The first retry runs only when a current catalog is set. The second runs on a
	    	// remaining miss and re-encodes with the current catalog as the source when it differs
	    	// from the session label.
	    	if (this.context.currentCatalog != null )
	    	{
	    		getFlag = this.context.getIndexId
	    		(
	    				this,
	    				TypeConverter.toStringValue
	    				( 
	    						TypeConverter.toBytes(name,null),
	    						encoding
	    				)
	    		);
	    	}

	    	if ( getFlag < 0 && ! TypeConverter.valuesEqual(encoding, this.context.currentCatalog ) )
	    	{
	    		getFlag = this.context.getIndexId
	    		(
	    				this,
	    				TypeConverter.toStringValue
	    				( 
	    						TypeConverter.toBytes(name,this.context.currentCatalog),
	    						encoding
	    				)
	    		);
	    	}
	    }
	    
	    if ( getFlag >= 0 )
	    {
	      return this.getColumn(getFlag); 
	    }

	    return null;
	}

	protected ColumnFilter(StatementBase context, String context1)
	{
	    // Copies mode and options from the statement and counts this filter as one more user of
	    // it. It starts under the statement's name (a ColumnDef takes a name; getOwner is the
	    // connection), then takes its own when it has one (a table view's alias; without one it
	    // keeps the statement's name, its table's, which its columns are qualified by).
	    super(context.getName());
	    
	    this.context = context;
	    if ( context1 != null )
	    	this.setName( context1 );
	    this.setMode( context.getType() );
	    this.setOptions( context.getOptions() );
	    
	    context.incRefCount();
	}  

	protected abstract int readColumn( int[] values, ResultSet ack )
	throws SQLException;

	protected int setParamValue( int type, String str, Object[] arrayObj )  
	throws SQLException
	{
		return this.context.executeUpdate( type, str, arrayObj );
	}

	/**
	 * The rows a condition on one of the table's columns finds, as IndexedQueryPlanner.getRecordAt
	 * finds them: the statement's lookup of the condition (QuerySpec is in no file: the condition is
	 * a ColumnDef, looked up by StatementBase.fetchRow), its row list taken at the condition's
	 * escape character, as getRecordAt takes it.
	 */
	protected ResultCursor openCursor( ColumnDef spec, int flags )
	throws SQLException
	{
		return this.context.fetchRow( getQueryContext(), spec, flags ).getItemAt( spec.escapeChar );
	}

	protected ResultCursor openValueCursor( Object[] values, int[] types, int flags )
	throws SQLException
	{
		return this.context.fetchRows( getQueryContext(), values, types, flags );
	}

	public int getRowCount()
	{
	    // Errors are swallowed and reported as zero rows.
	    try 
	    {
	      return this.getRowCount( false );
	    }
	    catch (SQLException e)
	    {
	    }
	    return 0;
	}

	public int getRowCount( boolean setOK )
	throws SQLException
	{
		return this.context.getBlockSize( setOK );
	}  

	protected int getColumnCount()
	throws SQLException
	{
	   return this.context.getRowCount();
	}  

	protected void advance( int entry )
	throws SQLException
	{
		this.context.advance( entry );
	}
	
	protected void notifyChange( Object ex )
	{
		if ( this.context != null )
		{
			this.context.notifyChange( ex );
		}
	}  

	protected void closeCursor( int getFlag )  
	throws SQLException
	{
		// The context is cleared even if onEvent or releaseSession throws, so a second call
		// releases nothing. The column cache is dropped as well.
		synchronized(this) 
		{
			if (( this.context != null )) 
			{
				try
				{
					this.context.onEvent( getQueryContext() );
					this.context.releaseSession( getFlag );
				}
				finally
				{
					this.context = null;
				}
			}

			this.cachedColumns = null;
		}  
	}
	  
	protected abstract Handle getQueryContext();

	/** The current row's lock state, the _LockFlag_ pseudo-column's value. */
	public abstract boolean isBeforeFirst() throws SQLException;

	  protected ResourceHandle convertBytes(Object inp, byte[] src) 
	  throws SQLException 
	  {
	    return this.context.convertBytes(inp, src);
	  }

	  protected boolean handleAck(Object node, byte[] b) 
	  throws SQLException 
	  {
	    return this.context.handleAck(node, b);
	  }

	  public boolean equals(Object obj) 
	  {
	    // Equality goes by the underlying statement. Any object that is not a ColumnFilter is
	    // compared with that statement directly.
	    return obj instanceof ColumnFilter 
	    ? this.context.equals(((ColumnFilter) obj).context) 
	    : this.context.equals(obj);
	  }
	  
	  protected void applyIndexFilter( int mode,
	                                   ObjectList indexName,
			                               ObjectList conditions,
			                               int rowidTag,
	                                   boolean needOBOB,
	                                   boolean limit )
	  throws SQLException
	  {
	    this.context.getSessionHandle().applyIndexFilter
	        (mode,indexName,conditions,rowidTag,needOBOB,limit);      
	  }
	  
}
