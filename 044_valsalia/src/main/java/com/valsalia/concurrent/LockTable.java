package com.valsalia.concurrent;

import com.valsalia.global.LinkedDeque;

/**
 * A key-base simple lock manager. 
 */
public class LockTable {
	/**
	 * Linked list of registered KeyWrapper.
	 */
	private LinkedDeque lockMap = null;
	
	/**
	 * Constructs a new lock manager.
	 */
	public LockTable() {
		lockMap = new LinkedDeque();
	}
	
	/**
	 * Acquires the lock for a specified key value.
	 * @param key The key value.
	 * @param timeout Maximum time to wait for the lock.
	 * @return If the lock has been acquired successfully.
	 */
	public boolean acquire(Object key, int timeout) {
		// A pending interrupt fails the call at once. Thread.interrupted also clears the flag.
		if (Thread.interrupted()){
			//interrupted when trying to lock a resource.
			return false;			
		}
		
		// register an acquirer into wait queue
		KeyWrapper node = new KeyWrapper(key);
		
		synchronized(lockMap) {						
			// no entry for this key yet: take the lock at once
			if (lockMap.indexOf(key)<0) {
				// 2: active holder
				node.state = 2;
				lockMap.addLast(node);
				
				return true;
			}
			
			// The waiter is queued under the monitor but blocks outside it, so release can take
			// the monitor and signal it.
			lockMap.offerLast(node);
		}		
				
		try {
			// Waiting for the releaser to signal me.
			return node.awaitTimeout(timeout);
		} catch(InterruptedException ie) {
			return false;
		}
	}
	
	public boolean isHeld(Object key){
		synchronized(lockMap) {
			return lockMap.contains(key);
		}
	}
	
	/**
	 * Releases the lock for a specified key value.
	 * @param key The key value.
	 * @return If an active holder of the lock has been found.
	 */
	public boolean release(Object key) {		
		boolean released = false;
		
		synchronized(lockMap) {
			int index;
			// Nodes that refuse the signal are removed. The first node that accepts it stays
			// queued. The result is true only if a node in state 2 was passed.
			while(( index = lockMap.indexOf(key))>= 0){
				KeyWrapper node = (KeyWrapper) lockMap.get(index);
				
				// an active holder was found
				if(!released && node.state==2){
					released = true;
				}
				
				if(node.signal()){
					break;
				}
				lockMap.removeAt(index);
			}
			
			return released;
		}
	}
}
