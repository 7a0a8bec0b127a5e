/*
 * Releases its listener at most once, via releaseWith or finalize with reason -1, then clears it.
 */
package com.valsalia.sql;

abstract class ResourceHolder 
{
	protected transient CacheListener listener = null;

	protected void finalize()
	{
		releaseWith( -1 );
	}

	protected void releaseWith( int reason )
	{
		if( listener != null )
		{
			listener.release( reason );
			listener = null;
		}
	}
}
