package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Values by key, kept in order of last use; trim drops the least recently used half.
 */
public class LruCache
{
	private final LinkedHashMap map=new LinkedHashMap(16,0.75f,true);

	public Object get(Object key)
	{
		return map.get(key);
	}

	public Object put(Object key,Object value)
	{
		return map.put(key,value);
	}

	public int size()
	{
		return map.size();
	}

	public void trim()
	{
		int drop=map.size()/2;
		for(Iterator i=map.keySet().iterator();drop>0&&i.hasNext();drop--)
		{
			i.next();
			i.remove();
		}
	}
}
