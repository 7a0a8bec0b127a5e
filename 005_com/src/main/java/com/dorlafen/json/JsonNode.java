package com.dorlafen.json;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueWriter;

import java.sql.SQLException;

/**
 * A JSON Node that has the components common to list and hash JSON objects
 */
public abstract class JsonNode
     extends JsonValue
 {
    /** The owner schema */
    private transient Schema schema;

    /**
     * Schema accessor
     * 
     * @return The owner schema providing the symbol mapping
     */
    public Schema getSchema()
    {
    	return this.schema;
    }
    
    
    /**
     * Schema mutator
     * 
     * @param schema The Schema
     */
    public void setSchema(Schema schema)
    {
    	this.schema = schema;
    }
    
    
    /**
     * Creates an entry, through the schema when there is one
     * 
     * @param key The value key
     * @param valueObject The valueObject
     * @return The entry
     * @throws SQLException 
     */
    public JsonObject createEntry(String key, Object valueObject) throws SQLException
    {
        // Without a schema the key stays a String. With one, the schema decides the entry type.
        return getSchema() == null ? (JsonObject) new StringValue(key, valueObject) :
                                     getSchema().createValue(key, valueObject);
    }
    
    public boolean matches(Object right, boolean ignoreCase)
    {
         // Compares the backing list or table, not the node itself.
         return JsonHelper.jsonEquals(getValue2(), right, ignoreCase);

    }

    /**
     * @param key The key
     * @param ignoreCase true if the key is not case sensitive
     * @return true if the key exists
     */
    abstract public boolean containsKey(String key, boolean ignoreCase);

    /**
     * @param key The key 
     * @param ignoreCase true if the key is not case sensitive
     * @return The entry value
     */
    abstract public Object lookup(String key, boolean ignoreCase);
    
    /**
     * @return An array of the keys
     */
    abstract public Object[] values();
    
    abstract public String keyOf(Object value);
    
    
    /**
     * Removes all the entries from this JSON object
     */
    abstract public void clear();
    
     /**
     * Puts the value into the object and ignores any errors
     * 
     * @param key The key 
     * @param value The value
     */
    public void putQuietly(String key, Object value)
    {
        putQuietly(key, value, true);
    }
 
    /**
     * Puts the object into the map and ignores any errors; it's a convenience method
     * 
     * @param key The key
     * @param value The new value
     * @param ignoreCase true if the key is not case sensitive
     */
    public void putQuietly(String key, Object value, boolean ignoreCase)
    {
        try
        {
            // Any SQLException is dropped, so the caller cannot tell whether the put took effect.
            put(key, value, ignoreCase);
        } catch (SQLException e){}
    }
    
    /**
     * Puts the value into the object
     * 
     * @param key The key 
     * @param value The value
     * @throws SQLException 
     */
    public abstract void put(String key, Object value, boolean ignoreCase) throws SQLException;


    /**
     * Puts the value under the key; a string entry is first wrapped in a list object
     * @param key The key
     * @param value The value
     */
    public final void putValue(String key, Object value) throws SQLException
    {
        // A StringValue (code 35) is stored as a one-entry ListJsonObject, so the key maps to an
        // object rather than to the bare entry.
        if(value instanceof Indexable && ((Indexable)value).get2() == 35)
        {
           ListJsonObject object = new ListJsonObject();
           object.add(value);
           value = object;
        }
        // The key is always matched without regard to case.
        put(key, value, true);
    }
 
    


    /**
     * Removes the object that corresponds to the string and returns its old value
     * 
     * @param key The key string 
     * @return The value object
     */
    public Object getRaw(String key)
    {
        return getRaw(key, true);
    }
    
   /**
     * Removes the object that corresponds to the string and returns its old value
     * 
     * @param key The key string 
     * @param ignoreCase true if the key is not case sensitive
     * @return The value object
     */
    abstract public Object getRaw(String key, boolean ignoreCase);

    
    /**
     * @param key The key
     * @return The value for the key
     */
    public Object getObject(String key)
    {
        return lookup(key, true);
    }
    
    /**
     * Writes this object through the handler and builder, then flushes the builder
	 * @param out
	 * @param builder
	 * @param rowname
	 * @throws SQLException
	 */
	public final void invoke(SqlErrorHandler out, CharBuilder builder,
			String rowname) throws SQLException
	{
		// The value is written to the builder first and flushed second; reversing them would flush
		// nothing.
		ValueWriter.writeValue(get2(), out, builder, this, rowname);
		CharBuilder.flushTo(out, builder, rowname);
	}

	/**
     * @param path Path to the JSON element
     * @return true if the value exists
     */
    public boolean hasKey(String path)
    {
        // The path is passed unchanged as a single key and matched without regard to case.
        return containsKey(path, true);
    }

    public String getText(String key)
    {
        return getText(key, null, true);
    }

    public String getText(String key, String defaultValue)
    {
        return getText(key, defaultValue, true);
    }
    
    public String getText(String key, String defaultValue, boolean ignoreCase)
    {
        Object value = lookup(key, ignoreCase);
        // Numbers and booleans are converted. Nested objects, arrays, other types and missing keys
        // give defaultValue; the one-argument form gives null.
        if((value instanceof String ||  value instanceof StringBuffer))
            return value.toString();
        else
        if(value instanceof Number)
            return ((Number)value).toString();
        else
        if(value instanceof Boolean)
            return ((Boolean)value).toString();
        else
            return defaultValue;
    }

    public int getInt(String key)
    {
        return getInt(key, 0, true);
    }

    public int getInt(String key, int defaultValue)
    {
        return getInt(key,  defaultValue, true);
    }
   
    
    /**
     * Strings are converted; other non-numbers give the default value
     */
    public int getInt(String key, int defaultValue, boolean ignoreCase)
    {
        Object value = lookup(key, ignoreCase);
        if (value instanceof String)
		{
			try
			{
				// A string that fails to convert falls through to the Number test, which fails for
				// a String, so defaultValue is returned.
				return ValueConverter.toInt(value, null);
			} catch (SQLException e){}
		}
		// Narrowing applies: 3.9 gives 3, and a Long of 4294967297 gives 1.
		return value instanceof Number ? ((Number) value).intValue()
				: defaultValue;
    }
 

    public long getLong(String key)
    {
        return getLong(key, 0, true);
    }

    public long getLong(String key, long defaultValue)
    {
        return getLong(key, defaultValue, true);
    }
   
    
    /**
     * Strings are converted; other non-numbers give the default value
     */
    public long getLong(String key, long defaultValue, boolean ignoreCase)
    {
        Object value = lookup(key, ignoreCase);
        if (value instanceof String)
		{
			try
			{
				return ValueConverter.toLong(value, null);
			} catch (SQLException e){}
		}
		// Non-integral numbers are truncated, so 7.8 gives 7.
		return value instanceof Number ? ((Number) value).longValue()
				: defaultValue;
    }
   
    public float getFloat(String key,  float defaultValue)
    {
        return getFloat(key,  defaultValue, true);
    }
   
    
    public float getFloat(String key,  float defaultValue, boolean ignoreCase)
    {
    	
        Object value = lookup(key, ignoreCase);
        // Unlike getInt and getLong, a numeric string is not converted and gives defaultValue.
        return value instanceof Number ? ((Number)value).floatValue() : defaultValue;
    }

    public boolean getBoolean(String key)
    {
        return getBoolean(key, false, true);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return getBoolean(key, defaultValue, true);
    }
    
    
    /**
     * Accepts booleans and the strings "true" and "false" in any case
     */
    public boolean getBoolean(String key, boolean defaultValue, boolean ignoreCase)
    {
        Object value = lookup(key, ignoreCase);
        if(value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        if(value instanceof String || value instanceof StringBuffer) 
        {
            String str = value.toString();
            // "TRUE" gives true, while "yes" or "1" gives defaultValue.
            if("true".equalsIgnoreCase(str))
                return true;
            else
            if("false".equalsIgnoreCase(str))
                return false;
        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue)
    {
        return getDouble(key, defaultValue, true);
    }
    
    
    public double getDouble(String key, double defaultValue, boolean ignoreCase)
    {
        Object value = lookup(key, ignoreCase);
        return value instanceof Number ? ((Number)value).doubleValue() : defaultValue;
    }


    public JsonArray getArray(String key, boolean ignoreCAse)
    {
        Object value = lookup(key, ignoreCAse);
        // Any other value, including a JsonNode or a missing key, gives null.
        return value instanceof JsonArray ? (JsonArray)value : null;
    }
    
    public JsonArray getArray(String key)
    {
        return getArray(key, true);
    }

    /**
     * Finds an array value that matches the String key
     * @param key
     * @return The array
     * @throws SQLException if the value is not an array
     */
    public JsonArray requireArray(String key) throws SQLException
    {
        return requireArray(key, true);
    }
   
    
    public JsonArray requireArray(String key, boolean ignoreCAse) throws SQLException
    {
        Object value = lookup(key, ignoreCAse);
        if(value instanceof JsonArray)
            return (JsonArray)value;
        // A missing key also throws, with null as the value it reports.
        throw PlatformInfo.buildFailure(value, "a json array");
    }


    public JsonNode findJsonObject(String key, boolean ignoreCAse)
    {
      Object value = lookup(key, ignoreCAse);
         // Arrays and scalars give null. Only a JsonNode is returned.
         return value instanceof JsonNode ? (JsonNode)value : null;
    }


     public JsonNode findJsonObject(String key)
     {
         return findJsonObject(key, true);
     }

    public JsonNode getJsonObject(String key) throws SQLException
    {
        return getJsonObject(key, true);
    }

     
    /**
     * @param key
     * @param ignoreCAse true if the key is not case sensitive
     * @return The JSON object
     * @throws SQLException if the value is not a JSON object
     */
    public JsonNode getJsonObject(String key, boolean ignoreCAse) throws SQLException
    {
        Object value = lookup(key, ignoreCAse);
        if(value instanceof JsonNode) 
            return (JsonNode)value;
        throw PlatformInfo.buildFailure(value, "a json object");
    }

 
    public String requireString(String key) throws SQLException
    {
        return requireString(key, true);
    }

    public String requireString(String key, boolean ignoreCAse) throws SQLException
    {
         Object value = lookup(key, ignoreCAse);
        // Any non-null value is converted. Only a missing or null value throws here; conversion
        // may throw too.
        if(value != null)
            return ValueConverter.toString2(value, null);
       throw PlatformInfo.buildFailure(value, "a string value");
    }

    public boolean requireBoolean(String key) throws SQLException
    {
        return requireBoolean(key, true);
    }

    public boolean requireBoolean(String key, boolean ignoreCAse) throws SQLException
    {
         Object value = lookup(key, ignoreCAse);
        // Conversion is left to ValueConverter. Only a missing or null value throws here.
        if(value != null)
            return ValueConverter.toBoolean(value, null);
       throw PlatformInfo.buildFailure(value, "a boolean value");
    }

    public int requireInt(String key) throws SQLException
    {
        return requireInt(key, true);
    }

    public int requireInt(String key, boolean ignoreCAse) throws SQLException
    {
         Object value = lookup(key, ignoreCAse);
        if(value != null)
            return ValueConverter.toInt(value, null);
       throw PlatformInfo.buildFailure(value, "an int value");
    }

    public double requireDouble(String key) throws SQLException
    {
        return requireDouble(key, true);
    }

    public double requireDouble(String key, boolean ignoreCAse) throws SQLException
    {
         Object value = lookup(key, ignoreCAse);
        if(value != null)
            return ValueConverter.toDoubleWithFallbacks(value, null, null);
       throw PlatformInfo.buildFailure(value, "an int value");
    }
    

    public float requireFloat(String key) throws SQLException
    {
        return requireFloat(key, true);
    }


    public float requireFloat(String key, boolean ignoreCAse) throws SQLException
    {
         Object value = lookup(key, ignoreCAse);
        if(value != null)
             return ValueConverter.toFloat(value, null);
         throw PlatformInfo.buildFailure(value, "an int value");
    }

    /**
    * Adds the key value pairs of another node to this object
    */
    public void putAll(JsonNode node) throws SQLException
    {
        // Only positions whose value is a JsonObject entry are copied. Each goes through putValue,
        // so keys match without regard to case and StringValue values are wrapped.
        for(int i = 0; i < node.size(); i++) 
        {
            Object value = node.getAt(i);
            if(value instanceof JsonObject) 
            {
                JsonObject entry = (JsonObject)value;
                putValue(entry.asText(), entry.getValue2());
            }
        }
    }
 }
