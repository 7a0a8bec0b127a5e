package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

/**
 * Simple wrapper class around native file I/O routines. The routines in this
 * JNI class are <em>NOT</em> synchronized. Callers must guarantee mutual
 * exclusion.
 */
public final class JNIFile{
    static{
        // The library loads once at class initialization; a missing library fails there, not at
        // the first call.
        System.loadLibrary("JNIFile");
    }
    
    
    /**
     * A handle of 0 or less means closed; release sets it to 0, so every call after close throws
     * here.
     */
    private long getValidHandle()throws IOException{
        if(handle<=0){
            throw new IOException("Try to access a closed file object.");
        }else{
            return handle;
        }
    }
    
    private long handle;
    private native static long getHandle(String path,int mode);
    
    /** Get file type
     * @param path Full path to the file
     * @return -1=error; 1=file; 2=directory
     */
	public native static int getType(String path);
	
    private File file = null;
    
    private int mode = 6;//No use now
    
    public JNIFile(File file,int mode)throws IOException{
        this.file=file;
        this.mode=mode;
        handle=getHandle(file.getAbsolutePath(),mode);
        // Only a negative handle fails construction; a handle of 0 passes here but every later
        // call rejects it.
        if(handle<0){
            throw new IOException("Failed to open "+file+".");
        }
    }
    
    protected void finalize()throws IOException{
        close();
    }
    
    public void close()throws IOException{
        release();
    }
    
    /**
     * The finally clears the handle even if closeHandle throws, so a second close does nothing.
     */
    private void release()throws IOException{
        try{
            if(handle>0){
                closeHandle(handle);
            }
        }finally{
            file=null;
            handle=0;
        }
    }
    
    private native static boolean closeHandle(long handle);
    
    public void seek(long pos)throws IOException{
        if(!seek(getValidHandle(),pos)){
            throw new IOException("Failed to move the file pointer to "
                    +pos+".");
        }
    }
    private native static boolean seek(long handle,long pos);
    
    public int read(byte[] buffer,int offset,int len)throws IOException{
        return read(getValidHandle(),buffer,offset,len);
    }
    
    private native static int read(long handle,byte[] buffer,int offset,int len);
    
    public void write(byte[] buffer,int offset,int len)throws IOException{
        // A short write counts as a failure.
        if(write(getValidHandle(),buffer,offset,len)!=len){
            throw new IOException("Failed to write data.");
        }
    }
    
    private native static int write(long handle,byte[] buffer,int offset,int len);
    
    public long length()throws IOException{
        long len = length(getValidHandle());
        if (len < 0) {
            throw new IOException("Failed to know file length.");
        } else {
            return len;
        }
    }
            
    private native static long length(long handle);
    
    public void setLength(long len)throws IOException{
        if(!setLength(getValidHandle(),len)){
            throw new IOException("Failed to set file length.");
        }
    }
    
    private native static boolean setLength(long handle, long len);
    
    /**
     * Polls tryLock every 5 ms; timeout 0 means 1000 ms, giving up to 200 retries after the first
     * attempt. Slept time, not elapsed time, is counted; an interrupt keeps the thread's interrupt
     * status and ends polling with false. A negative
     * timeout allows only the first attempt.
     */
    public boolean lock(long pos,long len, boolean shared,long timeout) throws IOException{
        if(tryLock(getValidHandle(),pos,len,shared))return true;
        if(timeout==0)timeout=1000;//1 sec
        long span=timeout;
        long sleep=5;
        while(span>0){
            span-=sleep;
            try{
                Thread.sleep(sleep);
            }catch(InterruptedException ex){
                Thread.currentThread().interrupt();
                return false;
            }
            if(tryLock(getValidHandle(),pos,len,shared))return true;
        }
        return false;
    }
    
    public boolean tryLock(long pos,long len,boolean shared)throws IOException{
        return tryLock(getValidHandle(),pos,len,shared);
    }
    
    private native static boolean tryLock(long handle,long pos,long len,boolean shared);
    
    public boolean unlock(long pos,long len)throws IOException{
        return unlock(getValidHandle(),pos,len);
    }
    
    private native static boolean unlock(long handle,long pos,long len);
}
