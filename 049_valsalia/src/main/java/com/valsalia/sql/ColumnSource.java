/*
 * Wraps a join matcher as a record set. Releasing lets the superclass release with the tag, then
 * drops the matcher.
 */
package com.valsalia.sql;

/*package*/class ColumnSource extends AbstractRecordSet {
	protected transient JoinMatcher source=null;
	protected ColumnSource(CacheListener listener,JoinMatcher buffer){
		this.listener=listener;
		source = buffer;	
	}
	
	protected void releaseWith(int cacheTag)
	{
		super.releaseWith(cacheTag);

		source=null;
	}
}
