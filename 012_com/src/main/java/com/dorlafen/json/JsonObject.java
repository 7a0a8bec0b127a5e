/*
 * Wraps an ObjectHashMap as a JSON object and maps the container's key operations straight onto
 * the map. Writes through clear and setEntry fire a change event after the map is updated. When
 * there is an owner, setEntry first checks the key against the owner's name table. Copies, Java
 * serialization and Buffer encoding all treat the map as one value.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Node;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * JSON object
 */
public class JsonObject extends JsonContainer implements Serializable {
    private ObjectHashMap map;
    private static final long SERIAL_VERSION = 1L;

    @Override
    public boolean equals(Object o){
        // Another JsonObject is unwrapped to its map, so equality is the maps' equality, and an
        // object also equals a bare ObjectHashMap with the same content.
        if(o instanceof JsonObject)
            o = ((JsonObject)o).map;
        if(o == map)
            return true;
        if(map != null)
            return map.equals(o);
        return false;
    }
    public ObjectHashMap getMap(){
        return map;
    }
    @Override
    public int size(){
        return map.getCount();
    }
    @Override
    public void clear(){
        map.clear();
        fireChanged(null);
    }
    @Override
    public Object[] keys(){
        return map.keys();
    }
    @Override
    public boolean containsKey(String key, boolean ignoreCase){
        // The ignoreCase argument is not passed on, so case handling comes from the map itself.
        return map.containsKey(key);
    }
    @Override
    public Object getRaw(String key, boolean ignoreCase){
        return getValue(key);
    }
    @Override
    public void setEntry(String key, Object value, boolean ignoreCase)
            throws SQLException {
        // When the owner has a name table, only names found in it may be stored; any other key
        // throws SQLException code 213249 and leaves the map unchanged.
        if((owner != null) && owner.hasNameTable() && owner.indexOf(key) < 0)
            throw SqlExceptions.create("JSONB doesn't "
                            + "accept " + key, 213249);
        else {
            map.put(key, value);
            fireChanged(null);
        }
    }
    @Override
    public Object getValue(String key){
        return map.get(key);
    }
    @Override
    public String keyOf(Object value){
        return (String)map.findKey(value);
    }
    @Override
    public Object lookupValue(String key, boolean ignoreCase){
        // Removes the entry and returns its former value, so a lookup through this method also
        // deletes the key.
        return map.remove(key);
    }
    @Override
    public Object clone(){
        JsonObject copy = (JsonObject)super.clone();
        copy.map = (ObjectHashMap)map.clone();
        return copy;
    }
    /**
     * @return Object (JsonObject)
     */
    @Override
    public Object getValue(){
        JsonObject copy = (JsonObject)super.clone();
        copy.map = (ObjectHashMap)map.getValue();
        return copy;
    }
    public JsonObject(){
        this(new ObjectHashMap(16, true));
    }
    public JsonObject(ObjectHashMap map){
        this.map = map;
    }
    public JsonObject(ObjectList nvs, boolean ignoreCase){
        // Sizes the map at twice the entry count, for example 8 for 4 pairs; every item must be a
        // JsonPair or the cast fails, and each stored value is the pair's value from getValue2.
        map = new ObjectHashMap(nvs.size() * 2, ignoreCase);
        for(int i = 0; i < nvs.size(); i++){
            JsonPair nv = (JsonPair)nvs.get(i);
            map.put(nv.getName(), nv.getValue2());
        }
    }
    private void writeMap(ObjectOutputStream os)
            throws IOException{
        os.writeObject(map);
    }
    private void readMap(ObjectInputStream is)
            throws IOException, ClassNotFoundException{
        map = (ObjectHashMap)is.readObject();
    }

    // Node

    @Override
    public byte typeCode(){
        return 32;
    }
    @Override
    public void writeTo(Buffer buf, Context context)
            throws SQLException
    {
        buf.writeObject(map, context);
    }
    @Override
    public Node readFrom(byte[] data, int[] offsetBox, Context context)
            throws SQLException
    {
        map = (ObjectHashMap)Buffer.readObject(data, offsetBox, context);
        return this;
    }
}
