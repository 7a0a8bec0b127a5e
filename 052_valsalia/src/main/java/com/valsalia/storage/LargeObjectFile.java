/*
 * Stores variable-length byte records in a file of fixed-size blocks addressed by 1-based keys. A
 * 256-byte header holds a text banner and, from byte 128, a marker byte, the data start, the block
 * size and the next free key. The constructor checks these values, and writeAt re-reads and stores
 * nextFree under an exclusive lock so that several openers append without reusing blocks. Each
 * record starts with a descriptor of flag bits, a related id and two variable-width lengths,
 * followed by the stored bytes, which read decodes and decompresses.
 */
package com.valsalia.storage;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class LargeObjectFile{
	private static final byte[] header=
		("Acme's Large Object File\r\n"+
	     "Please don't modify manually any byte, otherwise it's possible to lose data!"+
	     "\r\n").getBytes();
	private static final byte headerMarker=29;
	private static final int slotSize=256;
	private static final int minBlock=64;
	private static final int halfSlot=slotSize/2;

	private AbstractStorage store=null;
	private FilePath file=null;
	private int dataStart,blockSize,nextFree,slotsPerBlock;
	private byte[] buf=new byte[20];

	public FilePath getFile(){
		return file;
	}

	private IntPair allocate(){
		IntPair p=new IntPair(nextFree,slotsPerBlock);
		nextFree+=slotsPerBlock;
		return p;
	}

	/**
	 * Advances nextFree by the blocks len needs, rounded up, and returns the first key: with
	 * blockSize 64, a len of 130 takes 3 blocks.
	 */
	private int reserve(int len){
		int start=nextFree;
		nextFree+=len/blockSize;
		if(len%blockSize!=0) nextFree++;
		return start;
	}

	protected void finalize() throws SQLException{
		close();
	}

	public synchronized void close() throws SQLException{
		if(store!=null){
			store.close();
			store=null;
			file=null;
		}
	}

	protected Handle lock(boolean shared,int timeout) throws SQLException{
		try{
			// The lock covers header bytes 0..4 and acts as the file-wide lock; any failure is
			// reported as a lock held by another process.
			return store.lockRegion(null,0,4,shared,timeout);
		}catch(SQLException e){
			throw SQLState.SQLException(new StringBuffer().append("Large Object File ")
					.append(store).append(" has been locked by another process").toString(),
								  721152);
		}
	}
	public LargeObjectFile(FilePath file,int mode,int timeout,DriverConfig config) throws SQLException{
		this.file=file;
		store=StorageFactory.openStorage(file,mode,timeout,config);
		//read data start offset
		store.readAt(128,buf);
		// The three ints sit at bytes 129, 133 and 137, the positions createHeader writes.
		dataStart=ByteUtil.readInt(buf,1,4);
		blockSize=ByteUtil.readInt(buf,1+4,4);
		nextFree=ByteUtil.readInt(buf,9,4);
		if(buf[0]!=headerMarker
		    ||dataStart!=slotSize
		    ||blockSize<1
		    ||nextFree<=0
			){
			// The store is closed before rejecting a file whose marker, data start, block size or
			// next free key is invalid.
			store.close();
			store=null;
			throw SQLState.SQLException("Acme doesn't know that kind large object file.",
				                   786689);
		}
		slotsPerBlock=0;
		// Smallest count with count*blockSize of at least 64: blockSize 20 gives 4 and blockSize
		// 100 gives 1.
		do{
			slotsPerBlock++;
		}while(slotsPerBlock*blockSize<minBlock);
	}

	public synchronized void setOpenMode(int mode) throws SQLException{
		store.setMode(mode);
	}

	public static final byte[] createHeader(int totalLength) throws SQLException{
		byte[] buf=new byte[slotSize];
		// Lengths of 20 or less become minBlock; the value written at 133 is what the constructor
		// reads back as the block size, and nextFree starts at 1.
		if(totalLength<=20) totalLength=minBlock;
		ArrayUtils.copyInto(header,buf,0);
		buf[128]=headerMarker;
		ByteUtil.writeInt(slotSize,buf,128+1,4);//data start offset
		ByteUtil.writeInt(totalLength,buf,128+1+4,4);
		ByteUtil.writeInt(1,buf,128+4+4+1,4);//nextFree
		return buf;
	}
	public FilePath createTemp(int totalLength, DriverConfig config) throws SQLException{
		FilePath f=file.createTempFile("TMPL",file.getExtension());
		// The new file's header carries this file's block size, while totalLength is passed to
		// writeInitialData.
		StorageFactory.writeInitialData(f,createHeader((short)blockSize),totalLength,config);
		return f;
	}
    private long offsetOf(int key){
        // Computed in long so large keys can't overflow int; key 1 maps to dataStart.
        return dataStart+(long)(key-1)*blockSize;
    }

    public synchronized byte[] read(int key) throws SQLException{
    	if(key<1) return null;
        long pos=offsetOf(key);
        store.readAt(pos,buf);
        // The low three bits give the byte width of the stored length, the next three the width of
        // the original length, bit 6 marks a chained record and bit 7 compression.
        byte lenLen= (byte)(buf[0]&7);
        byte lenTotal=(byte)(buf[0]>>>3&7);
        boolean compressed=(buf[0]&128)!=0;
        boolean bigFile=(buf[0]&64)!=0;//has next record id,32 bit
        if(lenLen>4||lenTotal>4) throw corruptedData();
        ByteUtil.readNumber(buf,2,2);
        int offset=4;
        int lenActual=ByteUtil.readInt(buf,offset,lenLen);
        offset+=lenLen;
        int lenRead=ByteUtil.readInt(buf,offset,lenTotal);
        offset+=lenTotal;
        // Uncompressed data can't be longer than the original length; widths above 4 and negative
        // lengths are also rejected.
        if(lenActual<0||lenRead<0||(!compressed&&lenActual>lenRead)) throw corruptedData();
        if(bigFile) offset+=4;//the first related id
            // arr is sized to the original length, and lenRead from here on counts the bytes
            // filled.
            byte[] arr=new byte[lenRead];
            lenRead=readChunk(store,pos+offset,compressed,arr,0,lenActual);

            if(bigFile){
                int relatedID;
                // Follows chained records while the id read from the scratch buffer is positive,
                // appending each record's bytes after those already read.
                while((relatedID=ByteUtil.readInt(buf,offset-4,4))>0){
                    pos=offsetOf(relatedID);
                    store.readRangeAt(pos,buf,0,1+4+8);
                    lenLen=(byte)(buf[0]&7);
                    compressed=(buf[0]&128)!=0;
                    offset=2;
                    if(lenLen>4) throw corruptedData();
                    lenActual=ByteUtil.readInt(buf,offset,lenLen);
                    if(lenActual<0||(!compressed&&lenActual>arr.length-lenRead)) throw corruptedData();
                    offset+=4;
                    lenRead=readChunk(store,pos+offset,compressed,arr,lenRead,lenActual);
                }
            }
            return arr;
        }
    private static SQLException corruptedData(){
        return SQLState.SQLException("Large object file contains an invalid record length.",
                                   786689);
    }
    /**
     * Returns the next free position in buf: where decompression ended for compressed chunks,
     * otherwise offset plus the bytes read.
     */
    private static int readChunk(AbstractStorage store,long pos,boolean compressed,byte[] buf,int offset,int lenActual) throws SQLException{
        if(compressed){
            byte[] buf2=new byte[lenActual];
            store.readRangeAt(pos,buf2,0,lenActual);
            offset=ByteUtil.decompress(buf2,buf,offset);
        }else
            offset+=store.readRangeAt(pos,buf,offset,lenActual);
        return offset;
    }
	public int writeBlock(int relatedID,byte[] buf,int timeout) throws SQLException{
		return writeAt(relatedID,buf,0,buf.length,true,timeout);
	}

    /**
     * Bytes needed to hold len: 0 gives 0, 255 gives 1, 256 gives 2 and 70000 gives 3.
     */
    private static final int intLength(int len){
        int r=0;
        while(len>0){
            r++;
            len>>>=8;
        }
        return r;
    }
	public synchronized int writeAt(int key,byte[] buf,int offset,int lenActual,boolean compress,int timeout) throws SQLException{
		Handle lock=lock(false,timeout);
		try{
			// nextFree is reloaded under the lock because another opener may have appended records
			// since this one last wrote.
			store.readAt(128,this.buf);//nextFree as the file holds it now
			nextFree=ByteUtil.readInt(this.buf,9,4);
			int r=writeChunk(key,buf,offset,lenActual,compress);
			store.writeIntAt(128+9,nextFree);
			return r;
		}finally{
			Handle.close(lock);
		}
	}

    private int writeChunk(int relatedID,byte[] buf,int offset,int lenActual,boolean compress) throws SQLException{
        int lenOriginal=lenActual;
        int lenTotal=lenActual;
        boolean compressed=false;
        // Only records over minBlock bytes are compressed, and the compressed form is kept when it
        // is shorter than the original length plus a third of a block.
        if(compress&&lenActual>minBlock){
            byte[] arr=ByteUtil.compress(buf,offset,lenTotal,new byte[1024]);
            if(arr.length<lenActual+blockSize/3){
                lenTotal = arr.length;
                buf = arr;
                offset=0;
                compressed = true;
            }
        }
        byte lenLen=(byte)intLength(lenTotal);
        byte lenOriginal2=(byte)intLength(lenOriginal);
        this.buf[0]=(byte)(lenLen+(lenOriginal2<<3));
        if(compressed) this.buf[0]|=128;//compressed?
        this.buf[1]=0;
        ByteUtil.writeInt(relatedID,this.buf,2,2);
        int r=4;
        ByteUtil.writeInt(lenTotal,this.buf,r,lenLen);//stored length
        r+=lenLen;
        ByteUtil.writeInt(lenOriginal,this.buf,r,lenOriginal2);//original length
        r+=lenOriginal2;
        // Example: 300 stored and 300 original bytes need width 2 each, so the descriptor is 8
        // bytes, and with blockSize 64 reserve(308) takes 5 blocks; relatedID now becomes the new
        // record's key.
        relatedID=reserve(r+lenTotal);
        long pos=offsetOf(relatedID);
        store.writeRangeAt(pos,this.buf,0,r); //write the descriptor first
        store.writeRangeAt(pos+r,buf,offset,lenTotal); //then the data
        return relatedID;
    }
	public synchronized int reset() throws SQLException{
		// Drops every record by rewinding nextFree to 1 and cutting the file back to the header.
		nextFree=1;
		store.writeIntAt(128+9,nextFree);
		store.truncate(dataStart);
		return 1;
	}
}
