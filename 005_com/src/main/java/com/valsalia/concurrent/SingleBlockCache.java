/*
 * Keeps one aligned block of a delegate store in memory, along with a position set by seek. Reads
 * fill the block on a miss and copy from it. Writes go straight to the delegate and then either
 * patch the block or drop it.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class SingleBlockCache extends ForwardingAccessor
{
	private byte[]         block;
	private int            blockSize;
	private long            blockStart = 0;
	private int            validLength= 0;
	private long            position   = 0;

	public SingleBlockCache( AbstractByteStore src, int blockSize )
      throws SQLException
	{
		super( src );
		this.blockSize = blockSize;
		this.block     = new byte[this.blockSize];
	}

	public void seek( long pos )
    throws SQLException
    {
	    position = pos;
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
    	writeCached( position, bytes, offset, amount );
		position += amount;
	}

	protected void truncateAt( long length )
	    throws SQLException
	{
    	if(blockStart>=length)
    	{
    		blockStart=0;validLength=0;
		}
    	else if(blockStart+validLength>length)
    		validLength=(int)(length-blockStart);
    	super.truncateAt( length );
    }

	private int readCached( long pos, byte[] buffer, int offset, int amount )
	  throws SQLException
	{
		int n;
		int p  = (int) (pos-blockStart);
		
		// Reads larger than a block, and reads at 0 while the block lies further on, go straight
		// to the delegate and leave the block as it is.
		if((pos==0 && p<0) || amount>blockSize)
		{
			delegate.seek( pos );
			return delegate.readBytes(buffer,offset,amount);
		}

		boolean fully_loaded = true;
		if(p<0 || p>=validLength)
		{
			// Example: with blockSize 4096, pos 5000 loads the block from 4096 and gives p 904.
			blockStart = (pos/blockSize)*blockSize;
			delegate.seek( blockStart );
			validLength = delegate.readBytes(block,0,blockSize);
			p = (int) (pos-blockStart); 
			if(validLength<0 || p>=validLength)
			    return -1;
			else if(validLength<blockSize)
			    fully_loaded = false;
		}
		
		n = validLength-p;
		if(n>=amount) { n = amount; fully_loaded=false; }
		System.arraycopy(block, p, buffer, offset, n );
		if(n<amount && fully_loaded)
		{
			// The read continues at the byte after this block, which equals pos plus n.
			int m = readCached( blockStart+validLength, buffer, offset+n, amount-n );
			if(m>0) n+=m;
		}
		return n;
	}
	
	private void writeCached( long pos, byte[] bytes, int offset, int amount )
	  throws SQLException
	{
		delegate.seek(pos);
		delegate.writeBytes( bytes, offset, amount );
		
		int p = (int)(pos-blockStart);
		// The block keeps the write only if it starts inside or right after the valid bytes and
		// ends within the block. For example, validLength 100, p 100 and amount 50 grow it to 150.
		if(p<0||p>validLength||blockSize<p+amount)
		{
			blockStart=0;validLength=0;
		}
		else
		{
			System.arraycopy(bytes,offset,block,p,amount);
			if(p+amount>validLength) validLength=p+amount;
		}
	}
}
