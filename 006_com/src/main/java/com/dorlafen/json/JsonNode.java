/*
 * Defines the shared behaviour of JSON object nodes. Subclasses supply the storage and the
 * lookups, and this class builds entry creation and typed getters on top of getValue and putValue.
 * Entries are made through createEntry, so a node decoded by a SymbolTable, which sets owner,
 * takes its naming from that table and may reject unknown keys, while a node with no owner always
 * uses NamedValue. The find and ...Or getters return null or a default when a value is missing or
 * has the wrong type, while the get and require getters throw an SQLException instead.
 */
package com.dorlafen.json;

import com.dorlafen.global.Equality;
import com.dorlafen.global.JsonBase;
import com.dorlafen.global.TypeErrors;

import java.sql.SQLException;

public abstract class JsonNode extends JsonBase {
	/**
	 * Set by SymbolTable.readValue when the node is decoded, and null for nodes built directly.
	 */
	protected transient SymbolTable owner;
    /**
     * When an owner is set, its createValue throws if its names are strict and do not list the
     * key.
     */
    public JsonEntry createEntry(String key, Object obj) throws SQLException {
        if(owner==null) {
            return new NamedValue(key, obj);
        } else {
            return owner.createValue(key, obj);
        }
        
    }
    public abstract int size();
    public abstract boolean containsKey(String key, boolean ignoreCase);
    public abstract Object[] keys();
    public abstract Object getValue(String key, boolean ignoreCase);
    public abstract String keyOf(Object obj);

    /**
     * Always matches existing keys without regard to case.
     */
    public void put(String key, Object val) {
        putOrIgnore(key,val,true);
    }
    public void putOrIgnore(String key, Object val,boolean ignoreCase) {
        try {
            // Any SQLException from putValue, such as a key refused by a strict SymbolTable, is
            // dropped here, so the caller gets no sign of the failure.
            putValue(key,val,ignoreCase);
        } catch (SQLException e) {
        }
    }
    public abstract void putValue(String key, Object val,boolean ignoreCase) throws SQLException;
    
    public void putValueAlways(String key, Object val) throws SQLException {
        putValue(key,val,true);
    }
    public abstract Object lookupValue(String k,boolean ignoreCase);

    public Object getRaw(String key) {
        return getValue(key, true);
    }
    public Object getObjectValue(String key) {
        return lookupValue(key, true);
    }
    /**
     * The sizes must match first. Then each key of this node is looked up in both nodes, and two
     * values match when they are the same object or equal. A key missing from m reads as null
     * there, so it still matches a null value here.
     */
    public boolean contentEquals(JsonNode m,boolean ignoreCase){
    	if(size()==m.size()){
    		Object[] keys=keys();
    		for(int i=0;i<keys.length;i++){
    			Object v=getValue((String) keys[i], ignoreCase);
    			Object v1=m.getValue((String) keys[i], ignoreCase);
    			if(v==v1||v!=null&&v.equals(v1)){
    				continue;
    			} else {
    				return false;
    			}
    		}
    		return true;
    	}
    	return false;
    }
    protected final void writeJson(StringBuffer out) throws SQLException {
    	JsonWriter.writeValue(out, this);
    }
    public boolean containsKey(String key) {
        return containsKey(key, true);
    }
    public boolean getBoolean(String key){
        return getBooleanValue(key,false,true);
    }
    public boolean getBooleanOr(String key,boolean defaultValue){
        return getBooleanValue(key,defaultValue,true);
    }
    /**
     * A Boolean is returned as it is, and a String counts only if it reads "true" or "false" in
     * any case. "yes", a number or a missing key all give defaultValue.
     */
    public boolean getBooleanValue(String key,boolean defaultValue,boolean ignoreCase){
    	Object obj=getValue(key, ignoreCase);
    	if(obj instanceof Boolean){
    		return (Boolean)obj;
    	}
    	if(obj instanceof String){
    		if("true".equalsIgnoreCase((String) obj)) return true;
    		if("false".equalsIgnoreCase((String) obj)) return false;
    	}
    	return defaultValue;
    }
    public String findString(String key){
        return getStringValue(key,null,true);
    }
    public String getStringOr(String key,String defaultValue){
        return getStringValue(key,defaultValue,true);
    }
    /**
     * Numbers and booleans are turned into text, so 42 gives "42". Objects, arrays and missing
     * keys give defaultValue.
     */
    public String getStringValue(String key,String defaultValue,boolean ignoreCase){
    	Object obj=getValue(key, ignoreCase);
    	if(obj instanceof String){
    		return (String) obj;
    	}
    	if(obj instanceof Number){
    		return ((Number)obj).toString();
    	}
    	if(obj instanceof Boolean){
    		return ((Boolean)obj).toString();
    	}
    	return defaultValue;
    }
    public int getInt(String key) {
        return getIntValue(key,0,true);
    }
    public int getIntOr(String key,int defaultValue) {
        return getIntValue(key,defaultValue,true);
    }
    public int getIntValue(String key,int defaultValue,boolean ignoreCase) {
        Object obj=getValue(key, ignoreCase);
        // A String is converted by Equality.toInt. If that fails, the String is not a Number, so
        // the last line returns defaultValue. A Number is cut by intValue, so 3.9 gives 3.
        if(obj instanceof String) {
            try {
                return Equality.toInt(obj, null);
            } catch (SQLException e) {
            }
        }
        return (obj instanceof Number) ? ((Number)obj).intValue() : defaultValue;
    }
    public long getLong(String key) {
        return getLongValue(key,0l,true);
    }
    public long getLongOr(String key,long defaultValue) {
        return getLongValue(key,defaultValue,true);
    }
    /**
     * Follows the same rules as getIntValue, at long width.
     */
    public long getLongValue(String key,long defaultValue,boolean ignoreCase) {
        Object obj=getValue(key, ignoreCase);
        if(obj instanceof String) {
            try {
                return Equality.toLong(obj, null);
            } catch (SQLException e) {
            }
        }
        return (obj instanceof Number) ? ((Number)obj).longValue() : defaultValue;
    }
    public float getFloatOr(String key,float defaultValue) {
    	return getFloatValue(key,defaultValue,true);
    }
    /**
     * Unlike the int and long getters, this one does not parse a numeric String, which gives
     * defaultValue.
     */
    public float getFloatValue(String key,float defaultValue,boolean ignoreCase) {
        Object obj=getValue(key, ignoreCase);
        return (obj instanceof Number) ? ((Number)obj).floatValue() : defaultValue;
    }
    public double getDoubleOr(String key, double defaultValue) {
    	return getDoubleValue(key,defaultValue,true);
    }
    public double getDoubleValue(String key, double defaultValue,boolean ignoreCase) {
        Object obj=getValue(key, ignoreCase);
        return (obj instanceof Number) ? ((Number)obj).doubleValue() : defaultValue;
    }
    public JsonArray findArray(String key,boolean ignoreCase) {
        Object lst = getValue(key,ignoreCase);
        return (lst instanceof JsonArray)?(JsonArray) lst:null;
    }
    public JsonArray findArray(String key) {
        return findArray(key,true);
    }
    public JsonArray getArray(String key) throws SQLException{
        return requireArray(key,true);
    }
    /**
     * Throws, where findArray returns null, when the value is absent or is not a JsonArray.
     */
    public JsonArray requireArray(String key,boolean ignoreCase) throws SQLException {
        Object lst = getValue(key,ignoreCase);
        if(lst instanceof JsonArray) {
            return (JsonArray) lst;
        }
        throw TypeErrors.mismatch(lst,"a json array");
    }
    public JsonNode findObject(String key,boolean ignoreCase) {
        Object obj = getValue(key,ignoreCase);
        return (obj instanceof JsonNode)?(JsonNode)obj:null;
    }
    public JsonNode findObject(String key) {
        return findObject(key,true);
    }
    public JsonNode getObject(String key) throws SQLException{
        return requireObject(key,true);
    }
    /**
     * Throwing counterpart of findObject.
     */
    public JsonNode requireObject(String key,boolean ignoreCase) throws SQLException {
        Object obj = getValue(key,ignoreCase);
        if(obj instanceof JsonNode) {
            return (JsonNode) obj;
        }
        throw TypeErrors.mismatch(obj,"a json object");
    }
    
    public String getString(String key) throws SQLException {
        return requireString(key,true);
    }
    /**
     * Any non-null value is converted by Equality.toStringValue. This method throws itself only
     * for an absent key or a stored null.
     */
    public String requireString(String key,boolean ignoreCase) throws SQLException {
        Object obj = getValue(key,ignoreCase);
        if(obj!=null) {
            return Equality.toStringValue(obj, null);
        }
        throw TypeErrors.mismatch(obj,"a string value");
    }
    public boolean requireBoolean(String key) throws SQLException {
        return requireBooleanValue(key,true);
    }
    /**
     * Equality.toBoolean decides which non-null values convert and throws for the rest.
     */
    public boolean requireBooleanValue(String key,boolean ignoreCase) throws SQLException {
        Object obj = getValue(key,ignoreCase);
        if(obj!=null) {
            return Equality.toBoolean(obj, null);
        }
        throw TypeErrors.mismatch(obj,"a boolean value");
    }
    public int requireInt(String key) throws SQLException {
        return requireIntValue(key,true);
    }
    /**
     * Equality.toInt decides which non-null values convert, and a null value throws here.
     */
    public int requireIntValue(String key,boolean ignoreCase) throws SQLException {
        Object obj = getValue(key,ignoreCase);
        if(obj!=null) {
            return Equality.toInt(obj, null);
        }
        throw TypeErrors.mismatch(obj,"an int value");
    }
    public double requireDouble(String key) throws SQLException {
        return requireDoubleValue(key,true);
    }
    public double requireDoubleValue(String key,boolean ignoreCase) throws SQLException {
        Object obj = getValue(key,ignoreCase);
        if(obj!=null) {
            return Equality.toDouble(obj, null, null);
        }
        throw TypeErrors.mismatch(obj,"an int value");
    }
}
