/*
 * Describes a logical byte sequence as an ordered list of ByteRange2 segments, each a start and
 * length in a backing store, with totalLength as their sum. A contiguous range is merged into the
 * last segment when that segment can extend. read and flush fetch the actual bytes from an
 * AbstractByteStore.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ObjectList;
import java.sql.SQLException;

public class WriteRangeList
{
	private ObjectList segments = new ObjectList();
	private byte[]  scratch = new byte[1];
	private int      cursorOffset,cursorIndex;
	private int      totalLength;
	
	public int segmentCount()
	{
		return segments.size();
	}
	public int getLength()
	{
		return totalLength;
	}
	
	public void add( byte op, long start, long length, boolean shared )
	{
		if(op=='=')
		{
			addRange( start, length );
		}
		else
		{
			segments.add( new ByteRange2( op, start, length, shared ) );
			totalLength += length;
		}
	}

	public void addRange( long start, long length )
	{
		if(length>0)
		{
			// Zero or negative lengths are dropped. totalLength grows whether the range extends
			// the last segment or starts a new one.
			if(segments.size()<=0 || (!((ByteRange2)segments.get(segments.size()-1)).extend(start,length)))
			{
				segments.add( new ByteRange2( start, length ) );
				totalLength += length;
			}
			else // extended ok, we should append the length to the total.
			{
				totalLength += length;
			}
		}
	}
	
	public void appendFrom( WriteRangeList bytes, long start, long amount )
	{
		if(amount>0)
		{
			int row = 0, index = 0;
			while(row<bytes.segments.size() && (index<=start+amount))
			{
				ByteRange2 range = (ByteRange2) bytes.segments.get(row);
				// Maps the logical offset start into this segment. Example: with segments of 100
				// and 50 bytes, start 120 and amount 20 give second.start+20 for 20 bytes.
				if(index+range.length>=start)
				{
					long s = range.start+(start-index);
					long e = range.length-(start-index); 
					if(e>amount) e = amount;
					addRange( s, e );
					if((amount-=e)<=0) return;
					start+=e;
				}
				index += range.length;
				row   += 1;
			}
		}
	}
	
	public synchronized int readByte( long offset, AbstractByteStore dbf )
	  throws SQLException
	{
		return read( offset, scratch, 0, 1, dbf )<=0? -1 : (scratch[0]&0xff);
	}
	
	public synchronized int read( long start, byte[] dest, int offset, int amount, AbstractByteStore dbf )
	  throws SQLException
	{
		int total = 0;
		if(amount>0)
		{
			// The cursor remembers the segment and logical offset reached by the last read, so
			// sequential reads skip the scan; reading backwards restarts from the first segment.
			if(cursorOffset>start)
			{
				cursorOffset = 0;
				cursorIndex  = 0;
			}
			for ( ;cursorIndex<segments.size() && cursorOffset<=(start+amount); ++cursorIndex )
			{		
				ByteRange2 range = (ByteRange2) segments.get(cursorIndex);
				if(cursorOffset+range.length>=start)
				{
					long s = range.start+(start-cursorOffset);
					int  e = (int) (range.length-(start-cursorOffset) ); 
					if(e>amount) e = amount;
					dbf.readRange( s, dest, offset, e );
					total     += e;
					if((amount-=e)<=0) return total; else {offset+=e;start+=e;}
				}
				cursorOffset += range.length;
			}
		}
		return total;
	}

	public int flush( int begin, ByteBuilder eia, AbstractByteStore dbf )
	  throws SQLException
	{
		int i = begin;
		for ( ;i<segments.size(); ++i )
		{
			ByteRange2 range = (ByteRange2) segments.get(i);
			// A shared segment is taken only as the first of a batch. Stopping at one returns one
			// less than its index.
			if(range.shared && i>begin) //put only one shared-lock piece into one batch.
			{
				--i; break;
			}
			int read = dbf.readRange( range.start, eia.ensureCapacity(eia.size()+(int)range.length), eia.size(), (int) range.length );
			eia.setSize(eia.size()+read);
		}
		return i;
	}
}
