package com.valsalia.sql;

/**
 * Delegates all operations to another ChunkedSource.
 */
class DelegatingChunkedSource extends ChunkedSource
{
	ChunkedSource delegate;
	
	public DelegatingChunkedSource(String name, ChunkedSource delegate)
	{
		// The base gets the delegate's mode and 0. Chunk data and position always come from the
		// delegate.
		super(name, delegate.mode, 0);
		this.delegate = delegate;
	}
	
	public int chunkCount()
	{
		return delegate.chunkCount();
	}
	
	public RowListCursor openStream(int chunkIndex)
	{
		return delegate.openStream(chunkIndex);
	}
	
	public int totalLength()
	{
		return delegate.totalLength();
	}
	
	public void rewind()
	{
		delegate.rewind();
	}
	
	public boolean next()
	{
		return delegate.next();
	}
	
	protected byte[] readChunk()
	{
		return delegate.readChunk();
	}
	
	protected int chunkLength()
	{
		return delegate.chunkLength();
	}
}
