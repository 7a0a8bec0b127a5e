/*
 * Stores fixed-size records in a memory window of blockCount blocks. Once the window fills,
 * records spill to a temporary ChunkBuffer created on the first flush. Reads come straight from
 * memory until that file exists; after that the window is flushed and reloaded around the
 * requested record.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class SpillWriter{
	public int getCount(){
		return(count);
	}
	protected transient int count;
	public SpillWriter(SpillWriter src){
		this(src.blockSize,src.storage,src.blockCount);
	}
	public SpillWriter(int blockSize,OpenOptions storage,int blockCount){
		super();
		this.blockSize=blockSize;
		this.storage=storage;
		this.blockCount=blockCount;
		blockData=new byte[blockSize*blockCount];
	}
	public void append(byte[] buf)throws SQLException{
		appendFrom(buf,0);
	}
	private void appendFrom(byte[] buf,int pos)throws SQLException{
		if(usedBytes==blockData.length){
			flush();
			usedBytes=0;
			startBlock=count;
		}
		// Copies exactly blockSize bytes starting at pos. With blockSize 16 and blockCount 4, the
		// fifth append flushes 64 bytes at offset 0 and restarts the window at block 4.
		System.arraycopy(buf,pos,blockData,usedBytes,blockSize);
		usedBytes+=blockSize;
		dirty=true;
		count++;
	}
	private void flush()throws SQLException{
		if(dirty){
			if(file==null){
				file=StorageFactory.createTempBuffer("HXTT",storage);
			}
			file.writeRange(startBlock*blockSize,blockData,0,usedBytes);
			dirty=false;
		}
	}
	private OpenOptions storage;
	private ChunkBuffer file=null;
	private int blockSize;
	private byte[] blockData;
	private int blockCount;
	private int usedBytes=0;
	private boolean dirty=false;
	private int startBlock=0;
	public void readBlock(int n,byte[] out)throws SQLException{
		readInto(n,0,out,0,out.length);
	}
	private void readInto(int n,int off,byte[] to,int pos,int len)throws SQLException{
		if(file==null){
			System.arraycopy(blockData,n*blockSize+off,to,pos,len);
		}else{
			flush();
			// Reloads when n lies outside the blocks currently held, starting the new window at n.
			if(startBlock>n || startBlock+usedBytes/blockSize<=n ){
				usedBytes=file.readRange(n*blockSize,blockData,0,blockData.length);
				startBlock=n;
			}
			System.arraycopy(blockData,(n-startBlock)*blockSize+off,to,pos,len);
		}
	}
	protected void finalize(){
		release();
	}
	public void release(){
		if(file!=null){
			try{
				file.close();
			}catch(SQLException e){
			}
			file=null;
		}
		this.storage=null;
		this.blockData=null;
	}
}
