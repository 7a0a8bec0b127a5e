/*
 * Keeps one window of the inner storage in memory, aligned to multiples of bufferSize, and serves
 * reads from it. Writes always go through to the inner storage and update the window when they
 * land inside it or just after its valid bytes. The position is tracked here and handed to the
 * inner storage by seek before each disk access.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public class BufferedStream extends FilterChannel{
    private byte buffer[];
    private int bufferSize,bufferValid;
    private long bufferStart=0;
    private long position=0; // 当前数据读写位置
    public BufferedStream(PositionedStorage inner,int bufferSize) throws SQLException{
        super(inner);
        bufferValid=0;
        this.bufferSize=bufferSize;
        buffer=new byte[this.bufferSize];
    }
    public void seek(long pos) throws SQLException{
    	position=pos;
    }
	public int read(byte b[],int off,int len) throws SQLException{
		int l=readBuffered(position,b,off,len);
		if (l>0) position+=l;
		return l;
	}
	public void write(byte b[],int off,int len) throws SQLException{
		writeBuffered(position,b,off,len);
		position+=len;
	}
    protected void truncate(long len) throws SQLException{
        // 若当前带缓存的数据超过被截断的长度，则清除缓存数据
        if (bufferStart>=len){
            bufferStart=0;
            bufferValid=0;
        }else if (len<bufferStart+bufferValid){
            bufferValid=(int)(len-bufferStart);
        }
        super.truncate(len);
    }
    private int readBuffered(long position, byte b[], int off, int len) throws SQLException {
        int length;
        int p=(int)(position-bufferStart);
        // Reads larger than the window bypass it, as does a read at offset 0 while the window
        // starts later.
        if (((position==0)&&(p<0))||(len>bufferSize)){
        	inner.seek(position);
            length=inner.read(b,off,len);
            return length;
        }
        boolean cacheable=true;
        if ((p<0)||(p>=bufferValid)){ // 当前缓存无效
        	// Refills the aligned window that holds position: bufferSize 1024 and position 3000
        	// give bufferStart 2048 and p 952.
        	long blockPos=(position/bufferSize)*bufferSize;
        	inner.seek(blockPos);
            bufferValid=inner.read(buffer,0,bufferSize);
            bufferStart=blockPos;
            p=(int)(position-bufferStart);
            if ((bufferValid<0)||(p>=bufferValid)) // 已到文件结尾无数据
                return -1;
            if (bufferValid<bufferSize)
            	cacheable=false;
        }
        length=bufferValid-p;
        if (length>=len) length=len; // 避免超过b，重要
        System.arraycopy(buffer,p,b,off,length); // 取出已在buffer内的数据
        if (length<len&&cacheable){ // b尚未读完&&可缓存
            // Continues from the window's end, which after a full refill is the start of the next
            // aligned window.
            int x=readBuffered(bufferStart+bufferValid,b,off+length,len-length);
            if (x>0)
                length+=x;
        }
        return length;
    }
    private void writeBuffered(long position,byte b[],
    					       int off,int len) throws SQLException{
    	inner.seek(position);
    	inner.write(b,off,len);
        int p=(int)(position-bufferStart);
        // A write starting exactly at bufferValid extends the window; one starting before it,
        // beyond its valid end or running past bufferSize discards it.
        if ((p<0)||(p>bufferValid)||(bufferSize<p+len)){ // 当前buffer无效->无新数据
            bufferValid=0;
            bufferStart=0;
            return;
        }
        System.arraycopy(b,off,buffer,p,len);
        if (p+len>bufferValid) bufferValid=p+len;
    }
}
