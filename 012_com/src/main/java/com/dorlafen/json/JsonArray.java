/*
 * Holds a JSON array as an ObjectList and offers list-style editing, lookup and typed reads over
 * it. Each mutator edits the list and then calls fireChanged(null), so listeners see every change,
 * and put can fire several times because it pads through add. The typed getters all go through
 * getAt, so they accept negative indexes. They either throw a fetch error on a null element or
 * fall back to a default. Streams and Buffers carry the list as one value, and reading replaces
 * the items field.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Equality;
import com.dorlafen.global.Node;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Platform;
import com.dorlafen.global.JsonNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * JSON array
 */
public class JsonArray extends JsonNode implements Serializable, Iterable{
    private ObjectList items;
    private static final long SERIAL_VERSION = 1L;

    public JsonPair newPair(String name, Object value){
        return new JsonNamedEntry(name, value);
    }
    @SuppressWarnings("unchecked")
    public ObjectList getItems() {
        return items;
    }

    protected void setItems(ObjectList items) {
        this.items = items;
    }

    /**
     * Another JsonArray is unwrapped to its item list first, so an array also equals a bare
     * ObjectList with the same content, and two arrays whose items are both null pass the identity
     * check.
     */
    @Override
    public boolean equals(Object o){
        if(o instanceof JsonArray)
            o = ((JsonArray)o).getItems();
        if(o == getItems())
            return true;
        if(getItems() != null)
            return getItems().equals(o);
        return false;
    }
    public int size(){
        return getItems().size();
    }
    /** A negative index counts from the end of the array. */
    public Object getAt(int index){
        // For size 3, index -1 becomes 2 and -3 becomes 0; an index below -size stays negative
        // after the shift and goes to get as it is.
        if(index < 0)
            index += getItems().size();
        return getItems().get(index);
    }
    public void put(int index, Object value){
        // Pads with nulls until the index exists: put(5, x) on a 3-item array adds nulls at 3, 4
        // and 5 and then sets 5, and each add fires its own change event.
        while(size() <= index)
            add(null);
        getItems().set(index, value);
        fireChanged(null);
    }
    public void add(Object value){
        getItems().add(value);
        fireChanged(null);
    }
    public void insert(int index, Object value){
        getItems().insert(index, value);
        fireChanged(null);
    }
    @SuppressWarnings("unchecked")
    public Object remove(int index){
        // fetchAt both removes and returns the item, and the change event fires after the removal.
        Object r = getItems().fetchAt(index);
        fireChanged(null);
        return r;
    }
    public boolean removeObject(Object obj){
        // Only the first match is removed, found by the same rule as indexOf.
        int i = indexOf(obj);
        if(i >= 0)
            remove(i);
        return i >= 0;
    }
    public int indexOf(Object obj){
        for(int i = 0; i < getItems().size(); i++){
            Object item = getItems().get(i);
            // The identity test lets a null argument find the first null item; otherwise the
            // stored item's equals decides.
            if(item == obj || item != null && item.equals(obj))
                return i;
        }
        return -1;
    }
    public int indexOfKey(String key, boolean ignoreCase){
        for(int i = 0; i < getItems().size(); i++){
            Object item = getItems().get(i);
            // Only JsonPair items are compared and other items are skipped; key must be non-null
            // because its own equals methods are called.
            if(item instanceof JsonPair){
                JsonPair pair = (JsonPair)item;
                if(ignoreCase && key.equalsIgnoreCase(pair.getName())
                        || !ignoreCase && key.equals(pair.getName()))
                    return i;
            }
        }
        return -1;
    }
    /**
     * @return Object (JsonArray)
     */
    @Override
    public Object clone(){
        // Replaces the items reference taken over from super.clone with the result of
        // Equality.cloneValue; getValue follows the same steps but uses Equality.deepCopy.
        JsonArray copy = (JsonArray)super.clone();
        copy.setItems((ObjectList)Equality.cloneValue(getItems()));
        return copy;
    }

    /**
     * @return Object (JsonArray)
     */
    @Override
    public Object getValue(){
        JsonArray copy = (JsonArray)super.clone();
        copy.setItems((ObjectList)Equality.deepCopy(getItems()));
        return copy;
    }

    public JsonArray(ObjectList items){
        setItems(items);
    }
    public JsonArray(List items){
        setItems(new ObjectList(items));
    }
    @Override
    protected void appendTo(StringBuffer buffer)
            throws SQLException
    {
        JsonWriter.writeArray(buffer, getItems());
    }
    private void writeItems(ObjectOutputStream os)
            throws IOException{
        os.writeObject(getItems());
    }
    private void readItems(ObjectInputStream is)
            throws IOException, ClassNotFoundException{
        setItems((ObjectList)is.readObject());
    }

    // Node

    @Override
    public byte typeCode(){
        // Fixed type code that sets arrays apart from the 32 used by JsonObject and the 34 used by
        // JsonValue.
        return 33;
    }
    @Override
    public void writeTo(Buffer buf, Context context)
            throws SQLException
    {
        buf.writeObject(getItems(), context);
    }
    @Override
    public Node readFrom(byte[] data, int[] offsetBox, Context context)
            throws SQLException
    {
        setItems((ObjectList)Buffer.readObject(data, offsetBox, context));
        return this;
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }
    public int getInt(int index)
        throws SQLException
    {
        Object o = getAt(index);
        // A null element is rejected with a fetch error, while a non-null value that cannot
        // convert fails inside Equality.toInt with its own SQLException.
        if(o != null)
            return Equality.toInt(o, null);
        else
            throw Platform.newFetchError(o, "an int value");
    }
    public float getFloat(int index)
        throws SQLException
    {
        Object o = getAt(index);
        if(o != null)
            return Equality.toFloat(o, null);
        else
            throw Platform.newFetchError(o, "a float value");
    }
    public double getDouble(int index)
        throws SQLException
    {
        Object o = getAt(index);
        if(o != null)
            return Equality.toDouble(o, null, null);
        else
            throw Platform.newFetchError(o, "a double value");
    }
    public int getIntOrDefault(int index, int def){
        Object o = getAt(index);
        // Null elements and any SQLException from the conversion both give def; an out-of-range
        // index is not caught here.
        if(o != null)
            try {
                return Equality.toInt(o, null);
            }catch(SQLException e){
                return def;
            }
        else
            return def;
    }
    public double getDoubleOrDefault(int index, double def){
        Object o = getAt(index);
        if(o != null)
            try {
                return Equality.toDouble(o, null, null);
            }catch(SQLException e){
                return def;
            }
        else
            return def;
    }
    public JsonArray getArray(int index){
        Object o = getAt(index);
        // Gives null both for a non-array element and for a null element.
        if(o instanceof JsonArray)
            return (JsonArray)o;
        else
            return null;
    }
    public JsonPair getPair(int index){
        Object o = getAt(index);
        if(o instanceof JsonPair)
            return (JsonPair)o;
        else
            return null;
    }
    public String getStringOrNull(int index){
        Object o = getAt(index);
        // Only strings, numbers and booleans come back as text, the last two through toString, so
        // 2.5 gives "2.5" and true gives "true"; any other element gives null.
        if(o instanceof String)
            return (String)o;
        else if(o instanceof Number)
            return o.toString();
        if(o instanceof Boolean)
            return o.toString();
        return null;
    }

    public String getString(int index)
        throws SQLException
    {
        Object o = getAt(index);
        // Unlike getStringOrNull, any non-null element is passed to Equality.asString, and a null
        // element throws a fetch error.
        if(o != null)
            return Equality.asString(o, null);
        else
        throw Platform.newFetchError(o, "a string value");
    }
}
