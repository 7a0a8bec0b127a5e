/*
 * Provides a JSON object node stored in an ObjectHashtable keyed by member name. Reads and writes
 * go straight to the table, and each putValue calls notifyChanged. The binary form is just the
 * table written through the codec, and readFrom replaces the table with the decoded one.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectHashtable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ObjectMap extends JsonNode implements Serializable{
	/**
	 * Another ObjectMap is compared by its table, and a bare table can be passed in directly. Two
	 * maps whose tables are both null count as equal through the identity check.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof ObjectMap) {
			obj=((ObjectMap)obj).map;
		}
		if(obj==map) {
			return true;
		}
		if(map!=null) {
			return map.equals(obj);
		} else {
			return false;
		}
	}
    public ObjectHashtable getMap() {
		return map;
	}
    public int size() {
		return map.size();
	}
	public Object[] keys() {
		return map.keys();
	}
	/**
	 * This method, getValue and lookupValue do not use their ignoreCase argument. Case handling is
	 * left to the table.
	 */
	public boolean containsKey(String key,boolean ignoreCase){
		return map.containsKey(key);
	}
    public Object getValue(String key,boolean ignoreCase) {
        return getRaw(key);
    }
    public void putValue(String key,Object val,boolean ignoreCase) {
    	map.put(key, val);
    	notifyChanged(null);
    }
	public Object getRaw(String key){
    	return map.get(key);
    }
    public String keyOf(Object obj){
    	return (String) map.getKey(obj);
    }
    /**
     * Returns the entry's value, leaving the entry in place.
     */
    public Object lookupValue(String k,boolean ignoreCase) {
        return map.get(k);
    }
    /**
     * clone copies the table with its clone() and deepCopy with its copy(), and both start from
     * super.clone().
     */
    public Object clone() {
        ObjectMap obj=(ObjectMap) super.clone();
        obj.map=(ObjectHashtable) map.clone();
        return obj;
    }
    public Object deepCopy() {
        ObjectMap obj=(ObjectMap) super.clone();
        obj.map=(ObjectHashtable) map.copy();
        return obj;
    }
    public ObjectMap() {
        this(new ObjectHashtable(16,true));
    }
    public ObjectMap(ObjectHashtable m) {
        this.map=m;
    }
    /**
     * Every element of lst must be a JsonEntry. Each key and value is put in list order, and
     * ignoreCase goes to the table's constructor.
     */
    public ObjectMap(ObjectArrayList lst,boolean ignoreCase) {
        map=new ObjectHashtable(2*lst.size(),ignoreCase);
        for(int i=0;i<lst.size();i++){
            JsonEntry ne=(JsonEntry) lst.get(i);
            map.put(ne.getKey(), ne.getValue());
        }
    }
    private ObjectHashtable map;
    private void writeMap(ObjectOutputStream out) throws IOException {
        out.writeObject(map);
    }
    private void readMap(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.map=(ObjectHashtable) in.readObject();
    }
    public byte getTypeCode() {
    	return 32;
    }
    public void writeTo(ByteBuffer buf,ObjectCodec table) throws SQLException{
        buf.writeObject(map, table);
    }
    public BinaryValue readFrom(byte[] b,int[] iref,ObjectCodec table) throws SQLException{
    	this.map=(ObjectHashtable) ByteBuffer.readObject(b, iref,table);
    	return this;
    }
    private static final long SERIAL_VERSION = 1L;
}
