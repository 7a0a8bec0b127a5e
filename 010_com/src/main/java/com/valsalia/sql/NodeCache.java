package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.valsalia.global.IntObjectCache;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

/**
 * Caches index nodes keyed by position divided by getBlockSize(). With an entry size of 512,
 * pageId 1024 maps to key 2. The table exists only when the constructor flag is true; otherwise
 * every call is a no-op or a miss.
 */
public abstract class NodeCache extends ResolvedColumn {
	/**
	 * SIZE bytes of DATA at OFFSET against KEY, byte by byte unsigned, as the index stores its keys
	 * (a descending index turns the sign itself).
	 */
	protected int compareKeyAt(byte[] data, int offset, int size, byte[] key) {
		return ArrayUtil.compareKey(data, offset, size, key);
	}

	 public void putEntry(IndexNode node)
	 {
	    	if(table!=null)
	    		table.put((int)(node.pageId/getBlockSize()), node);
	 }
	 public void removeEntry(IndexNode node)
	 {
	    	if(table!=null)
	    		table.remove((int)(node.pageId/getBlockSize()));
	 }
	 public void removeAt(long pos)
	 {
	    	if(table!=null)
	    		table.remove((int)(pos/getBlockSize()));
	 }
	    
	 public void clearNodeCache()
	 {
	    	if(table!=null)
	    		table.clear();
	 }
	 public IndexNode lookupEntry(IndexNode parent,long offset) 
	 {
	    	if(table!=null)
	    	{
	    		IndexNode ret = (IndexNode)table.get((int)(offset/(long)getBlockSize()));
	    		if(ret!=null)
	    		{
	    			// A cached node whose parent is a different object for the same page is
	    			// re-linked to the caller's parent. A parent on a different page makes it a
	    			// miss.
	    			if(ret.parent!=parent)
	    			{
	    				if(ret.parent.pageId == parent.pageId)
	    				{
	    					ret.parent = parent;
	    				}
	    					
	    				else ret = null;
	    			}
	    		}
	    		return ret;
	    	}else return null;
	 }
	 public abstract int getBlockSize();
	 public abstract byte[] readBytes(Object o,int len,String dbf) throws SQLException;
	 private IntObjectCache table;
	 private static final int INITIAL_CAPACITY = 400;
	 public NodeCache(boolean good, StorageConfig config) {
	                super(config);
	                if(good)
	    				table = new IntObjectCache(553, INITIAL_CAPACITY);
	 }
	 /** flags[0]: an index filter sorts the row numbers it reads from an ascending index (IndexFilter.buildPacket); none set. */
	 public boolean[] flags = new boolean[1];
	 private short shift = 4;
	public short getShift() {
		return shift;
	}
	public void setShift(short shift) {
		this.shift = shift;
	}
	 
}
