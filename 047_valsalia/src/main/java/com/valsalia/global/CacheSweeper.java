/*
 * Background sweeper that counts down timeouts for keys registered by Expirable owners and
 * releases each key once it expires. schedule adds or refreshes an entry under the inherited lock
 * and starts a minimum-priority thread when none is running. run then wakes every interval
 * milliseconds, decrements each pending entry, moves expired ones to a second list and calls
 * release on them. The thread ends itself once the pending list has stayed empty for longer than
 * maxIdle.
 */
package com.valsalia.global;

public class CacheSweeper extends ThreadBase
{
	public void schedule( Expirable owner, int keyId, int timeOut, boolean isDaemon )
	{
		CacheEntry entry = new CacheEntry( owner, keyId, timeOut );
		synchronized ( this.lock )
		{
			// An equal entry that is already pending has its countdown reset to the new timeOut
			// instead of being added twice.
			int n = this.pending.indexOf( entry );
			if ( n < 0 )
				this.pending.add( entry );
			else
				( (CacheEntry) this.pending.getElement( n ) ).remaining = timeOut;
			if ( isRunning() )
				return;
			// a sweeper thread is already being started: wait until it runs
			if ( running )
			{
				// running is set before start and cleared at the top of run, so a second caller
				// spins in 1 ms sleeps until the new thread reports running.
				while ( ! isRunning() )
				{
					try
					{
						Thread.sleep( 1 );
					}
					catch( InterruptedException e )
					{
						// nothing;
					}
				}
			}
			else
			{
				running = true;
				Thread nt = new Thread( this );
				nt.setPriority( Thread.MIN_PRIORITY );
				nt.setDaemon( isDaemon );
				nt.start();
			}
		}
	}

	@Override
	public void run()
	{
		running = false;
		this.worker = Thread.currentThread();
		int totalSleep = 0;
		while ( this.worker != null )
		{
			Thread currThread;
			synchronized ( this.lock )
			{
				currThread = this.worker;
			}
			try
			{
				if ( currThread != null )
					Thread.sleep( interval );
			}
			catch( InterruptedException e )
			{
				// Ignore;
			}
			try
			{
				int ixc;
				synchronized ( this.lock )
				{
					ixc = this.pending.size() - 1;
				}

				// Walks from the end so removing entry ixc does not shift entries still to be
				// visited.
				for( ; ixc >= 0; --ixc )
				{
					// An entry expires when its owner reports the key idle or locked, or when its
					// time is at most interval; with timeOut 40 and interval 15 it counts 40, 25,
					// 10 and expires on the third pass.
					CacheEntry entry = (CacheEntry) this.pending.getElement( ixc );
					// count down the entry's time, or move it to the expired list
					if ( ! entry.owner.isIdle( entry.key ) && ! entry.owner.isLocked( entry.key ) && entry.remaining > interval )
					{
						entry.remaining -= interval;
					}
					else
					{
						synchronized ( this.lock )
						{
							// The slot is rechecked under the lock because schedule may have added
							// entries meanwhile; otherwise the entry is removed wherever it now
							// sits.
							if ( this.pending.size() > ixc && this.pending.getElement( ixc ) == entry )
							{
								this.expired.add( this.pending.removeAt( ixc ) );
							}
							else if ( this.pending.removeObject( entry ) )
							{
								this.expired.add( entry );
							}
						}
					}
				}
				for( int i = this.expired.size() - 1; i >= 0; --i )
				{
					// release is called outside the lock.
					CacheEntry mdc = (CacheEntry) this.expired.removeAt( i );
					mdc.owner.release( mdc.key );
				}
				synchronized ( this.lock )
				{
					if ( this.pending.size() == 0 )
					{
						// totalSleep only grows while nothing is pending: with interval 15 and
						// maxIdle 7500, the 501st empty pass (7515 ms) terminates the thread.
						totalSleep += interval;
						if ( totalSleep > maxIdle )
						{
							terminate();
							return;
						}
					}
					else
					{
						totalSleep = 0;
					}
				}
			}
			catch( NullPointerException e )
			{
				// ignored, the lists may be changed concurrently
			}
			catch( IndexOutOfBoundsException e )
			{
				// ignored, the lists may be changed concurrently
			}
		}
	}

	private ObjectArrayList pending = new ObjectArrayList( 5 );
	private ObjectArrayList expired = new ObjectArrayList( 5 );
	private int interval = 15;

	private static int maxIdle = 7500;
	private boolean running = false;
}
