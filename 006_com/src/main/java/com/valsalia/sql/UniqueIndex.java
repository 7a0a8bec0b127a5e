/*
 * Keeps an in-memory map from encoded key bytes to a row number, maintained only while active.
 * checkDuplicate records a key on insert, and updateKey drops a key only while it still maps to
 * the given row. deactivate turns maintenance off and empties the map. findRow and
 * findMatchingRows answer lookups, and a result of Integer.MIN_VALUE from the map means the key is
 * absent.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectIntHashtable;
import com.valsalia.data.RowSource;

import java.sql.SQLException;

/**
 * <p>在内存中保存键到行号映射的索引。</p>
 */
class UniqueIndex extends BaseStream
{
	private int indexFlags;
	private Object keyOwner;
	private ObjectIntHashtable index;
	public int getFlags() {
		// 256 is ORed in while active and 128 otherwise.
		return indexFlags|(active?256:128);
	}
	/**
	 * 得到该索引的属主对象。
	 */
	protected Object getOwner(){
		return keyOwner;
	}
	public byte[] encodeKey(Object obj,int outputLen,String charset)throws SQLException{
		return toKeyBytes(this,obj,outputLen, charset);
	}
	protected synchronized void deactivate(){
		if (active){
			active=false;
			index.clear();
		}
	}
	protected synchronized void checkDuplicate(Object obj,int rowID,int outputLen,
			String charset) throws SQLException {
		if (active){
			// put returns Integer.MIN_VALUE when the key was new; otherwise the old row is
			// replaced, except when indexFlags is 4, where the old row is kept and an error
			// is raised. An inactive index records nothing.
			byte[] keyBuffer=encodeKey(obj,outputLen, charset);
			int old=index.put(keyBuffer,rowID);
			if(old!=Integer.MIN_VALUE){
				if (indexFlags == 4){
					index.put(keyBuffer,old);
					throw ErrorFactory.create(
							"Failed to insert duplicate key",
							143360);
				}
			}
		}
	}
	protected synchronized  void updateKey(Object key,int rowID,
			int outputLen,String charset)throws SQLException{
		if (active){
			byte[] keyBuffer=encodeKey(key,outputLen,charset);
			// The key is removed, and then restored if it pointed to another row. For example, if
			// the key maps to 7, updateKey with row 9 removes and restores 7, leaving the map
			// unchanged.
			int val=index.remove(keyBuffer);
			if(val!=rowID&&val!=Integer.MIN_VALUE)
				index.put(keyBuffer, val);
		}
	}
	protected UniqueIndex(int indexFlags,
			Object keyOwner){
		this.indexFlags=indexFlags;
		this.keyOwner=keyOwner;
		index=new ObjectIntHashtable(
				32);
	}
	protected synchronized IntList findMatchingRows
		(RowSource src,Object[] args,int outputLen)throws SQLException{
		IntList ret=new IntList(5);
		int r;
		int[] values;
		switch(src.operator){
			// Returns every mapped row except the one stored under args[0], or every row if
			// args[0] is absent.
			case 1035:
			{
				r=index.get(args[0]);
				values=index.values();
				if(r!=Integer.MIN_VALUE)
				{
					for(int i=0;i<values.length;i++)
					{
						if(values[i]!=r)
							ret.add(values[i]);
					}
					break;
				}
				for(int i=0;i<values.length;i++)
					ret.add(values[i]);
				break;
			}
			case 1036:
			case 1037:
			case 1082:
			case 1091:
			{
				r=index.get(args[0]);
				if(r!=Integer.MIN_VALUE)
					ret.add(r);
				break;
			}
			case 1081:
				// Looks up each argument and collects the rows found; operators not listed return
				// an empty list.
				for(int i=0;i<args.length;i++)
				{
					r=index.get(args[i]);
					if(r!=Integer.MIN_VALUE)
						ret.add(r);
				}
				break;
			default:
				break;
		}
		return ret;
	}
	protected int findRow(Object obj, int outputLen, 
		java.lang.String charset) throws SQLException {
		// An absent key yields 0 rather than Integer.MIN_VALUE.
		int r=index.get(encodeKey(obj,outputLen,charset));
		if(r==Integer.MIN_VALUE)
			return 0;
		else
			return r;
	}
}
