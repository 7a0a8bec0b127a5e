package com.valsalia.sql.cobol;

import com.valsalia.base.RecordWriter;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.Filter;
import com.valsalia.sql.IndexPage;
import com.valsalia.sql.WholeKeyCondition;
import com.valsalia.sql.SortContext;

import java.sql.SQLException;

/**
 * Description of a page of index entries
 */
abstract class BasePage extends IndexPage
{	

	protected BasePage(AbstractIndex index,
		BasePage parent,
		long childPageKey) throws SQLException
	{
		super(index,parent,childPageKey);	
	}

	/**
	 * Contains the content of a page.
	 */
	protected byte[] buffer;

	/**
	 * True if the buffer has been modified and not written yet.
	 */
	protected boolean dirty=false;

	/**
	 * Writes the page buffer back if it has been modified.
	 */
	protected final boolean flush()throws SQLException
	{
		// The result is true when moveTo reports it or when the page is written.
		boolean fault=((AbstractIndex)index).moveTo(dirty);
		
		if(dirty)
		{
			((AbstractIndex)index).getCurrentIndex().write(pageOffset,buffer);
			dirty=false;
			
			fault=true;
		}
		return fault;
	}
	
	/**
	 * Ends an index operation on the page AbstractIndex.getLock gave: writes what it left unwritten.
	 */
	protected void unlock()throws SQLException
	{
		flush();
	}

	protected abstract boolean insert(byte[] buf,long lOffset2)throws SQLException;
	
	protected abstract boolean remove(byte[] buf,long lOffset2)throws SQLException;

	protected abstract long find(byte[] temp)throws SQLException;

	protected abstract void readFields(RecordWriter rw,WholeKeyCondition qr,Filter where)throws SQLException;

	protected abstract void writeFields(RecordWriter rw,SortContext s,Cursor table)throws SQLException;
}
