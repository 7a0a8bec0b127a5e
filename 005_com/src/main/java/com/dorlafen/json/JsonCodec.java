package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueList;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Utility JSON functions
 */
public class JsonCodec
{
    /**
     * Factory method that creates an JSON object from its components
     * @param type The byte describing the type
     * @param value The value of the object
     * @return The constructed object, or null for an unknown type
     */
    public static JsonValue create(byte type, Object value)
    {
    	// The codes match getTypeCode: 31 is ListJsonObject and 32 is a map object. Any other
    	// code, including 35 and 36 for entries, gives null.
    	switch (type)
        {
            case 31:
                return new ListJsonObject((ValueList)value);
            case 32:
                return new HashJsonObject((ObjectHashMap)value);
            case 33:
                return new JsonArray((ValueList)value);
            case 34:
                return new JsonScalar(value);
            default:
                return null;
        }
		
    }
    
    /**
     * Deserialise the JSON from a byte array using a custom type resolver
     * @param buf The buffer
     * @param resolver The resolver
     * @return the JSON value
     * @throws SQLException
     */
    public static JsonValue fromBytes(byte[] buf, CustomTypeHandler resolver) throws SQLException
    {
        JsonValue jsonValue = null;
        // A fresh cursor is used, so decoding always starts at the first byte of buf.
        Object value = ValueCodec.readBytesWith(buf, ValueCodec.newCursor(), resolver);
        // A null decoded value gives null. A value that is not JSON is wrapped as a scalar.
        if(value instanceof JsonValue)
            jsonValue = (JsonValue)value;
        else 
        if(value != null)
            jsonValue = new JsonScalar(value);
        return jsonValue;
    }
    
    /**
     * Get a JSON value as a byte array using a custom type resolver
     * @param jsonValue
     * @param resolver
     * @return The byte array
     * @throws SQLException
     */
    public static byte[] toBytes(JsonValue jsonValue, CustomTypeHandler resolver) throws SQLException
    {
        ByteBuilder builder = new ByteBuilder();
        ValueCodec.writeValueWith(builder, jsonValue, resolver);
        return builder.toByteArray();
    }
    
    /**
     * Lower-cases a column name and replaces its spaces by underscores
     * @param valueColumn
     * @return The JSON key
     */
    public static String toSnakeCase(String valueColumn)
    {
        // For example, "Order Date" becomes "order_date".
        return StringUtil.replace(valueColumn.toLowerCase(), " ", "_");
    }
    
    /**
     * Replaces the underscores of a JSON key by spaces
     * @param valueColumn
     * @return The column name
     */
    public static String fromSnakeCase(String valueColumn)
    {
        // Case is not restored, so "order_date" becomes "order date", not "Order Date".
        return StringUtil.replace(valueColumn, "_", " ");
    }
    
    /**
     * Reads a result set to a list of JSON entries
     * @param result
     * @return The list of JSON entries
     * @throws SQLException
     */
    public static JsonArray readResultSet(ResultSet result) throws SQLException
    {
        JsonArray array = new JsonArray();
        ResultSetMetaData metaData = result.getMetaData();
        int columns = metaData.getColumnCount();
        // The array is one longer because JDBC columns start at 1, so slot 0 stays unused.
        String[] labels = new String[columns+1];
        for(int i = 1; i <= columns; i++)
            labels[i] = toSnakeCase(metaData.getColumnLabel(i));
        while(result.next()) 
        {
            ListJsonObject item = new ListJsonObject();
            for(int i = 1; i <= columns; i++)
            {
                Object value = result.getObject(i);
                // A null column is left out, so the key is absent rather than mapped to null.
                if (value != null)
                	item.putValue(labels[i], new JsonScalar(value));
            }
            array.add(item);
        }
        return array;
    }
}
