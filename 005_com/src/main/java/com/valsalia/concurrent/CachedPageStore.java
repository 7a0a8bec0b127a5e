/*
 * Caches whole pages of a delegate store in a BoundedCache keyed by page index, with its own
 * position set by seek. Reads copy from cached pages, loading a page from the delegate on a miss
 * and caching it only when it comes back full. Writes always go through to the delegate and patch
 * any cached page they touch. sync and truncateAt empty the cache.
 */
package com.valsalia.concurrent;

import com.valsalia.cache.BoundedCache;
import java.sql.SQLException;

class CachedPageStore extends ForwardingAccessor
{
	private BoundedCache cache;
	private int            pageSize;
	private long            position = -1;
	private byte[]         pageBuffer;
	
	public CachedPageStore( AbstractByteStore dbf, int pgsize )
	 throws SQLException
	{
		this( dbf, pgsize, 512 );
	}
	public CachedPageStore( AbstractByteStore dbf, int pgsize, int capacity )
      throws SQLException
	{
		super( dbf );
		cache    = new BoundedCache(4*capacity/3,capacity);
		pageSize = pgsize;
		pageBuffer = new byte[pageSize];
	}

	protected void sync()
	   throws SQLException
	{
		super.sync();
		cache.clear();
	}

	public void writePairAt( long position, byte[] data1, byte[] data2 )
	    throws SQLException
	{
	    acquire( position );
		try
		{
			seek( position );
			// When both parts fit in one page they are joined in pageBuffer, so the delegate sees
			// a single write.
			if(data1.length+data2.length<=pageSize)
			{
				System.arraycopy(data1,0,pageBuffer,0,data1.length );
				System.arraycopy(data2,0,pageBuffer,data1.length,data2.length );
				writeBytes( pageBuffer, 0, data1.length+data2.length );
			}
			else
			{
				writeBytes( data1, 0, data1.length );
				writeBytes( data2, 0, data2.length );
			}
		}
		finally
		{
			release();
		}
	}

	public void seek( long position )
        throws SQLException
    {
	    this.position = position;
    }
		
	public int readBytes( byte[] bytes, int offset, int amount )
        throws SQLException
    {	
		int i = readCached( position, bytes, offset, amount );
		if(i>0) position+=i;
       	return i;
    }

	public void writeBytes( byte[] bytes, int offset, int amount )
		 throws SQLException
	{
    	long pos = position;
    	int  n = 0;
    	int  offset0=offset;
    	
    	// Example with pageSize 1024, pos 1500 and amount 2000: the head covers 548 bytes up to
    	// 2048, the loop then takes 1024 bytes up to 3072 and a 428-byte tail.
    	long p0 = (position/pageSize)*pageSize;
    	if(p0!=pos)
    	{
    		int len = pageSize-(int)(pos-p0);
			if(len>amount) len=amount;
			byte[] page = (byte[])cache.get((int)(p0/pageSize));
			if(page!=null)
				System.arraycopy( bytes, offset, page, (int)(pos-p0), len);
			offset+=len; n+=len; p0+=pageSize;
    	}
    	while(n<amount)
    	{
    		int len = pageSize;
    		if(len>amount-n) len=amount-n;
			byte[] page = (byte[]) cache.get((int)(p0/pageSize));
			if(page!=null)
				System.arraycopy( bytes, offset, page, 0, len );
			else if(len==pageSize && cache.size()<50)
			{
				page = new byte[pageSize];
				System.arraycopy( bytes, offset, page, 0, len );
				cache.put( (int)(p0/pageSize), page );
			}
			offset+=len; n+=len; p0+=pageSize;
    	}
		delegate.seek( pos );
		delegate.writeBytes( bytes, offset0, amount );
		position += amount;
	}

	protected void truncateAt( long amount ) throws SQLException
	{
		cache.clear();
		super.truncateAt( amount );
	}
	
	private int readCached( long pos, byte[] buffer, int offset, int amount )
	  throws SQLException
	{
		long p  = (pos/pageSize)*pageSize;

		byte[] page = (byte[])cache.get((int)(p/pageSize));
		boolean fully_loaded = true;
		int n;
		if(page==null)
		{
			page = new byte[pageSize];
			delegate.seek( p );
			n = delegate.readBytes(page,0,pageSize);
			if(n==pageSize)
			    cache.put((int)(p/pageSize),page);
			else if(n<0) return -1;
			else         fully_loaded = false;
		} else
		    n = pageSize;
		
		// Counts the bytes loaded past pos. A negative count means pos lies beyond a short last
		// page and gives -1; zero means pos sits at its exact end and gives 0.
		n = (int)(p+n-pos); 
		if(n<0) return -1;
		if(n>=amount) { n = amount; fully_loaded=false; }
		System.arraycopy(page, (int)(pos-p), buffer, offset, n );
		// The read continues into the next page only when this whole page was used; a short page
		// ends the read.
		if(n<amount && fully_loaded)
		{
			int m = readCached( pos+n, buffer, offset+n, amount-n );
			if(m>0) n+=m;
		}
		return n;
	}
}
