/*
 * Frames a request into a ByteArrayBuilder and parses one back. writeRequest builds the whole
 * frame with a leading total length. readRequest expects the frame with its length and two type
 * bytes already stripped, so it starts at the request id, which is how RemoteConnectionThread
 * passes it on.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;

import java.sql.SQLException;

public class Packet{
	public int requestId;
	public int[] params;
	public Object payload;
	public Packet(int requestId, int[] params, Object payload) {
		super();
		this.requestId = requestId;
		this.params = params;
		this.payload = payload;
	}
    public static void writeRequest(ByteArrayBuilder buffer, int requestId, int[] params, Object payload) throws SQLException {
    	buffer.reset();
    	// Reserves the 4-byte total-length slot that putInt fills once the body is written.
    	buffer.setLength(4);
        buffer.writeByte((byte)1);       // packet-type
        buffer.writeByte((byte)0);
        
        buffer.writeInt(requestId);
        
        // Without a payload the body is the int array alone, and readRequest tells the two forms
        // apart by the deserialized type.
        if(payload == null){
        	ObjectSerializer.writeObject(buffer, params);        	
        }
        else{
        	ObjectSerializer.writeObject(buffer, new Object[] {
        		params,payload	
        	});
        }
        // the total length goes into the header
        buffer.putInt(0, buffer.length());
     
    }

    public static Packet readRequest(ByteArrayBuilder buffer) throws SQLException {
            
           int requestId = buffer.getInt(0);
            		           
		   // Example: a 10-byte serialized body makes a 20-byte frame; the reader gets 14 bytes
		   // and deserializes the 10 that start at offset 4.
		   Object body = ObjectSerializer.readObject(buffer.getBuffer(),4, buffer.length()-4); 
		   Object payload = null;
		   int[] params;
		   if(body instanceof int[]){
			 params = (int[])body;
		   }
		   else{
			   Object[] objs =      (Object[])body;
			   params = (int[])objs[0];
			   payload = objs[1];
		   }
		   return new Packet(requestId,params,payload);
    }
}
