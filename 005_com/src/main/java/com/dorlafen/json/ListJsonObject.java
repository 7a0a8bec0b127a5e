/*
 * A JSON object that keeps its keyed entries, which are JsonObject instances, in an ordered
 * ValueList and finds them by scanning the list through JsonHelper. Each method that changes the
 * entries clears the cached text. Java serialization moves the list as one object, and so does the
 * binary form, where readRow writes it and fromBytes reads it back. The type code 31 is what
 * JsonCodec.create maps back to this class.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A JSON Object that keeps its entries in a list
 * 
 */
public class ListJsonObject
     extends JsonNode
     implements Serializable
 {
    /** The entries */
    private ValueList items;

    private static final long STATE_VERSION = 1L;

    /**
     * @return The items list
     */
    public Object getValue2()
    {
    	return items;
    }
     
     public Object getAt(long offset)
     {
         // A missing list gives SqlTypes.SENTINEL, the same marker HashJsonObject.getAt always
         // returns.
         return items == null?SqlTypes.SENTINEL:((ValueList)getValue2()).getOrDefault(offset);
     }
     
     
     /**
      * Adds an entry, or puts a keyed value
      */
     public void add(Object value)
     {
         // Ready-made entries are appended without checking for an existing key, unlike the put
         // path below, which updates a match.
         if(value instanceof JsonObject) 
         {
             items.add(value);
             setCachedText(null );
         }
         else
         if(value instanceof TextSource2 && value instanceof Indexable)
         {
         	try
			{
				// Keys match case-sensitively here. A failing put is ignored because add cannot
				// throw SQLException.
				put(((TextSource2)value).asText(), ((Indexable)value).getValue2(), false);
			} catch (SQLException e){}
         }
     }

     
    public void insert(int offset, Object o)
    {
        // The offset is ignored, and the entry goes wherever add places it.
        add(o);
    }

     /**
      * Removes the entry whose key matches the given object's text
      */
     public boolean remove(Object value)
     {
         if (value instanceof TextSource2)
         {
             setCachedText(null);
             // Matching is case-sensitive. A removed entry whose value is null also reports false.
             return getRaw(((TextSource2) value).asText(), false) != null;
         } 
         else
             return false;
     }
 
     /**
      * @param src The object to test
      * @return true if the objects match
      */
    public boolean equals(Object src)
    {
        // Another ListJsonObject is compared by its list. Any other object goes straight to
        // items.equals.
        if(src instanceof ListJsonObject)
            src = ((ListJsonObject)src).items;
        if(src == items)
            return true;
        else
        if(items != null)
            return items.equals(src);
        else
            return false;
    }
     
     public int size()
     {
         // A null list, which the list constructor accepts, counts as empty.
         return items == null?0:items.length();
     }
     
     public void clear()
     {
         items.clear();
         setCachedText(null );
     }
     
     public JsonObject getEntry(int index)
     {
         // The cast fails if the list handed to the constructor holds something other than a
         // JsonObject.
         return (JsonObject)items.get(index);
     }
     
     
   public Object replaceAt(int offset, Object o)
    {
        setCachedText(null );
        // Replaces by position without checking the new object's key.
        return items.replaceAt(offset, o);
    }

     /**
      * Removes the entry that matches the key and returns its value
      */
     public Object getRaw(String key, boolean ignoreCase)
     {
         if(items != null) 
         {
	         int size = items.length();
	         for(int i = 0; i < size; i++)
	         {
	             Object scan = items.get(i);
	             // The scan stops at the first match, so with repeated keys only the earliest
	             // entry is removed.
	             if(scan instanceof JsonObject && JsonHelper.matches((JsonObject)scan, key, ignoreCase))
	             {
	             	items.getOrNull(i);
	            	setCachedText(null );
	             	// Returns the entry's value rather than the entry, as HashJsonObject.getRaw
	             	// does.
	             	return ((JsonObject)scan).getValue2();
	             }
	         }
         }
		 return null;
     }

     public boolean containsKey(String key, boolean ignoreCase)
     {
        // An entry whose value is null reports false, because presence is judged by the looked-up
        // value.
        return lookup(key, ignoreCase) != null;
     }
     
     public Object[] values()
     {
         int size = size();
         Object[] results = new Object[size];
         // Returns the keys in list order, not the values, just as HashJsonObject.values returns
         // its table's keys.
         for(int i = 0; i < results.length; i++)
         {
             JsonObject object = getEntry(i);
             results[i] = object.asText();
         }
         return results;
     }
     
    public Object lookup(String key, boolean ignoreCase)
    {
        return JsonHelper.getMatchedValue(items, key, ignoreCase);
    }
    
    public JsonObject findEntry(String key)
    {
        return findEntry(key, true);
    }
    
    
    public JsonObject findEntry(String key, boolean ignoreCase)
    {
        return (JsonObject)JsonHelper.getMatchedNode(items, key, ignoreCase);
     }
    
    
     public String keyOf(Object value)
     {
         int size = size();
         for(int i = 0; i < size; i++)
         {
             JsonObject o = getEntry(i);
             // Identity is tested first, so a null value matches a null entry value. The first
             // matching entry's key is returned.
             if(value == o.getValue2() || value != null && value.equals(o.getValue2()))
                 return o.asText();
         }
         return null;
     }
     
     
     /**
      *  Puts the value into the object
      * 
      * @param key The key 
      * @param value The value
      * @param ignoreCase true if the key is not case sensitive
      * @throws SQLException 
      */
     public void put(String key, Object value, boolean ignoreCase) throws SQLException
     {
         JsonObject entry = findEntry(key, ignoreCase);
         // The instanceof test also rejects null, so a missing key is appended. Putting "a" twice
         // leaves one entry.
         if(entry instanceof JsonObject) 
         {
            entry.setValue(value);
         } 
         else
        {
            // createEntry makes a StringValue, or asks the schema for the entry when one is set.
            items.add(createEntry(key, value));
        }
        setCachedText(null);
    }
     
    public Object clone()
    {
    	ListJsonObject obj = (ListJsonObject)super.clone();
    	// Deep-copies the list that super.clone would otherwise share between both objects.
    	obj.items = (ValueList)ValueConverter.deepCopy(items);
    	return obj;
    }

	public Object getValue3()
	{
    	ListJsonObject obj = (ListJsonObject)super.clone();
    	obj.items = (ValueList)ValueConverter.deepCopyCopyable(items);
    	return obj;
	}

	/**
     * Constructs the Object
     */
    public ListJsonObject()
    {
        // Starts with an empty list so that add and put have a list to work on.
        this(new ObjectList());
    }

    /**
     * Constructs the object from a list
     */
    public ListJsonObject(ValueList items)
    {
        this.items = items;
        // Tags the list with code 31. A null list is kept, and size and getAt treat it as empty.
        if(items != null)
            items.setFormat(get2());
    }
    
    /**
     * Writes the items to the output stream 
     * @param out The output stream
     * @throws IOException on error
     */
     private void writeState(ObjectOutputStream out)
      throws IOException 
      {
           // Only the list is written. The transient schema from JsonNode is not written.
           out.writeObject(this.items);
     }
    
    /**
     * Reads the items from the input stream 
     * @param in The input stream
     * @throws IOException on error
     */
      private void readState(ObjectInputStream in)
          throws IOException, ClassNotFoundException 
      {
            this.items = (ValueList)in.readObject();
      }

    public byte get2()
    {
        return 31;
    }

    public void readRow(ByteBuilder builder, CustomTypeHandler handler) throws SQLException
    {
        // Writes the list into the builder; fromBytes reads it back.
        ValueCodec.writeValueWith(builder, items, handler);
    }

    public SqlRecordSource fromBytes(byte[] buf, int[] offset, CustomTypeHandler resolver) throws SQLException
    {
        // Replaces the whole list with the decoded one and returns this.
        items = (ValueList)ValueCodec.readBytesWith(buf, offset, resolver);
        return this;
    }

 }
