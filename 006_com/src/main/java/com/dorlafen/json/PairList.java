/*
 * Provides a JSON object node that keeps its members as an ordered list of JsonEntry pairs, so
 * writing it out keeps member order. Every lookup scans the list from the front, and the first
 * matching key wins. putValue builds entries through createEntry, so a node decoded by a
 * SymbolTable takes its entry type from that table and may refuse a key. setPair and the append in
 * putValue both call notifyChanged after the list changes.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class PairList extends JsonNode implements Serializable{
	public boolean equals(Object obj) {
		if(obj instanceof PairList) {
			obj=((PairList) obj).pairs;
		}
		if(obj==pairs) {
			return true;
		}
		if(pairs!=null) {
			return pairs.equals(obj);
		} else {
			return false;
		}
	}
    public ObjectArrayList getPairs() {
		return pairs;
	}
    /**
     * A null list, as left by SymbolTable.readValue until readFrom runs, counts as empty.
     */
    public int size(){
    	return pairs==null?0:pairs.size();
    }
    public JsonEntry getPair(int i){
    	return (JsonEntry) pairs.get(i);
    }
    public void setPair(int i,JsonEntry ne){
    	pairs.set(i, ne);
    	notifyChanged(null);
    }
	/**
	 * Returns the first matching pair's value, leaving the pair in place. It returns null both when
	 * the key is absent and when the stored value is null.
	 */
	public Object lookupValue(String key,boolean ignoreCase) {
		int rst=indexOfKey(key,ignoreCase);
		if(rst>=0) {
			return ((JsonEntry)pairs.get(rst)).getValue();
		}
		return null;
	}
	public boolean containsKey(String key,boolean ignoreCase){
		return indexOfKey(key,ignoreCase)>=0;
	}
	/**
	 * With ignoreCase set, "Name" finds a pair keyed "name", and without it only an exact match
	 * does. Returns -1 when no pair matches.
	 */
	public int indexOfKey(String key,boolean ignoreCase){
		int len=size();
		for(int j=0;j<len;j++) {
			JsonEntry e=getPair(j);
			if(ignoreCase&&key.equalsIgnoreCase(e.getKey())
					||!ignoreCase&&key.equals(e.getKey())) {
				return j;
			}
		}
		return -1;
	}
	public Object[] keys(){
		Object[] rst=new Object[size()];
		for(int i=0;i<rst.length;i++){
			rst[i]=getPair(i).getKey();
		}
		return rst;
	}
    /**
     * Gives the same result as lookupValue, and also returns null for a null pair in the list.
     */
    public Object getValue(String key,boolean ignoreCase) {
    	Object rst=null;
    	int idx=indexOfKey(key,ignoreCase);
		if(idx>=0) {
			JsonEntry e=getPair(idx);
			if(e!=null) {
				rst=e.getValue();
			}
		}
		return rst;
    }
    /**
     * Returns the key of the first pair whose value is the same object as obj or equal to it. A
     * null obj matches a null value.
     */
    public String keyOf(Object obj){
    	int len=size();
		for(int j=0;j<len;j++) {
			JsonEntry e=getPair(j);
			if(obj==e.getValue()||obj!=null&&obj.equals(e.getValue())) {
				return e.getKey();
			}
		}
		return null;
    }
    /**
     * An existing key is replaced in place so it keeps its position, and a new key is appended.
     * createEntry runs before either change, so a refused key leaves the list as it was.
     */
    public void putValue(String key,Object val,boolean ignoreCase) throws SQLException {
    	int index=indexOfKey(key,ignoreCase);
    	if(index>=0) {
    		setPair(index, createEntry(key,val));
    	} else {
    		pairs.add(createEntry(key,val));
    		notifyChanged(null);
    	}
    }
    public Object clone() {
        PairList obj=(PairList) super.clone();
        obj.pairs=(ObjectArrayList) Equality.cloneValue(pairs);
        return obj;
    }
    public Object deepCopy() {
        PairList obj=(PairList) super.clone();
        obj.pairs=(ObjectArrayList) Equality.deepCopy(pairs);
        return obj;
    }
    public PairList() {
    	this(new ObjectArrayList());
    }
	public PairList(ObjectArrayList pairs) {
        this.pairs=pairs;
    }
    ObjectArrayList pairs;
    private void writePairs(ObjectOutputStream out) throws IOException {
        out.writeObject(pairs);
    }
    private void readPairs(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pairs = (ObjectArrayList) in.readObject();
    }
    public byte getTypeCode() {
    	return 31;
    }
    public void writeTo(ByteBuffer buf,ObjectCodec table) throws SQLException{
        buf.writeObject(pairs,table);
    }
    public BinaryValue readFrom(byte[] b,int[] iref,ObjectCodec table) throws SQLException{
    	this.pairs=(ObjectArrayList) ByteBuffer.readObject(b, iref,table);
    	return this;
    }
    private static final long SERIAL_VERSION = 1L;
}
