/*
 * Holds one row's data cached in memory: the QueryContext stored in handle, a ConditionMatcher, a
 * row key, column indexes, values, sizes and flags, plus a cached marker. The constructor stores
 * each argument as given, without copying. release passes the index to the parent, then drops
 * metadata, indexes, values and sizes while keeping key and flags.
 */
package com.valsalia.sql;

//标记行数据对象
class RowCache extends CommonBase
{
	//----行数据内容,缓存在内存中-----------------------------------------------------
	protected transient ConditionMatcher metadata=null;
	protected transient Object key=null;      //行标识符对象
	protected transient int[] indexes;
	protected transient Object[] values=null;   //原始行数据内容
	protected transient int[] sizes=null;
	protected transient int[] flags=null;      //行标志内容
	//----缓存设置--------------------------------------------------------------------
	protected boolean cached=false;      //是否已缓存

	//构造
    protected RowCache(QueryContext scroll,ConditionMatcher tablemeta,Object key,int[] indexes,Object[] values,int[] sizes,int[] flags,boolean cached)
    {
        this.handle = scroll;
    	this.metadata=tablemeta;
        this.key=key;
        this.indexes=indexes;
        this.values=values;
        this.sizes=sizes;
        this.flags=flags;
        this.cached=cached;
    }

    protected void release(int index)
    {
        super.release(index);
        metadata=null;
        this.indexes=null;
        values=null;
        sizes=null;
    }
    
}
