/*
 * Abstract random-access file: subclasses supply seek, read, write, length, acquire/release and
 * range-lock primitives. Each positioned helper runs its seek and I/O between acquire and release,
 * so both are covered by whatever acquire provides and release runs even when an exception is
 * thrown. Multi-part writes lay their pieces end to end from a single seek. closeWith and
 * wrapIOError close the file and chain the exceptions, and FileRegion gives up a lock through
 * unlockRange.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Platform independent definition of random access to a file.
 */
public abstract class FileAccessBase{
    public abstract void seek(long pos)throws SQLException;

    public abstract int read(byte[] buf,int off,int len)throws SQLException;

    public abstract void write(byte[] buf,int off,int len)throws SQLException;
    
    protected abstract void acquire()throws SQLException;
    
    protected abstract void release();
    
    public abstract void setMode(int mode)throws SQLException;
    
    public abstract boolean supportsMode(int mode)throws SQLException;
	
    protected abstract void closeFile()throws SQLException;
	
    protected abstract void setLengthNative(long newLength)throws SQLException;
	
    protected abstract long lengthNative()throws SQLException;
	
    /**
     * Shares the 4-byte buffer with writeByte and writeInt, which is why the public callers only
     * reach these helpers between acquire and release. It returns -1 when read yields 0 or less.
     */
    protected final int readByte()throws SQLException{
        if(read(buffer,0,1)>0){
            return buffer[0]&0xff;
        }else{
            return -1;
        }
    }

    protected final void writeByte(int val)throws SQLException{
        buffer[0]=(byte)val;
        write(buffer,0,1);
    }
    
    protected final void writeInt(int val)throws SQLException{
        ByteUtil.writeInt(val,buffer,0,4);
        write(buffer,0,4);
    }

    protected byte[] buffer=new byte[4];
    
    public final int readInto(long pos,byte[] buf)throws SQLException{
        return readAt(pos,buf,0,buf.length);
    }

    public final void writeAt(long pos,byte[] buf)throws SQLException{
        writeAtRange(pos,buf,0,buf.length);
    }
    
    public void writeIntAt(long pos,int val)throws SQLException{
        acquire();
        try{
            seek(pos);
            writeInt(val);
        }finally{
            release();
        }
    }
    
    /**
     * Returns the count from a single read call, with no loop to fill len.
     */
    public final int readAt(long pos,byte[] buf,int off,int len)throws SQLException{
        acquire();
        try{
            seek(pos);
            return read(buf,off,len);
        }finally{
            release();
        }
    }

    public void writeAtRange(long pos,byte[] buf,int off,int len)throws SQLException{
        acquire();
        try{
            seek(pos);
            write(buf,off,len);
        }finally{
            release();
        }
    }

    public final int readByteAt(long pos)throws SQLException{
        acquire();
        try{
            seek(pos);
            return readByte();
        }finally{
            release();
        }
    }

    public final void writeByteAt(long pos,int val)throws SQLException{
        acquire();
        try{
            seek(pos);
            writeByte(val);
        }finally{
            release();
        }
    }

    /**
     * a2 is filled from where reading a1 stopped, and neither read count is returned.
     */
    public void readBoth(long pos,byte[] a1,byte[] a2)throws SQLException{
        acquire();
        try{
            seek(pos);
            read(a1,0,a1.length);
            read(a2,0,a2.length);
        }finally{
            release();
        }
    }

    public void writeBoth(long pos, byte[] a1, byte[] a2)throws SQLException{
        acquire();
        try{
            seek(pos);
            write(a1,0,a1.length);
            write(a2,0,a2.length);
        }finally{
            release();
        }
    }

    /**
     * Writes count, pageSize and header at pos, pos+4 and pos+8, e.g. a 16-byte header at pos 100
     * spans bytes 100 to 123.
     */
    public void writeHeader(long pos,int count,int pageSize,byte[] header)throws SQLException{
        acquire();
        try{
            seek(pos);
            writeInt(count);
            writeInt(pageSize);
            write(header,0,header.length);
        }finally{
            release();
        }
    }

    public void writeWithByte(long pos,byte[] buf,byte b)throws SQLException{
        acquire();
        try{
            seek(pos);
            write(buf,0,buf.length);
            writeByte(b);
        }finally{
            release();
        }
    }

    public void close()throws SQLException{
        closeFile();
    }
	
    /**
     * Returns src when closing succeeds; otherwise it returns the close failure with src chained
     * as its next exception.
     */
    protected SQLException closeWith(SQLException src){
        SQLException ex=src;
        try{
            closeFile();
        }catch(SQLException ex2){
            ex2.setNextException(ex);
            ex=ex2;
        }
        return ex;
    }

    /**
     * The chaining runs the other way from closeWith: the wrapped I/O error stays first and any
     * close failure is chained after it.
     */
    protected SQLException wrapIOError(IOException ex){
        SQLException se=SQLState.SQLException(ex.toString(),393216);
        try{
            closeFile();
        }catch(SQLException ex2){
            se.setNextException(ex2);
        }
        return se;
    }
	
    protected void finalize()throws SQLException{
        closeFile();
    }
	
    public long length()throws SQLException{
        acquire();
        try{
            return lengthNative();
        }finally{
            release();
        }
    }
	
    /**
     * Reads 512-byte chunks from pos and copies bytes into content up to the first CR or LF, which
     * is not copied. It returns the bytes consumed including the terminator, with CR LF counted as
     * two, e.g. 'ab\r\ncd' copies 'ab' and returns 4. A CR at the end of a chunk triggers a fresh
     * read to look for LF at the next byte, and end of file without a terminator returns the count
     * copied.
     */
    public int copyLines(long pos,ExpandableByteStream content)throws SQLException{
        int qty=0;
        byte[] ts=new byte[512];
        int terminated=-1;
        boolean bl2=false;
        while((terminated=readInto(pos,ts))>0){
            if(bl2)break;
            pos+=terminated;
            for(int i2=0;i2<terminated;i2++){
                qty++;
                if(ts[i2]==13||ts[i2]==10){
                    bl2=true;
                    if(ts[i2]==13){
                        i2++;
                        if(i2==terminated){
                            i2=0;
                            terminated=readInto(pos,ts);
                        }
                        if(terminated>0&&ts[i2]==10)qty++;
                    }
                    break;
                }else{
                    content.write(ts,i2,1);
                }
            }
        }
        return qty;
    }
    
    
    public void setLength(long newLength)throws SQLException{
        acquire();
        try{
            setLengthNative(newLength);
        }finally{
            release();
        }
    }
 
   /**
    * Range-lock primitives are left to subclasses; unlockRange is protected, so code outside the
    * package gives up a range through FileRegion.release.
    */
   public abstract FileRegion createRegion(Object owner, long position,
            long length, boolean shared, int lockTimeout)throws SQLException;
    
   public abstract boolean lockRange(long position,long length,boolean shared)throws SQLException;
    
   protected abstract boolean unlockRange(long position,long length)throws SQLException;
}
