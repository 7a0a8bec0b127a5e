/*
 * Keeps the keys of locked regions in a shared list. tryLockKey and unlockKey change the list
 * under its monitor, while the two waits poll it every 5 ms. A timeout of 0 means one second.
 */
package com.valsalia.concurrent;

import com.valsalia.util.ObjectList;

class LockManager {
	ObjectList lockTable = ObjectList.createList(10);

	protected boolean awaitUnlocked(Long key, int timeoutInMilliSecs)
	{
		int timeout = timeoutInMilliSecs == 0 ? 1000 : timeoutInMilliSecs;
		
		while(lockTable.contains(key))
		{
			// Returns true when the wait gives up, so false means the key was seen free.
			if (timeout < 0)
			    return true;				//timeout expired
			timeout -= 5;
			try
			{ 
				java.lang.Thread.sleep(5);
			}catch (InterruptedException ex) {
				// stop waiting as at the timeout and keep the interrupt visible to the caller
				Thread.currentThread().interrupt();
				return true;
			}
		}
		return false;
	}

	protected boolean acquireLock(Long key, int timeoutInMilliSecs)
	{
		int timeout = timeoutInMilliSecs == 0 ? 1000 : timeoutInMilliSecs;
		
		for (;;)
		{
			// contains is read outside the lock only as a hint. tryLockKey rechecks under the
			// monitor, and losing that race loops again without spending timeout.
			if (lockTable.contains(key))
			{
			    if (timeout < 0)
			    	return false;				//timeout expired
			    timeout -= 5;
				try
				{ 
					java.lang.Thread.sleep(5);
				}catch (InterruptedException ex) {
					// stop waiting and keep the interrupt visible to the caller
					Thread.currentThread().interrupt();
					return false;
				}
			}else if (tryLockKey(key))
				return true;
		}
	}

	protected boolean tryLockKey(Long key)
	{
		synchronized (lockTable)
		{
			if (lockTable.contains(key))
			    return false;
			lockTable.append(key);
		}
		return true;
	}

	protected boolean unlockKey(Long key)
	{
		int i;
		synchronized(lockTable)
		{
		   i = lockTable.indexOf(key);
		   if (i >= 0)
		   {
			  lockTable.removeAt(i);
			  return true; 
		   }
		}	
		return false;		
	}
	
}
