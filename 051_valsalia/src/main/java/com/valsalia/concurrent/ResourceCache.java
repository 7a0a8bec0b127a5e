package com.valsalia.concurrent;

import com.valsalia.global.LockTable;
import com.valsalia.global.NamedObject;
import com.valsalia.global.OpenOptions;

import java.sql.SQLException;

/**
 * Name-keyed cache of Lockable resources. placeholder marks a name reserved while it is being
 * opened or loaded, and remove and replace act only on such reservations.
 */
public final class ResourceCache {
	private LockTable cache = new LockTable( 200, true);
	public final Object placeholder = new Object();
	private RemoteCall loader;
	
	
    public LockTable getCache() {
		return cache;
	}

	public ResourceCache(RemoteCall loader) {
		this.loader  = loader;
	}
    	
	
	
	/**
	 * Reserves name unless a Lockable holds it. Any other entry, including another caller's
	 * placeholder, is overwritten. Each 5 ms sleep costs 10 from timeout, so a timeout of 100
	 * allows 10 retries.
	 */
	public boolean putWithTimeout( String name, int timeout) {
		int stime = 10;
		for( ;; ) {
			synchronized( cache) {
				Object object = cache.get( name);
				if( object == null || !(object instanceof Lockable)) {
					cache.put( name, placeholder);
					return true;
				}
			}
			try {
				Thread.sleep(5);
				// An interrupted sleep keeps the interrupt status and gives up the reservation.
				if( (timeout-=stime) <= 0 ) return false;
			}catch( InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
	
	public boolean remove( String name) {
		synchronized( cache) {
			if( placeholder == cache.get( name)) {
				cache.remove( name);
				return true;
			} else return false;
		}
	}
	
	public boolean replace( String name, Object to) {
		synchronized( cache) {
			if( placeholder == cache.get( name)) {
				cache.put( name, to);
				return true;
			} else return false;
		}
	}

	
    public boolean containsKey( String name) {
    	synchronized( cache) {
    		return ( cache.get( name) != null);
    	}
    }
    
    public void putEntry( String name, Lockable object) throws SQLException {
    	boolean autoClose = false;
    	// isFree is checked again under the cache lock. The object is closed outside that lock,
    	// after its name has been set to the placeholder.
    	if( object.isFree()) {
    		synchronized( cache) {
    			if( object.isFree()) {
    				cache.put( name, placeholder);
    				autoClose = true;
    			}
    		}
    	}
		if( autoClose ) object.close();
    }
    
	public final void clear() {
		Lockable lockable = null;
		synchronized( cache) {
			// Entries are removed before closing, and close failures are ignored so that every
			// entry gets closed.
			Object[] objects = cache.toArray();
			cache.clear();
			for( int i = 0; i < objects.length; i++ ) {
				if( objects[i] instanceof Lockable) {
					try {
						((Lockable)objects[i]).close();
					}catch( SQLException e ) {}
				}
				objects[i] = null;
			}
			objects = null;
		}
	}
	
	
	public void release(Lockable obj) throws SQLException  {
		String name = obj.getKey();
		try {
			obj.flush();
		}finally {
			// Under the object's monitor, an open object is unlocked and its name mapped back to
			// its attachment, or removed when it has none.
			synchronized( obj) {
				if(!obj.isClosed()) {
					obj.unlock();
					Object original = obj.getAttachment();
					if( original == null) {
						cache.remove( name);
					}else cache.put( name, original);
				}
			}
		}
	}
	
    public final Object load( String name, int mode, Object keeper, int timeout, OpenOptions options) throws SQLException {
        int wt = options.lockWaitTime;
        // The retry budget is at least 1000 ms, spent in 5 ms sleeps between rounds.
        if( wt < 1000 ) wt = 1000;
        do {
           	// Three cases. An open Lockable is acquired and returned if it is still cached.
           	// Another caller's placeholder means wait and retry. Otherwise this caller reserves
           	// the name and loads.
           	Object object = cache.putIfAbsent( name, placeholder);
           	if( object instanceof Lockable) {
           		Lockable lockable = (Lockable)object;
           		if(!lockable.isClosed()) {
           			try {
       					lockable.acquire( timeout );
       					if(!lockable.isClosed() && cache.get( name) == lockable) return lockable;
           			}catch(  SQLException e ) {
           				if( cache.get( name) == object) throw e;
           			}
           		}
           	}else if( object != placeholder ){
       			if( object != null) {
               		synchronized( cache) {
               			// The old entry is swapped for the placeholder only if it is unchanged.
               			// continue jumps to the while test and retries without sleeping.
               			if( cache.get( name) != object) continue;
               			cache.put( name, placeholder );
               		}
               	}
				try {
					// The previous entry goes to the loader. On a null result or a failure it is
					// put back, which undoes the reservation.
					Object loaded = loader.invoke( name, mode, keeper, timeout, options, object);
					if( loaded != null) {
						String newName = name;
						if( loaded instanceof NamedObject ) newName = ((NamedObject)loaded).getName();
	                	// This is a reference comparison. Unless getName returns this same String
	                	// object, the entry moves from name to newName.
	                	if( newName == name) {
		                    cache.put( newName, loaded);
	                	}else {
	                    	synchronized( cache) {
	                    		cache.remove( name);
	                    		cache.put( newName, loaded);
	                    	}
	                    }
	               		return loaded;
	               	}else cache.put( name, object );
	            }catch( SQLException e ) {
            		cache.put( name, object );
            		throw e;
            	}
           	}

        	if( wt > 0 ) {
                try {
                    Thread.sleep( 5 );
                    wt -= 5;
                }catch( InterruptedException e ) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        } while( wt > 0 );
        // Reached when the budget runs out without acquiring or loading anything.
        return null;
    }
}
