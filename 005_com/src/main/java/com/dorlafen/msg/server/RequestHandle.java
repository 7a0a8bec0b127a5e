/*
 * Gives each request handle a 16-bit id from a process-wide counter seeded from the clock's low 15
 * bits, and lets a handle remove itself from the ChannelDaemon that created it.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.DateUtils;

public class RequestHandle
{
	private final static transient Object lock = new Object();
	private static transient short sequence = (short)(((int)DateUtils.currentMillis()) & 0x7fff);
	
	private static short nextId()
	{
		synchronized(lock)
		{
			if(sequence == Short.MAX_VALUE)
				sequence = 0;
				
			return ++sequence;
		}	
	}
	
	private short id = nextId();
	private ChannelDaemon owner ;
	
	public short getId()
	{
		return id;
	}
	
	protected RequestHandle(ChannelDaemon owner)
	{
		this.owner = owner;
	}
	
	public void notifyOwner()
	{
		owner.removeRequestHandler(this);
	}
}
