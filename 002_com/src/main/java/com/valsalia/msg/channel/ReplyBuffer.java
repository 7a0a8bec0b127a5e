package com.valsalia.msg.channel;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.DataPacket;

/** Reply data that belongs to a cursor handle */

class ReplyBuffer extends DataPacket {
	
	/** Owning cursor handle */
	CursorHandle owner;
	
	/** Constructor */
    public ReplyBuffer (CursorHandle cursorHandlePointer, byte[] message,
            int pageRows, int totalPages, ByteBuilder propertySet) {
        super(message, pageRows, totalPages, propertySet);
        owner = cursorHandlePointer;
    }
	
}
