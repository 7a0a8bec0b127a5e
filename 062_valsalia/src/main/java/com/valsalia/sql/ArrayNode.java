/*
 * Holds a node's cached row filter, key, value and bound parameter arrays with their types and
 * scales, all set once through the constructor. releaseFrom lets the superclass release first and
 * then drops most of these references.
 */
package com.valsalia.sql;

class  ArrayNode extends SqlNode 
{
    protected transient RowFilter cachedRow = null;
    protected transient Object   cachedKey = null;
    protected transient Object  cachedValue;
    protected transient Object[] cachedParams = null;
    protected transient int[] cachedTypes = null;
    protected transient int[] cachedScales = null;
    protected boolean bound = false;

    protected ArrayNode(ResourceHolder inst, RowFilter row,Object key,Object value, Object[] params, int[] types,
                             int[] scales, boolean bound){
        info = inst;
        cachedRow = row;
        cachedKey = key;
        cachedValue = value;
        cachedParams = params;
        cachedTypes = types;
        cachedScales = scales;
        this.bound = bound;
    }

    //释放对当前数据的引用
    protected void releaseFrom(int maxLen){
        super.releaseFrom(maxLen);
        // cachedKey, cachedScales and the bound flag are kept by this release.
        cachedRow = null;
        cachedValue = null;
        cachedParams = null;
        cachedTypes = null;
    }
}
