/*
 * Adapts a FileAccessor to OutputStream, writing at a byte counter that starts at 0 and grows by
 * each amount written. SQLExceptions become IOExceptions that carry only the message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

class StoreOutputStream extends OutputStream
{
	private FileAccessor store;
	protected int     position;
	protected byte[]  oneByte = new byte[1];
	
	protected StoreOutputStream( FileAccessor dbf )
	  throws SQLException
	{
		dbf.seek(0);
		store = dbf;
	}
	
	public void write( int b )
	  throws IOException
	{
		oneByte[0] = (byte) b;
		try {
			store.write( position, oneByte, 0, 1 );
		} catch ( SQLException exln ) {
			throw new IOException(exln.getMessage());
		}
		position ++;
	}

	public void write( byte[] b, int off, int len )
	  throws IOException
	{
		// The bounds checks follow the OutputStream contract; a zero length returns without
		// touching the store.
		if (b == null)
			throw new NullPointerException();
		else if ((off < 0) || (off > b.length) || (len < 0) ||
				((off + len) > b.length) || ((off + len) < 0))
			throw new IndexOutOfBoundsException();
		else if (len == 0)
			return;
	 
		try	{
			store.write( position, b, off, len );
		}
		catch ( SQLException exln )
		{
			throw new IOException( exln.getMessage() );
		}
	 
		// Advanced only after a successful write.
		position += len;
	}
		 
}
