package com.valsalia.sql;

import com.valsalia.aggregate.RecordPageBuffer;
import com.valsalia.collect.ByteCodec;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row position is the record set's row version for locator. saveState() stores it as encoded int
 * bytes.
 */
public class BinaryLocatorStatement
	extends ColumnFilter
{
	protected transient RecordCursor locator = null;
	/** Whether the view may stand in a union of tables; a text table view never does (TextTable). */
	protected boolean allowUnion = true;

	protected BinaryLocatorStatement(BaseRecordSet bs,String sql)
	{
		super( bs,sql );
	}

	protected Handle getQueryContext()
	{
		return locator;
	}

  protected void writeBytes( RecordPageBuffer buf, byte[] stream, int streamLen )
	throws SQLException
	{
		// The field is written at the current row position.
		buf.encodeFieldAt( getCount(), stream, streamLen );
	}

	//encode the current row position as bytes
	public byte[] saveState() throws SQLException {
		return ByteCodec.encodeInt( getCount() );
	}

  /**
	 *
	 * @return position of current row
	 */
  public int getCount() throws SQLException
	{
		return ( (BaseRecordSet)context).getRowVersion( locator );
	}


	public void openLocator()
	{
		( (BaseRecordSet)context).clearRow( locator );
	}


	public void seekEnd() throws SQLException
	{
	   ( (BaseRecordSet)context).markRowInvalid( locator );
	}

	public boolean trySeek(int position) throws SQLException
	{
		return ( (BaseRecordSet)context).moveRow( locator, position );
	}


	/**
	 * move cursor to position speicifed by a locator
	 * @param locator byte[]
	 * @return false if not successed
	 * @throws SQLException
	 */
	public boolean restoreState(byte[] locator) throws SQLException {
		// This reverses saveState(). It decodes the int and moves locator there with flag 1,
		// returning false when the move does not succeed.
		return writeInternal( ByteCodec.decodeInt( locator ),1 );
	}

	public boolean applyFilter( ResultCursor src ) throws SQLException
	{
		return writeInternal( src.getCurrentInt(),1 );
	}

	protected boolean writeInternal( int index,int flag ) throws SQLException
   {
		 return ( (BaseRecordSet)context).seekRecord( index,locator,flag );
   }

	protected byte[] transform( byte[] locator, Object cs, Object[] param,Object[] writeback,
															int[] type, boolean forbidWriteback) throws SQLException
	{
		// The same locator bytes are returned on success, and null when the update reports false.
		return invokeWith( ByteCodec.decodeInt( locator ),cs,param,writeback,type,
											 forbidWriteback ) ?locator:null;
	}

	protected boolean transformCurrent( Object cs, Object[] param,Object[] writeback,
											int[] type, boolean forbidWriteback ) throws SQLException
	{
		return invokeWith( getCount(),cs,param,writeback,type,forbidWriteback );
	}

	private boolean invokeWith( int rowVer,Object cs, Object[] param,Object[] writeback,
															int[] type, boolean forbidWriteback ) throws SQLException
	{
		try
		{
			return ( (BaseRecordSet)context).updateRow( locator,rowVer,cs,param,writeback,
																									 type,forbidWriteback );
		}
		finally
		{
			// locator.caseIndex is reset to 0 after every update attempt, including when it throws.
			locator.caseIndex = 0;
		}
	}

	/**
	 * load rows from a result set into the given columns
	 * @return count returned by the record set
	 */
	protected int readColumn( int[] col, ResultSet rs )throws SQLException
	{
		return ( (BaseRecordSet)context).loadResultSet( col,rs );
	}

	protected byte[] encodeParams(int[] col, Object[] param,Object[] type) throws SQLException
	{
		// The row count from updateRows is returned encoded as int bytes.
		return ByteCodec.encodeInt( ( (BaseRecordSet)context).updateRows( col,param,type ) );
	}

	protected void encodeInto( int[] col, Object[] param,Object[] type) throws SQLException
	{
		( (BaseRecordSet)context).updateRows( col,param,type );
	}


	protected boolean matches(byte[] locator, boolean contextOnly) throws SQLException {
		try {
			return writeWithFlag(ByteCodec.decodeInt(locator), contextOnly);
		}
		finally {
			// The state is reset in finally, so a failed check also leaves locator at state 0.
			this.locator.caseIndex = 0;
		}
	}

	protected boolean matchesCurrent(boolean contextOnly) throws SQLException
	{
		return writeWithFlag(getCount(), contextOnly);
	}

	private boolean writeWithFlag( int rowVer,boolean flag ) throws SQLException
	{
		return ( (BaseRecordSet)context).lockRow( rowVer,flag );
	}


	public Object fetchValue(ResultValue cp, int rowPosition,
							 String purpose) throws SQLException {
		return ( (BaseRecordSet)context).getCellValue(locator,( ColumnDef2)cp,rowPosition,purpose);
	}

	/**
	 * @return whether the record set has a row at the current position
	 * @throws SQLException
	 */
	public boolean isBeforeFirst() throws SQLException
	{
		return ( (BaseRecordSet)context).hasRow( getCount() );
	}
}
