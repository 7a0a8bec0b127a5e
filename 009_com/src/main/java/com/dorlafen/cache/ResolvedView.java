/*
 * SevenZSource over the same file and options whose status is 1 when cached and otherwise the
 * lookup's count for the file; clones share the lookup.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public class ResolvedView extends SevenZSource implements com.dorlafen.global.Copyable
{
	ResolvedLookup lookup;
	
	public ResolvedView(SevenZSource base,ResolvedLookup lookup)
	{	
		super(base.file,base.getOptions());
		this.lookup = lookup;
	}
	@Override
	public int getStatus() throws SQLException
	{
		if(isCached()) return 1;
		return lookup.count(file); 
	}
	@Override
	public Object clone()
	{
		return new ResolvedView(this,lookup);
	}
}
