/*
 * Wraps positioned storage and caches fixed-size blocks in an IntKeyCache keyed by block index
 * (position / blockSize). Callers seek first, then read or write; the stream tracks its own
 * position and seeks the inner storage only when it goes to disk. Reads load whole blocks and
 * cache only complete ones, while writes go straight through and also patch or add cached blocks
 * so later reads see the new bytes.
 */
package com.valsalia.storage;

import java.sql.SQLException;

import com.valsalia.global.IntKeyCache;

// 可缓存块读取的字节流
class BlockCachedStream extends FilterChannel{
	private IntKeyCache blockCache;
	private int blockSize;
	/**
	 * Starts at -1, so seek must set it before any read or write.
	 */
	private long position=-1;
	/**
	 * Scratch block used only by writePair to join two arrays into one write.
	 */
	private byte buffer[];
	public BlockCachedStream(PositionedStorage inner,int blockSize) throws SQLException{
		this(inner,blockSize,350);
	}
	public BlockCachedStream(PositionedStorage inner,int blockSize,int maxBlocks) throws SQLException{
		super(inner);
		blockCache=new IntKeyCache(4*maxBlocks/3,maxBlocks);
		this.blockSize=blockSize;
		buffer=new byte[blockSize];
	}
	protected void closeStream() throws SQLException{
		super.closeStream();
		blockCache.clear();
	}
	public void writePair(long offset,byte prefix[],byte postfix[]) throws SQLException{
		beginOp();
		try{
			seek(offset);
			// Two arrays that fit in one block are copied together so the inner storage gets a
			// single write call; larger pairs are written one after the other.
			if (prefix.length+postfix.length<=blockSize){
				System.arraycopy(prefix,0,buffer,0,prefix.length);
				System.arraycopy(postfix,0,buffer,prefix.length,postfix.length);
				write(buffer,0,prefix.length+postfix.length);
			}else{
				write(prefix,0,prefix.length);
				write(postfix,0,postfix.length);
			}
		}finally{
			endOp();
		}
	}
	// 在进行读写操作前应调用此方法，设定当前指针位置
	public void seek(long pos) throws SQLException{
		position=pos;
	}
	public int read(byte buf[],int off,int len) throws SQLException{
		int length=readThroughCache(position,buf,off,len);
		if (length>0) position+=length;
		return length;
	}
	public void write(byte buf[],int off,int len) throws SQLException{
		int num=0;
		long blockPos=(position/blockSize)*blockSize;
		// The head, from position up to the block end or fewer bytes when len is smaller, only
		// patches a block already cached and is never added.
		if (blockPos!=position){	// 处理第一个非完整块
			int length=blockSize-(int)(position-blockPos);
			if (length>len) length=len;
			int page=(int)(blockPos/blockSize);
			byte bytes[]=blockCache.get(page);
			if (bytes!=null)
				System.arraycopy(buf,off,bytes,(int)(position-blockPos),length);
			num+=length;
			off+=length;
			blockPos+=blockSize;
		}
		while(num<len){
			int length=blockSize;
			if (length>len-num) length=len-num;
			int page=(int)(blockPos/blockSize);
			byte bytes[]=blockCache.get(page);
			if (bytes!=null)
				System.arraycopy(buf,off,bytes,0,length);
			else{	// 仅当为完整块且缓存使用量较低时才加入缓存
	            if (length==blockSize&&blockCache.usage()<50){
	            	bytes=new byte[blockSize];
	            	System.arraycopy(buf,off,bytes,0,length);
		            blockCache.put(page,bytes);
	            }
			}
			num+=length;
			off+=length;
			blockPos+=blockSize;
		}
		inner.seek(position); // 后台流也要往前推移
		// Both loops advance off by exactly len in total, so off-len is the caller's original
		// offset.
		inner.write(buf,off-len,len);
		position+=len;
	}
	protected void truncate(long len) throws SQLException{
		// Cached blocks may hold bytes past the new end, so all of them are dropped.
		blockCache.clear();
		super.truncate(len);
	}
    private int readThroughCache(long position, byte b[], int off, int len) throws SQLException {
    	long blockPos=(position/blockSize)*blockSize;
        int page=(int)(blockPos/blockSize);
        byte bytes[]=blockCache.get(page);
        int length=blockSize;
    	boolean cacheable=true;
        if (bytes==null){	// 先读入此块
    		bytes=new byte[blockSize];
        	inner.seek(blockPos);
            length=inner.read(bytes,0,blockSize);
            if (length==blockSize){
            	blockCache.put(page,bytes);
            }else{	// 若不足blockSize，则到了文件尾
            	if (length<0) return -1; // 已到文件结尾
            	cacheable=false; // 只能得到部份块，不缓存
            }
        }
        // len，本读操作的请求长度；length，从当前块数据残留的长度
        length=(int)(blockPos+length-position);
        if (length<=0&&len>0) return -1; // 指针已在文件尾或之后
        if (length>=len) length=len; // 残留数超过len，则取后者
        System.arraycopy(bytes,(int)(position-blockPos),b,off,length);
        // Moves on to the next block only after a complete one, since a partial block marks the
        // end of data.
        if (length<len&&cacheable){ // b尚未读完&&该块可缓存
            int i=readThroughCache(position+length,b,off+length,len-length);
            if (i>0) length+=i;
        }
        return length;
    }
}
