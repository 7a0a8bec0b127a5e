package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * an input stream of a data file.</p>
 * 
 */
public class RegionInputStream extends InputStream {
    AbstractDataFile source; // the the source
    DataRegion bounds; // the bounds of the stream
    long p; // the current reading position
    long m; // the marked position

    /**
     * default Constructor
     * 
     * @param source  the data source
     * @param bounds the bounds of the stream
     */
    public RegionInputStream(AbstractDataFile source,
            DataRegion bounds) {
        this.source = source;
        this.bounds = bounds;
        this.m=0;
        this.p=0;
    }

    /**
     * implement the abstract 'read' method.
     * 
     * @return  int  the read data. if return -1, means the bounds limit(or end of file) is 
     * 		reached
     * @exception IOException
     */
    public int read() throws IOException {
        try {
        	// p is relative to the bounds. Once it reaches bounds.length(), -1 is returned without
        	// touching the source.
        	if(this.p>=this.bounds.length())return -1;
            int r = this.bounds.readByte(this.p,source);
            if(r>=0)this.p++;
            return r;
        }catch(SQLException e){
        	throw new IOException(e.getMessage());
        }
    }

    /**
     * implement the abstract 'read' method.
     * 
     * @return  int  the read data. if return -1, means the bounds limit(or end of file) is 
     * 		reached
     * @exception IOException
     */
    public int read(byte[]b, int offset, int length) throws IOException {
    	// A bulk read never crosses the end of the bounds. For example, with a length of 100, p at
    	// 90 and a request for 50, at most 10 bytes are read.
    	if(length>this.bounds.length()-this.p)
    		length=(int)(this.bounds.length()-this.p);
        try {
        	int r=this.bounds.read(this.p, b, offset, length, source);
        	if(r>0)this.p+=r;
            return r;
        }catch(SQLException e){
        	throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Skipping is clamped to the remaining bytes. A negative n returns 0 and never moves the
     * position backward.
     */
    public long skip(long n) throws IOException{
    	if(n>this.bounds.length()-this.p)
    		n=(int)(this.bounds.length()-this.p);
    	if(n<0)
    		n=0;
    	else
    		this.p+=n;
    	return n;
    }

    public int available() throws IOException {
        return (int)(this.bounds.length()-this.p);
    }

    /**
     * Only the reference is dropped; the source itself is not closed here.
     */
    public void close() throws IOException {
        source = null;
    }
    
    /**
     * readlimit is ignored because reset just moves the position back and the data is read again
     * from the source.
     */
    public synchronized void mark(int readlimit){
    	this.m=this.p;
    }
    
    public synchronized void reset() throws IOException{
    	this.p=this.m;
    }
    
    public boolean markSupported(){
    	return true;
    }
}
