/*
 * Sequential OutputStream over a Backend: the constructor truncates the backend to zero, then each
 * write stores bytes at the current position with writeAt and advances it; SQLExceptions are
 * rethrown as IOException carrying only the message.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

class RandomAccessOutputStream extends OutputStream{
	private Backend stream;
	protected int position;
    protected byte singleByteBuffer[]=new byte[1];
	protected RandomAccessOutputStream(Backend stream) throws SQLException{
		(this.stream=stream).truncate(0);
	}
    public void write(int i) throws IOException{
    	singleByteBuffer[0]=(byte)i;
		try{
			stream.writeAt(position,singleByteBuffer,0,1);
		}catch(SQLException e){
			throw new IOException(e.getMessage());
		}
    	++position;
    }
    public void write(byte b[],int off,int len) throws IOException{
        if (b==null) throw new NullPointerException();
        else if ((off<0)||(off>b.length)||(len<0)
        	   ||((off+len)>b.length)||((off+len)<0))
            throw new IndexOutOfBoundsException();
        if (len==0) return;
		try{
			stream.writeAt(position,b,off,len);
		}catch(SQLException e){
			throw new IOException(e.getMessage());
		}
        position+=len;
    }
}
