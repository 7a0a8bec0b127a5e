package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A JSON Object that keeps its entries in a hash table
 *
 */
public class HashJsonObject
     extends JsonNode
     implements Serializable
 {
    /** the index */
    private ObjectHashMap table;

    private static final long STATE_VERSION = 1L;
    
    public Object getValue2()
    {
    	return table;
    }
     
     /**
      * Positional access is not supported
      */
     public Object getAt(long offset)
     {
         // Positional access always gives NO_VALUE, so code that walks by index, such as putAll,
         // finds no entries here.
         return SqlTypes.SENTINEL;
     }
     
     
     /**
      * Puts the value if it is a keyed value
      * 
      * @param value the JSON value
      */
     public void add(Object value)
     {
         // Only keyed values are stored; a value whose key already exists replaces the old value.
         // The cache is cleared even when nothing is stored.
         if(value instanceof TextSource2 && value instanceof Indexable) 
         	table.put(((TextSource2)value).asText(), ((Indexable)value).getValue2());
         setCachedText(null );
     }
     
     
    public void insert(int offset, Object value)
    {
        // The offset is ignored, because a table has no positions.
        add(value);
    }

	public Object replaceAt(int offset, Object value)
	{
        // Always throws, whatever the offset.
        throw new IndexOutOfBoundsException(new StringBuffer("Index: ")
            .append(offset).append(" for hashtable:(").toString());
	}

	/**
     * Removes the entry whose key matches the given object's text
     */
     public boolean remove(Object value)
     {
         if (value instanceof TextSource2)
         {
            setCachedText(null );
            return table.remove(((TextSource2)value).asText()) != null;
         } 
         else
             return false;
     }
 
     public int size()
     {
        return table.size();
     }
     
     public void clear()
     {
         table.clear();
         setCachedText(null );
     }
     

     public Object[] values()
     {
         // Returns the keys, not the values, which matches the JsonNode contract.
         return table.keys();
    }
     
     public boolean containsKey(String key, boolean ignoreCase)
     {
         // The ignoreCase flag is not passed on; the table's own setting decides.
         return table.containsKey(key);
     }
     
     public Object lookup(String key, boolean ignoreCase)
     {
         return table.getAndTouch(key, ignoreCase);
     }
     
    
    /**
     *  Sets the value into the object
     * 
     * @param key The key 
     * @param value The value
     * @param ignoreCase unused; the table decides the case sensitivity
     */
    public void put(String key, Object value, boolean ignoreCase) 
    {
        table.put(key, value);
        setCachedText(null);
    }
    
    
	public Object getObject(String key)
	{
		return table.get(key);
	}

	
	
	public String keyOf(Object value)
	{
		return (String)table.keyOf(value);
	}

	/**
     * Removes the object that corresponds to the string and returns its old value
     * 
     * @param key The key string 
     * @return The value object
     */
    public Object getRaw(String key, boolean ignoreCase)
    {
        setCachedText(null);
        // Removes the key and returns its old value. Here the ignoreCase flag is not used either.
        return table.remove(key);
    }
    
    public Object clone()
    {
    	// super.clone() would share the table with this object, so both copies assign their own
    	// table.
    	HashJsonObject obj =(HashJsonObject)super.clone();
    	obj.table = (ObjectHashMap)table.clone();
    	return obj;
    }

	public Object getValue3()
	{
    	HashJsonObject obj =(HashJsonObject)super.clone();
    	obj.table = (ObjectHashMap)table.getValue3();
		return obj;
	}

	/**
     * Constructs the Object
     */
    public HashJsonObject()
    {
        // 16 is the starting capacity, and true makes keys match without regard to case.
        this(new ObjectHashMap(16, true));
    }

    /**
     * Constructs the object from a hash table
     */
    public HashJsonObject(ObjectHashMap hashTable)
    {
        this.table = hashTable;
    }

    public HashJsonObject(ValueList items, boolean ignoreCAse)
    {
        // The capacity is twice the item count, so an empty list gives 0. Every item must be a
        // JsonObject, or the cast throws. A repeated key keeps the last value.
        table = new ObjectHashMap(items.length()*2, ignoreCAse);
        for(int i = 0; i < items.length(); i++) 
        {
            JsonObject object = (JsonObject)items.get(i);
            table.put(object.asText(), object.getValue2());
        }
    }

    /**
     * Writes the table to the output stream 
     * @param out The output stream
     * @throws IOException on error
     */
     private void writeState(ObjectOutputStream out)
      throws IOException 
      {
           out.writeObject(this.table);
     }
    
    /**
     * Reads the table from the input stream 
     * @param in The input stream
     * @throws IOException on error
     */
        private void readState(ObjectInputStream in)
          throws IOException, ClassNotFoundException 
      {
            this.table = (ObjectHashMap)in.readObject();
        }

    public byte get2()
    {
        // 32 is the code JsonCodec.create maps back to a map-based object.
        return 32;
    }

    public void readRow(ByteBuilder builder, CustomTypeHandler handler) throws SQLException
    {
        // Only the table is written. fromBytes expects an ObjectHashMap back.
        ValueCodec.writeValueWith(builder, table, handler);
    }

    public SqlRecordSource fromBytes(byte[] buf, int[] offset, CustomTypeHandler resolver) throws SQLException
    {
        table = (ObjectHashMap)ValueCodec.readBytesWith(buf, offset, resolver);
        return this;
    }
 }
