/*
 * Grants exclusive locks keyed by a long position, with one holder per key in lockTable and
 * waiters queued in arrival order. acquire either records the caller as holder or queues a
 * PositionKey and blocks on it. release removes the holder and hands the lock to the first queued
 * waiter for that key whose grant succeeds.
 */
package com.valsalia.concurrent;

import com.valsalia.global.LinkedNodeList;
import com.valsalia.global.LongKeyTable;

public class LockManager {
	
	private LinkedNodeList queue = null;
	private LongKeyTable lockTable = null;

	public LockManager() {
		 queue = new LinkedNodeList();
		 lockTable = new LongKeyTable( 103);
	}

	public boolean acquire( long positionKey, int waitTime) {
		if(Thread.interrupted()) return false;
		PositionKey key = new PositionKey( positionKey );
		synchronized ( lockTable ){
			// For a free key, the caller's PositionKey is stored as holder and acquire returns at
			// once.
			if( lockTable.get( positionKey) == null) {
				key.state = 2;
				lockTable.put( positionKey, key);
				return true;
			}else queue.offerLast( key);
		}
		// Waits outside the table lock so release can run; an interrupt while waiting returns
		// false.
		try {
			return key.waitFor( waitTime);
		}catch( InterruptedException exception ) {
			return false;
		}
	}
	
	public boolean isLocked( long positionKey ){
		synchronized ( lockTable ){
		    return lockTable.containsKey(positionKey);
		}
	}
	
	public boolean release( long positionKey ){
//I. Release the lock:
		synchronized ( lockTable ){
			boolean hasLock = (lockTable.remove(positionKey) != null);
//II. Find the first request position that can be granted.
			int index;
			for( ;(index = queue.indexOf( new Long(positionKey)))>=0; ){
				PositionKey key = (PositionKey)queue.removeAt( index);
//(1) Grant the lock:
				if( key.grant() ){
					lockTable.put( positionKey, key );
					break;
				}
			}
			// Reports whether a holder was removed, not whether a waiter received the lock.
			return hasLock;
		}
	}

}
