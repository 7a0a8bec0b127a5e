/*
 * Turns JSON trees into compact JSON text and moves them to and from a binary byte form.
 * writeValue is the dispatcher: it writes scalars directly and recurses through writeArray,
 * writePairList and writeMap for containers, so nested structures are written depth first into one
 * StringBuffer. readValue and toBytes hand the binary work to ByteBuffer, with a SymbolTable as
 * the codec.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.JsonBase;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.RealNumber;
import com.dorlafen.global.TypeErrors;

import java.sql.SQLException;

public class JsonWriter {
    private static final String NULL_TEXT = "null";
    private static final String TRUE_TEXT = "true";
    private static final String FALSE_TEXT = "false";
    /**
     * A null list writes "[]". A comma goes before every element except the first, as in [1,2,3].
     */
    public static void writeArray(StringBuffer out, ObjectArrayList lst) throws SQLException{
        out.append('[');
        if(lst!=null) {
            for(int i=0;i<lst.size();i++){
                if(i>0) {
                    out.append(',');
                }
                writeValue(out, lst.get(i));
            }
        }
        out.append(']');
    }
    /**
     * Pairs are written in list order, each key quoted by JsonBase.appendQuoted.
     */
    public static void writePairList(StringBuffer out, PairList map) throws SQLException{
        out.append('{');
        if(map.pairs!=null) {
            for(int i=0;i<map.pairs.size();i++){
                if(i>0) {
                    out.append(',');
                }
                JsonEntry entry = (JsonEntry) map.pairs.get(i);
                JsonBase.appendQuoted(out, entry.getKey());
                out.append(':');
                writeValue(out, entry.getValue());
            }
        }
        out.append('}');
    }
    /**
     * keysAndValues returns two parallel arrays, keys in row 0 and values in row 1, paired by
     * position.
     */
    public static void writeMap(StringBuffer out, JsonObject map)throws SQLException {
        out.append('{');
        if(map.getMap()!=null) {
            Object[][] kv = map.getMap().keysAndValues();
            Object[] keys=kv[0];
            Object[] values=kv[1];
            for(int i=0;i<keys.length;i++){
                if(i>0) {
                    out.append(',');
                }
                JsonBase.appendQuoted(out, (String) keys[i]);
                out.append(':');
                writeValue(out, values[i]);
            }
        }
        out.append('}');
    }
    public static void writeValue(StringBuffer out, Object obj)throws SQLException {
        if(obj==null) {
            out.append(NULL_TEXT);
        } else if(obj instanceof String) {
            JsonBase.appendQuoted(out, (String) obj);
        } else if(obj instanceof Boolean) {
            out.append(((Boolean)obj).booleanValue()?TRUE_TEXT:FALSE_TEXT);
        } else if(obj instanceof JsonBase) {
            // A JsonValue is unwrapped and its inner value written, so a wrapped null prints null.
            if(obj instanceof JsonValue) {
                writeValue(out, ((JsonValue) obj).value);
            } else if(obj instanceof PairList) {
                writePairList(out, (PairList) obj);
            } else if(obj instanceof JsonObject) {
                writeMap(out, (JsonObject) obj);
            } else if(obj instanceof JsonArray) {
                writeArray(out, ((JsonArray) obj).getElements());
            }
        } else if(obj instanceof ObjectArrayList) {
            writeArray(out, (ObjectArrayList) obj);
        } else if(obj instanceof Number){
            // Integer and Long print as whole numbers. Double and RealNumber print through
            // doubleValue, so 2.0 prints "2.0". Any other Number prints by its toString.
            if(obj instanceof Long||obj instanceof Integer) {
                out.append(((Number)obj).longValue());
            } else  if(obj instanceof Double||obj instanceof RealNumber) {
                out.append(((Number)obj).doubleValue());
            } else  {
                out.append(obj.toString());
            }
        } else{
        	throw TypeErrors.mismatch(obj,"a json value");
        }
    }
    /**
     * Decoding starts from a fresh position. A decoded value that is not JsonBase, such as a
     * String, is wrapped in a JsonValue, and a null result stays null.
     */
    public static JsonBase readValue(byte[] b,SymbolTable table) throws SQLException{
    	Object obj=ByteBuffer.readObject(b, ByteBuffer.newPosition(), table);
    	JsonBase rst=null;
    	if(obj instanceof JsonBase) {
    		rst=(JsonBase)obj;
    	} else if(obj!=null) {
    		rst=new JsonValue(obj);
    	}
    	return rst;
    }
    public static byte[] toBytes(JsonBase obj,SymbolTable table) throws SQLException{
    	ByteBuffer buf=new ByteBuffer();
    	buf.writeObject(obj, table);
    	return buf.toByteArray();
    }
    /**
     * Treats a Java null and a JsonValue wrapping null alike.
     */
    public static boolean isNull(JsonBase obj){
    	return obj==null||obj instanceof JsonValue&&((JsonValue) obj).value==null;
    }
}
