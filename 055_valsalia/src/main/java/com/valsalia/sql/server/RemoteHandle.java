/*
 * Gives each remote handle a short id, drawn from a shared wrapping counter when the handle is
 * created. unregister removes the handle from its ConnectionServer.
 */
package com.valsalia.sql.server;

import com.valsalia.global.DateUtil;

class RemoteHandle
{
    private final static transient Object idLock               = new Object();
    private static transient short id                     = (short)((int)DateUtil.currentMillis() & 0x7FFF);   
    private short   ownerId = nextId();
    private ConnectionServer owner;

    private static short nextId() {
    synchronized(idLock) {
      // Resetting before the increment keeps ids in 1..0x7FFF.
      if(id == 0x7FFF) {
        id = 0;
      }
      return ++id;
      }
    }
    public short getId() {
	return ownerId;
    }

    protected RemoteHandle(ConnectionServer session) {
	this.owner = session;
    }
    public void unregister() {
        this.owner.removeHandle(this);
    }
}
