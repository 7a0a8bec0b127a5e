/*
 * Represents one statement on a shared RemoteConnection, identified on the wire by its sql bytes.
 * Each request frame holds a reserved length field that is filled last, a length byte and the sql
 * bytes, a fresh request id, the request type and, for sendRequestWithArgument, a serialized
 * argument. The frame is sent through the connection, and the reply is awaited by id and type,
 * deserialized and returned or thrown. attach registers the statement; closeStatement sends the
 * close request and unregisters it, which can start the connection's idle close.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.sql.common.BatchRequest;
import com.valsalia.sql.common.Serializer;

import java.sql.SQLException;

public class RemoteStatement {
	protected byte[] sqlBytes;
	protected RemoteConnection connection;
	
	/**
	 * The same sql bytes go into every frame and into the RequestKey used to find the reply, so
	 * they must not change after construction.
	 */
	protected RemoteStatement(byte[] sql) { sqlBytes=sql; }
	
	protected void attach(RemoteConnection the){
		connection=the;
		the.registerStatement(this);
	}
	
	public String getHost() {	return (connection==null)?null:connection.getHost(); }  
	public int getPort() {	return (connection==null)?0:connection.getPort(); }
	
	protected Object sendRequest(int reqType) throws SQLException {
		// The buffer goes back to the pool in finally, even when the send fails.
		ByteArrayBuffer rb=connection.takeBuffer();
		rb.reset();
		rb.reserve(4);
		rb.writeByte((byte)sqlBytes.length);
		rb.write(sqlBytes);
		int reqId=connection.nextRequestId();
		rb.writeInt(reqId); 
		rb.writeInt(reqType);
		// The total size is known only after the body is written, so it goes into the reserved
		// header at offset 0 last.
		rb.writeIntAt(0,rb.size());
		try{
			connection.sendBytes(rb.getBuffer(),rb.size());
		}finally{
			connection.returnBuffer(rb);
		}
		com.valsalia.global.Response result=connection.waitForResult(this,reqId,reqType);
		try{
			Object ret=Serializer.readObject(result.buffer);
			// for request type 65537 an SQLException is handed back instead of thrown
			if(reqType==65537){
				return ret;
			}else if(ret instanceof SQLException)
				throw (SQLException)ret;
			else
				return ret;
		}finally{
		  // The reply's buffer is recycled into the same free pool once it has been deserialized.
		  connection.returnBuffer(result.buffer);
		}
	}
	
	protected Object sendRequestWithArgument(int reqType,Object arg) throws SQLException {
	    ByteArrayBuffer rb=connection.takeBuffer();
	    int reqId;
	    // The request id is set inside try but used after finally; any failure before it is set
	    // propagates, so the wait is never reached without an id.
	    try{
	      rb.reset();
	      rb.reserve(4);
	      rb.writeByte((byte)sqlBytes.length);
	      rb.write(sqlBytes);
	      reqId=connection.nextRequestId();
	      rb.writeInt(reqId); 
	      rb.writeInt(reqType);
	      Serializer.writeObject(rb,arg);
	      rb.writeIntAt(0,rb.size());
	      connection.sendBytes(rb.getBuffer(),rb.size());
	    }finally{
	      connection.returnBuffer(rb);
	    }
	    com.valsalia.global.Response result=connection.waitForResult(this,reqId,reqType);
	    try{
	      Object ret=Serializer.readObject(result.buffer);
	      if(reqType==65537){
	        return ret;
	      }else if(ret instanceof SQLException)
	        throw (SQLException)ret;
	      else
	        return ret;
	    }finally{
	      connection.returnBuffer(result.buffer);
	    }
	}
	
	protected void finalize() {
	  closeStatement();
	}
	
	/**
	 * The finally block still runs when the close request fails and the method returns early, so
	 * the statement is always unregistered and detached. With connection null, later calls,
	 * including the one from finalize, do nothing.
	 */
	protected void closeStatement() {
		if(connection!=null){
		  try{
		    // 4099 is the close request
		    sendRequest(4099);
		  }catch(SQLException ignored){
		    return;
		  } finally {
		    if(connection!=null){
		      connection.unregisterStatement(this);
		      connection=null;
		    }
		  }
		}
	}
	
	/**
	 * Sends the batch header without waiting for any reply.
	 */
	public void sendBatch(BatchRequest batch) throws SQLException{
		ByteArrayBuffer buf=connection.takeBuffer();
		try{
			BatchRequest.write(buf,batch.sessionKey,batch.requestId,batch.requestType);
			connection.sendBytes(buf.getBuffer(),buf.size());
		}finally{
		  connection.returnBuffer(buf);
		}
	}
}
