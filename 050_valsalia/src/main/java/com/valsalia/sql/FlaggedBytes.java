/*
 * Serializable pair of a byte array and a flag byte; the constructor sets FLAG_ONE when
 * compressed, and hasFlag tests bits.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class FlaggedBytes implements Serializable {
	byte[] data;
	byte flags;
	static final byte FLAG_ONE=1;
	static final byte FLAG_TWO=2;
	static final byte FLAG_FOUR=4;
	FlaggedBytes(byte[] sqlStatementBytes,boolean compressed){
		data=sqlStatementBytes;
		flags=compressed?FLAG_ONE:(byte)0;
	}
	/**
	 * data is written first and flags second, and readObject reads them back in that order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(data);
	    out.writeByte(flags);
    }
    private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
    	data=(byte[])in.readObject();
    	flags=in.readByte();
    }
    private final static long VERSION = 2L;
    /**
     * A null argument yields false; otherwise the result is true when any bit of interestFlags is
     * set, for example flags 3 with mask 2.
     */
    protected static boolean hasFlag(FlaggedBytes fb,int interestFlags){
    	return fb!=null && ((fb.flags & interestFlags)!=0);
    }
}
