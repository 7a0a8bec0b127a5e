package com.dorlafen.json;

import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.CharArrayBuffer;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.JsonWriter;
import com.dorlafen.global.ObjectWriter;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;

/**
 * A base class for json objects.
 */
public abstract class JsonObject2 extends JsonNode {

    private transient JsonParent owner;

    public JsonParent getOwner()
    {
        return owner;
    }

    public void setOwner(JsonParent owner)
    {
        this.owner = owner;
    }

    /**
     * Without an owner, a plain StringKey is built; with one, the owner decides how the key/value
     * pair is represented.
     */
    public JsonValue valueFor(String key, Object value) throws SQLException {
        if(getOwner()==null){
            return new StringKey(key, value);
        }
        return getOwner().valueFor(key, value);
    }

    /**
     * Compares this node's own value with the argument through JsonQuery.deepEquals, handing it
     * defaultValue as well.
     */
    @Override
    public boolean asBoolean(Object value, boolean defaultValue)
    {
        return JsonQuery.deepEquals(getValue(), value, defaultValue);
    }

    /**
     * Checks if a key is included or not.
     * @param key the key name.
     * @param requiresContainsKey true to check if the json object contains the key or not.
     * @return true if the key is found.
     */
    public abstract boolean hasKeyFlag(String key, boolean requiresContainsKey);

    /**
     * key2 is consulted only when key1 is absent, so having both keys still gives true.
     */
    public boolean hasEitherKey(String key1, String key2){
        boolean has = hasKey(key1);
        if(!has){
            has = hasKey(key2);
        }
        return has;
    }

    /**
     * Gets an object from the map or an array list.
     * @param key the key name.
     * @param requiresContainsKey true to require that this object has the key.
     * @return the obtained object. May be null.
     */
    public abstract Object getRaw(String key, boolean requiresContainsKey);

    /**
     * key1 wins when both keys are present. An error is thrown only when neither is found.
     */
    public String resolveKey(String key1, String key2) throws SQLException {
        String key;
        if(hasKey(key1)){
            key = key1;
        }else  if(hasKey(key2)){
            key = key2;
        } else {
            throw ErrorUtil.create("Failed to find key " + key1 + " or " + key2, 139264);
        }

        return key;
    }
    
    /**
     * Gets all the values.
     * @return the array of values.
     */
    public abstract Object[] toArray();

    /**
     * Gets a json text directly.
     * @param text the text to encode.
     * @return the encoded json text.
     */
    public abstract String encodeString(Object text);

    /**
     * Clears all elements.
     */
    public abstract void clear();

    /**
     * Sets a new value to the specified key.
     * @param key the key name.
     * @param value the value to store.
     */
    public void setValue(String key, Object value)
    {
        // Goes through putValue, so a failed store is silently dropped. Use storeValue to see the
        // error.
        putValue(key, value, true);
    }
    
    /**
     * Stores an object to the specified key, ignoring any error.
     * @param key the key name.
     * @param v the value to store.
     */
    public void putValue(String key, Object v, boolean checkValue)
    {
        try {
            storeValue(key, v, checkValue);
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Stores an object to the specified key.
     * @param key the key name.
     * @param v the value to store.
     * @throws SQLException if an error occurs.
     */
    public abstract void storeValue(String key, Object v, boolean checkValue) throws SQLException;

    /**
     * Stores a value with checking on. An IndexedList of type 35 is first wrapped in a new
     * JsonArray, and that array is stored in its place. Every other value is stored as is.
     */
    public final void putJsonValue(String key, Object v) throws SQLException {
        if(v instanceof IndexedList && ((IndexedList) v).getType() == 35){
            JsonArray array = new JsonArray();
            array.add(v);
            v = array;
        }
        storeValue(key, v, true);
    }

    /**
     * Gets an object by key.
     * @param key the key name.
     * @return the object stored by the key.
     */
    public Object getObject(String key)
    {
        return getObjectChecked(key, true);
    }

    /**
     * Gets an object by key.
     * @param key the key name.
     * @param requiresContainsKey true to require that this object has the key.
     * @return the object stored by the key.
     */
    public abstract Object getObjectChecked(String key, boolean requiresContainsKey);

    public Object getRawValue(String key){
        return getRaw(key, true);
    }

    /**
     * Writes the value of this vector to a character stream.
     * @param writer the JSON writer.
     * @param condition the condition to check.
     * @param localName the name of this vector.
     * @throws SQLException if a SQL error occurs.
     */
    public final void writeTo(JsonWriter writer, CharArrayBuffer condition, String localName) throws SQLException
    {
        ObjectWriter.writeValue(getType(), writer, condition, this, localName);
        CharArrayBuffer.writeTo(writer, condition, localName);
    }

    /**
     * Checks whether this json object has the key or not.
     * @param key the key name.
     * @return true if the key is found.
     */
    public boolean hasKey(String key)
    {
        return hasKeyFlag(key, true);
    }

    /**
     * Gets a string value from json keys.
     * @param key the key name.
     * @return the string value of the json object.
     */
    public String getString(String key)
    {
        return getStringOrDefault(key, null, true);
    }

    /**
     * Gets a string value from json keys.
     * @param key the key name.
     * @return the string value of the json object.
     */
    public String getStringOr(String key, String defaultValue)
    {
        return getStringOrDefault(key, defaultValue, true);
    }

    /**
     * Gets a string value from json keys.
     * @param key the key name.
     * @return the string value of the json object.
     */
    public String getStringOrDefault(String key, String defaultValue, boolean requiresContainsKey)
    {
        Object o = getRaw(key, requiresContainsKey);
        if(o instanceof String || o instanceof StringBuffer){
            return o.toString();
        }
        if(o instanceof Number){
           return ((Number)o).toString();
        }

        if(o instanceof Boolean){
           return ((Boolean)o).toString();
        }

        return defaultValue;
    }
    
    /**
     * Gets an integer value from json keys.
     * @param key the key name.
     * @return the integer value of the json object.
     */
    public int getInt(String key)
    {
        return getIntValue(key, 0, true);
    }

    public int getIntOr(String key, int defaultValue)
    {
        return getIntValue(key, defaultValue, true);
    }

    /**
     * A result equal to defaultValue is never range checked. The default may lie outside min..max,
     * and a stored value equal to the default also passes.
     */
    public int getIntInRange(String key, int defaultValue, int min, int max) throws SQLException{
        int value = getIntOr(key, defaultValue);
        if(value != defaultValue && (value < min || value > max) ){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max + ", but met " + value, 139264);
        }

        return value;
    }

    /**
     * Returns null when the key is absent or its value is not a JsonArray2. An empty array gives a
     * zero-length int[].
     */
    public int[] getIntArray(String key) throws SQLException{
        JsonArray2 array = getArray(key);
        int[] result = null;
        if(array != null){
            result = new int[array.size()];
            for (int i=0;i<result.length;i++) {
                result[i] = array.getInt(i);
            }
        }
        return result;
    }

    /**
     * A null result from getIntArray passes unchecked. The first element outside min..max aborts
     * with an error.
     */
    public int[] getIntArrayInRange(String key, int min, int max) throws SQLException{
        int[] values = getIntArray(key);
        if(values!=null){
            for (int i=0;i<values.length;i++) {
                if(values[i] < min || values[i] > max){
                    throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
                }
            }
        }
        return values;
    }

    public double[] getDoubleArray(String key) throws SQLException{
        JsonArray2 array = getArray(key);
        double[] result = null;
        if(array != null){
            result = new double[array.size()];
            for (int i=0;i<result.length;i++) {
                result[i] = array.getDouble(i);
            }
        }
        return result;
    }

    public double[] getDoubleArrayInRange(String key, double min, double max) throws SQLException{
        double[] values = getDoubleArray(key);
        if(values != null){
            for (int i=0;i<values.length;i++) {
                if(values[i] < min || values[i] > max){
                    throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
                }
            }

        }

        return values;
    }

    public boolean[] getBooleanArray(String key) throws SQLException{
        JsonArray2 array = getArray(key);
        boolean[] result = null;
        if(array != null){
            result = new boolean[array.size()];
            for (int i=0;i<result.length;i++) {
                result[i] = array.getBoolean(i);
            }
        }
        return result;
    }

    /**
     * Elements are trimmed and blank or null ones dropped. Returns null when the key is absent,
     * the array is empty or every element is blank.
     */
    public String[] getStringArray(String key){
        JsonArray2 array = getArray(key);
        String[] result = null;
        // nonNull is both the write position and the count. A blank element is overwritten by the
        // next one. For example, ["a", " ", "b"] ends the loop as ["a", "b", null] with nonNull 2,
        // and the copy gives ["a", "b"].
        int nonNull = 0;
        if(array != null){
            result = new String[array.size()];
            for (int i=0;i<result.length;i++) {
                result[nonNull] = array.optString(i);
                if(result[nonNull] != null){
                    result[nonNull] = result[nonNull].trim();
                    if(result[nonNull].length() > 0){
                        nonNull ++;
                    }
                }
            }
            if(nonNull == 0){
                result = null;
            }
        }

        // nonNull == 0 is tested first, so result.length is never read when result is null.
        return nonNull == 0 || nonNull == result.length ? result : (String[])ArrayCopier.copyOf(result, nonNull);
    }

    /**
     * Same compaction as getStringArray, but without trimming. Only null or zero-length strings
     * are dropped, so " " is kept.
     */
    public String[] getNonEmptyStringArray(String key){
        JsonArray2 array = getArray(key);
        String[] result = null;
        int nonNull = 0;
        if(array != null){
            result = new String[array.size()];
            for (int i=0;i<result.length;i++) {
                result[nonNull] = array.optString(i);
                if(result[nonNull] != null && result[nonNull].length() > 0){
                    nonNull ++;
                }
            }
            if(nonNull == 0){
                result = null;
            }
        }

        return nonNull == 0 || nonNull == result.length ? result : (String[])ArrayCopier.copyOf(result, nonNull);
    }

    /**
     * Every element must appear in values, or an error is thrown. A missing key gives null without
     * error.
     */
    public String[] getStringArrayIn(String key, String[] values) throws SQLException{
        String[] result = getStringArray(key);
        if(result != null){
            for (int i=0;i<result.length;i++) {
                if(ArrayCopier.indexOf(values, result[i], true) < 0){
                    throw ErrorUtil.create(key + " must be in " + ValueConverter.toStringValue(values, null), 139264);
                }
            }
        }
        return result;
    }
    
    /**
     * Gets an integer value from json keys.
     * @param key the key name.
     * @param defaultValue the default value if no int value can be parsed out.
     * @return the integer value of the json object.
     */
    public int getIntValue(String key, int defaultValue, boolean requiresContainsKey)
    {
        Object v = getRaw(key, requiresContainsKey);
        if(v instanceof String){
            try {
                return ValueConverter.toInt(v, null);
            } catch (SQLException e) {
                //ignore
            }
        }

        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }
    
    /**
     * Gets a long value from json keys.
     * @param key the key name.
     * @return the long value of the json object.
     */
    public long getLong(String key)
    {
        return getLongValue(key, 0, true);
    }
    
    /**
     * Gets a long value from json keys.
     * @param key the key name to check.
     * @param defaultValue the default value if no long value can be parsed out.
     * @return the long value of the json object.
     */
    public long getLongOr(String key, long defaultValue)
    {
        return getLongValue(key, defaultValue, true);
    }
    
    /**
     * Gets a long value from json keys.
     * @param key the key name.
     * @param defaultValue the default value if no long value can be parsed out.
     * @return the long value of the json object.
     */
    public long getLongValue(String key, long defaultValue, boolean requiresContainsKey)
    {
        Object v = getRaw(key, requiresContainsKey);
        if(v instanceof String){
            try {
                return ValueConverter.toLong(v, null);
            } catch (SQLException e) {
                //ignore
            }
        }

        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }
    
    /**
     * Gets a float value from json keys.
     * @param key the key name.
     * @param defaultValue the default value if no float value can be parsed out.
     * @return the float value of the json object.
     */
    public float getFloatOr(String key, float defaultValue)
    {
        return getFloatValue(key, defaultValue, true);
    }
    
    /**
     * Gets a float value from json keys.
     * @param key the key name.
     * @param defaultValue the default value if no float value can be parsed out.
     * @param requiresContainsKey true to require that this object has the key.
     * @return the float value of the json object.
     */
    public float getFloatValue(String key, float defaultValue, boolean requiresContainsKey)
    {
        Object v = getRaw(key, requiresContainsKey);
        if(v instanceof String){
            try {
                return ValueConverter.toFloat(v, null);
            } catch (SQLException e) {
                //ignore
            }
        }

        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }
    
    /**
     * Gets a boolean value from json keys, returning false if no boolean value is found.
     * @param key the key name.
     * @return the boolean value: true if the object is true or String "true", ignoring the case.
     */
    public boolean getBoolean(String key)
    {
        return getBooleanValue(key, false, true);
    }
    
    /**
     * Gets a boolean value from json keys, returning the default value if no boolean value is found.
     * @param key the key name.
     * @return the boolean value: true if the object is true or String "true", ignoring the case.
     */
    public boolean getBooleanOr(String key, boolean defaultValue)
    {
        return getBooleanValue(key, defaultValue, true);
    }
    
    /**
     * Gets a boolean value from json keys, returning the default value if no boolean value is found.
     * @param key the key name.
     * @param requiresContainsKey true to require that this object has the key.
     * @return the boolean value: true if the object is true or String "true", ignoring the case.
     */
    public boolean getBooleanValue(String key, boolean defaultValue, boolean requiresContainsKey)
    {
        Object o = getRaw(key, requiresContainsKey);
        if(o instanceof Boolean){
            return (Boolean)o;
        }

        if(o instanceof String || o instanceof StringBuffer){
            String val = o.toString();
            if("true".equalsIgnoreCase(val)){
                return true;
            }

            if("false".equalsIgnoreCase(val)){
                return false;
            }
        }

        return defaultValue;
    }

    public Boolean getBoxedBoolean(String key){
        return getBoxedBooleanValue(key, true);
    }


    /**
     * Returns null when the value is missing or unrecognised. Callers can then tell an absent
     * setting from an explicit false.
     */
    public Boolean getBoxedBooleanValue(String key, boolean requiresContainsKey){
        Object o = getRaw(key, requiresContainsKey);
        if(o!=null){
            if(o instanceof Boolean){
                return ((Boolean)o);
            }

            if(o instanceof String || o instanceof StringBuffer){
                String val = o.toString();
                if("true".equalsIgnoreCase(val)){
                    return true;
                }

                if("false".equalsIgnoreCase(val)){
                    return false;
                }
            }
        }

        return null;
    }
    
    /**
     * Gets a double value from json keys.
     * @param key the key name.
     * @return the double value of the json object.
     */
    public double getDoubleOr(String key, double defaultValue)
    {
        return getDoubleValue(key, defaultValue, true);
    }
    
    /**
     * Gets a double value from json keys.
     * @param key the key name.
     * @param defaultValue the default value if no double value can be parsed out.
     * @return the double value of the json object.
     */
    public double getDoubleValue(String key, double defaultValue, boolean requiresContainsKey)
    {
        Object v = getRaw(key, requiresContainsKey);
        if(v instanceof String){
            try {
                return ValueConverter.toDouble(v, null, null);
            } catch (SQLException e) {
                //ignore
            }
        }

        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    /**
     * As in getIntInRange, a result equal to defaultValue skips the range check.
     */
    public double getDoubleInRange(String key, double defaultValue, double min, double max) throws SQLException{
        double value = getDoubleOr(key, defaultValue);
        if(value != defaultValue && (value < min || value > max) ){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
        }

        return value;
    }

    /**
     * As in getIntInRange, a result equal to defaultValue skips the range check.
     */
    public float getFloatInRange(String key, float defaultValue, float min, float max) throws SQLException{
        float value = getFloatOr(key, defaultValue);
        if(value != defaultValue && (value < min || value > max) ){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max + ", but met " + value, 139264);
        }

        return value;
    }
    
    /**
     * Gets a json array from map.
     * @param key the key name.
     * @return the array. If the key does not exist or the value is not a vector, null is returned.
     */
    public JsonArray2 getArrayValue(String key, boolean checkExistence)
    {
        Object o = getRaw(key, checkExistence);
        return o instanceof JsonArray2 ? (JsonArray2)o : null;
    }
    
    /**
     * Gets a json array from map.
     * @param key the key name.
     * @return the array. If the key does not exist or the value is not a vector, null is returned.
     */
    public JsonArray2 getArray(String key)
    {
        return getArrayValue(key, true);
    }

    /**
     * Gets a json array from map.
     * @param key the key name.
     * @return the array.
     * @throws SQLException if the value is not a json array.
     */
    public JsonArray2 getJsonArray(String key) throws SQLException {
        return requireArray(key, true);
    }

    /**
     * Unlike getIntArray, a missing or non-array value throws instead of returning null.
     */
    public int[] getIntArrayStrict(String key) throws SQLException
    {
        JsonArray2 array = requireArray(key, true);
        int[] result = new int[array.size()];
        for(int i=0;i<array.size();i++){
            result[i] = array.getInt(i);
        }

        return result;
    }

    /**
     * Conversion and range check run per element, so the first bad element stops the loop.
     */
    public int[] requireIntArrayInRange(String key, int min, int max) throws SQLException{
        JsonArray2 array = requireArray(key, true);
        int[] result = new int[array.size()];
        for(int i=0;i<array.size();i++){
            result[i] = array.getInt(i);
            if(result[i] < min || result[i] > max){
                throw ErrorUtil.create(key + " values must be in the range " + min + " to " + " to " + max + ", but met " + result[i] , 139264);
            }
        }

        return result;
    }

    /**
     * Each element must be text of the form "n1-n2" that splits into exactly two parts. For
     * example, "2-7" gives {2, 7}. The order of n1 and n2 is not checked, so "7-2" gives {7, 2}.
     */
    public int[][] getIntRangeArray(String key, int min, int max) throws SQLException{
        JsonArray2 array = requireArray(key, true);
        int[][] result = new int[array.size()][];
        for(int i=0;i<array.size();i++){
            String str = array.getString(i);
            String[] items = StringUtil.split(str, '-');
            if(items.length != 2){
                throw ErrorUtil.create(key + " values must be n1-n2, but met " + str, 139264);
            }

            result[i] = new int[items.length];
            for(int j=0;j<items.length;j++){

                try{
                    // Integer.parseInt rejects surrounding spaces, so "2 - 7" fails here.
                    result[i][j] = Integer.parseInt(items[j]);
                }catch (NumberFormatException e){
                    throw ErrorUtil.create(key + " values must be an int value but met " + e, 139264);
                }
                if(result[i][j] < min || result[i][j] > max){
                    throw ErrorUtil.create(key + " values must be in the range " + min + " to " + " to " + max + ", but met " + result[i][j] , 139264);
                }
            }


        }

        return result;
    }

    public double[] requireDoubleArray(String key) throws SQLException
    {
        JsonArray2 array = requireArray(key, true);
        double[] result = new double[array.size()];
        for(int i=0;i<array.size();i++){
            result[i] = array.getDouble(i);
        }
        
        return result;
    }

    public double[] requireDoubleArrayInRange(String key, double min, double max) throws SQLException{
        JsonArray2 array = requireArray(key, true);
        double[] result = new double[array.size()];
        for(int i=0;i<array.size();i++){
            result[i] = array.getDouble(i);
            if(result[i] < min || result[i] > max){
                throw ErrorUtil.create(key + " values must be in the range " + min + " to " + " to " + max + ", but met " + result[i] , 139264);
            }
        }

        return result;
    }

    /**
     * Gets a json array from map.
     * @param key the key name.
     * @return the array.
     * @throws SQLException if the value is not a json array.
     */
    public JsonArray2 requireArray(String key, boolean requiresContainsKey) throws SQLException
    {
        Object o = getRaw(key, requiresContainsKey);
        if(o instanceof JsonArray2){
            return (JsonArray2)o;
        }

        throw ErrorUtil.typeError(o, "a json array");
    }

    /**
     * Find a json object.
     * @param key the key name.
     * @return the object. If the key does not exist or the value is not a vector, null is returned.
     */
    public JsonObject2 findJsonObject(String key, boolean requiresContainsKey){
        Object o = getRaw(key, requiresContainsKey);
        return o instanceof JsonObject2 ? (JsonObject2)o : null;
    }

    public JsonObject2 getJsonObjectOrNull(String key){
        return findJsonObject(key, true);
    }

    /**
     * Find a json object.
     * @param key the key name.
     * @return the object.
     * @throws SQLException if the value is not a json object.
     */
    public JsonObject2 getJsonObject(String key) throws SQLException {
        return requireJsonObject(key, true);
    }

    /**
     * Find a json object.
     * @param key the key name.
     * @param flag checks whether the object has the key or not.
     * @return the object.
     * @throws SQLException if the value is not a json object.
     */
    public JsonObject2 requireJsonObject(String key, boolean flag) throws SQLException {
        Object o = getRaw(key, flag);
        if(o instanceof JsonObject2){
            return (JsonObject2)o;
        }

        throw ErrorUtil.typeError(o, "a json object");
    }

    public String requireString(String key) throws SQLException {
        return requireStringValue(key, true);
    }

    public String requireStringIn(String key, String[] values) throws SQLException {
        String value = requireStringValue(key, true);
        if(ArrayCopier.indexOf(values, value, true) < 0){
            throw ErrorUtil.create(key + " must be must be one of " + ValueConverter.toStringValue(values, null), 139264);
        }

        return value;
    }

    /**
     * Any non-null value is converted by ValueConverter.toStr. Only a null raw value throws.
     */
    public String requireStringValue(String key, boolean requiresContainsKey) throws SQLException {
        Object o = getRaw(key, requiresContainsKey);
        if(o != null){
            return ValueConverter.toStringValue(o, null);
        }

        throw ErrorUtil.typeError(o, "a string value");
    }

    public boolean requireBoolean(String key) throws SQLException {
        return requireBooleanValue(key, true);
    }

    public boolean requireBooleanValue(String key, boolean requiresContainsKey) throws SQLException {
        Object o = getRaw(key, requiresContainsKey);
        if(o != null){
            return ValueConverter.toBoolean(o, null);
        }

        throw ErrorUtil.typeError(o, "a boolean value");
    }

    public Boolean requireBoxedBoolean(String key) throws SQLException{
        return getBoxedBooleanOrNull(key, true);
    }

    /**
     * A null raw value gives null, not an error. Only a failed conversion of a present value
     * throws.
     */
    public Boolean getBoxedBooleanOrNull(String key, boolean requiresContainsKey) throws SQLException{
        Object o = getRaw(key, requiresContainsKey);
        return o != null ? ValueConverter.toBoxedBoolean(o, null) : null;
    }

    public int requireInt(String key) throws SQLException {
        return requireIntValue(key, true);
    }

    public int requireIntInRange(String key, int min, int max) throws SQLException {
        int value = requireIntValue(key, true);
        if(value < min || value > max){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
        }

        return value;
    }

    /**
     * A null raw value throws. Other values go to ValueConverter.toInt, which may throw on its
     * own.
     */
    public int requireIntValue(String key, boolean requiresContainsKey) throws SQLException {
        Object o = getRaw(key, requiresContainsKey);
        if(o != null){
            return ValueConverter.toInt(o, null);
        }

        throw ErrorUtil.typeError(o, "an int value");
    }

    public long requireLong(String key) throws SQLException {
        return requireLongValue(key, true);
    }

    public long requireLongInRange(String key, long min, long max) throws SQLException {
        long value = requireLongValue(key, true);
        if(value < min || value > max){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
        }

        return value;
    }

    public long requireLongValue(String key, boolean requiresContainsKey) throws SQLException {
        Object o = getRaw(key, requiresContainsKey);
        if(o != null){
            return ValueConverter.toLong(o, null);
        }

        throw ErrorUtil.typeError(o, "an long value");
    }

    public double requireDouble(String key) throws SQLException {
        return requireDoubleValue(key, true);
    }
    public double requireDoubleValue(String key, boolean requiresContainsKey) throws SQLException {
        Object o = getRaw(key, requiresContainsKey);
        if(o != null){
            return ValueConverter.toDouble(o, null, null);
        }

        throw ErrorUtil.typeError(o, "an int value");
    }

    /**
     * NaN fails both the < and > comparisons, so it must be rejected before the range check.
     */
    public double requireDoubleInRange(String key, double min, double max) throws SQLException{
        double d = requireDoubleValue(key, true);
        if(Double.isNaN(d)){
            throw ErrorUtil.create(key + " can not be NaN", 139264);
        }

        if(d < min || d > max){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
        }

        return d;
    }

    public float requireFloat(String key) throws SQLException {
        return requireFloatValue(key, true);
    }

    public float requireFloatValue(String key, boolean requiresContainsKey) throws SQLException {
        Object o = getRaw(key, requiresContainsKey);
        if(o != null){
            return ValueConverter.toFloat(o, null);
        }

        throw ErrorUtil.typeError(o, "an int value");
    }

    /**
     * NaN fails both the < and > comparisons, so it must be rejected before the range check.
     */
    public float requireFloatInRange(String key, float min, float max) throws SQLException{
        float f = requireFloatValue(key, true);
        if(Float.isNaN(f)){
            throw ErrorUtil.create(key + " can not be NaN", 139264);
        }

        if(f < min || f > max){
            throw ErrorUtil.create(key + " must be in the range " + min + " to " + max, 139264);
        }

        return f;
    }

    /**
     * Entries are read by position, and only JsonValue entries are copied. Each goes through
     * putJsonValue, so type-35 lists are wrapped the same way.
     */
    public void putAll(JsonObject2 object) throws SQLException{
        for (int i=0;i<object.size();i++) {
            Object v = object.getAt(i);
            if(v instanceof JsonValue){
                JsonValue value  = (JsonValue)v;
                putJsonValue(value.getKey(), value.getValue());
            }
        }
    }

}
