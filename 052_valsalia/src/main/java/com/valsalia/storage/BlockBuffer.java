/*
 * Keeps one window of a byte stream in memory and spills to a TempFile, created under file on
 * first need, when data no longer fits that window. Writes that extend or overwrite the window
 * stay in memory until flush writes them back. Reads load bufSize-aligned blocks from the spill
 * file. bufStart and bufEnd are absolute inclusive offsets of the window, -1 when it is empty, and
 * dirty marks window content not yet written.
 */
package com.valsalia.storage;

import com.valsalia.global.ArrayUtils;

import java.io.File;
import java.sql.SQLException;

public class BlockBuffer{
	private File file;
	private TempFile storage=null;
	private byte[] buffer;
	private int bufOffset,bufSize,capacity;
	private boolean dirty=false;
	private long bufStart=-1,bufEnd=-1;

	/**
	 * Leaves buffer null, so setBuffer must run before any read or write.
	 */
	public BlockBuffer(File file) {
		this.file=file;
	}
	public BlockBuffer(File file, int capacity){
		this(file);
		bufEnd=bufStart=-1;
		buffer=new byte[4096];
		bufOffset=0;
		bufSize=4096;
		this.capacity=capacity;
	}

	public void setBuffer(byte[] buffer, int offset, int size) throws SQLException{
		flush();
		bufEnd=bufStart=-1;
		this.buffer=buffer;
		this.bufOffset=offset;
		this.bufSize=size;
	}

	protected void finalize(){
		release();
	}
	public void release(){
		if(storage!=null){
			storage.cleanup();
			storage=null;
		}
		file=null;
		buffer=null;
	}
	public void flush() throws SQLException{
		if(dirty){
			if(storage==null){
				storage=new TempFile(file);
			}
			storage.write(bufStart,buffer,bufOffset,(int)(bufEnd-bufStart)+1);
			dirty=false;
		}
	}
	public long length() throws SQLException{
		long k=0;
		if(storage!=null) k=storage.length();
		if(dirty&&bufEnd+1>k) k=bufEnd+1;
		return k;
	}
	public void setLength(long len) throws SQLException{
		// Below bufSize only the window is trimmed: a dirty window 0..99 with len 50 ends at 49,
		// and len 0 empties it.
		if(len<bufSize){
			if(dirty&&bufEnd+1>len) bufEnd=len-1;
			if(bufEnd<bufStart){
				bufEnd=bufStart=-1;
				dirty=false;
			}
			if(storage!=null){
				storage.truncate(len);
			}
		}else{
			flush();
			if(storage==null){
				storage=new TempFile(file);
			}
			storage.truncate(len);
		}
	}
    public void write(long offset,byte[] buf,int offs,int len) throws SQLException{
		if(dirty){
			// Appending right after bufEnd or overwriting inside the window stays in memory as
			// long as the new end still fits bufSize.
			if(offset>=bufStart && offset<=bufEnd+1 &&
			    bufSize>=(int)(offset-bufStart)+len){
				System.arraycopy(buf, offs, buffer, bufOffset + (int)(offset - bufStart), len);
				if(offset+len-1>bufEnd) bufEnd=offset+len-1;
				return;
			}
			flush();
		}
		// Writes larger than the window grow it to len+8192 while len is under capacity-8192;
		// bigger ones go straight to storage and discard any overlapping window.
		if(len>bufSize && len<capacity-8192){
		    buffer=ArrayUtils.resize(buffer,0,bufSize,len+8192);
            bufSize=buffer.length;
		}
		if(len<=bufSize){
			System.arraycopy(buf, offs, buffer, bufOffset, len);
			dirty=true;
			bufStart=offset;
			bufEnd=bufStart+len-1;
		}else{
			if(storage==null){
				storage=new TempFile(file);
			}
			storage.write(offset,buf,offs,len);
			if(offset<=bufEnd && offset+len>bufStart){
				bufEnd=bufStart=-1;
			}
		}
    }
	public int read(long offset,byte[] buf,int offs,int len) throws SQLException{
		if(storage==null){
			if(offset<bufStart || offset>bufEnd) return -1;
		}else{
			flush();
			if(offset<bufStart || offset>bufEnd){
				// Loads the bufSize-aligned block holding offset, so bufSize 4096 and offset 5000
				// load from 4096; -1 means offset lies past the stored data.
				long start=offset/bufSize*bufSize;
				int n=storage.read(start,buffer,bufOffset,this.bufSize);
				bufStart=start;
				bufEnd=start+n-1;

				if(offset<bufStart || offset>bufEnd) return -1;
			}
		}
		int m=(int)(bufEnd-offset)+1;
		if(m>=len){ //it is garanteed offset>=bufStart, offset<=bufEnd
			System.arraycopy(buffer, bufOffset+(int)(offset-bufStart), buf, offs, len);
			return len;
		}
		System.arraycopy(buffer, bufOffset+(int)(offset-bufStart), buf, offs, m);
		// A request that runs past the window end continues recursively from bufEnd+1 and returns
		// only the bytes copied so far when that read reaches the end.
		int n=read(bufEnd+1,buf,offs+m,len-m);
		if(n>0) m+=n;
		return m;
	}

	public void loadAt(long offset) throws SQLException{
		if(dirty) flush();
		if(offset<bufStart || offset>bufEnd){
			long start=offset/bufSize*bufSize;
			int n=storage.read(start, buffer, bufOffset, this.bufSize);
			bufStart=start;
			bufEnd=start+n-1;
		}
	}
}
