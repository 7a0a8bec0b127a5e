/*
 * Serves as the codec that turns JSON nodes and entries into tagged bytes and back, and decides
 * how member names are stored. The only constructor is private, so every caller uses the single
 * instance from getInstance. Once setNames gives it a NameRegistry, known keys are written as
 * IndexValue entries, and unknown keys are refused when the registry adds no missing keys.
 * writeValue writes a type byte and then the value's own fields, and readValue reads that byte,
 * builds an empty object of the matching type and lets its readFrom fill it.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryValue;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;

import java.sql.SQLException;

public class SymbolTable implements ObjectCodec {
    private SymbolTable() {}
    private static SymbolTable INSTANCE = new SymbolTable();
    public static SymbolTable getInstance() {
		return INSTANCE;
	}
    private NameRegistry names;
    public void setNames(NameRegistry names) {
        this.names = names;
    }
    public boolean hasNames() {
        return names != null;
    }
    /**
     * A table whose names add no missing key accepts only the keys it lists.
     */
    public boolean isStrict() {
        return names != null && !names.getAddMissing();
    }
    public String getName(int index) {
        return names.getKeyAt(index);
    }
    /**
     * Returns -1 when there are no names. With names, a missing key gets the registry's
     * Integer.MIN_VALUE unless the registry adds missing keys, so the result is negative either
     * way.
     */
    public int indexOfName(String key) {
        if(hasNames()) {
            return names.indexOfKey(key);
        }
        return -1;
    }
    public JsonEntry createValue(String name, Object value) throws SQLException {
        int idx=indexOfName(name);
        // A negative index means the key is not allowed when names are present, and with no names
        // the name stays as text.
        if(idx<0) {
            if(hasNames()) {
                throw ErrorFactory.create("JSON doesn't accept "+name, 213249);
            }
            return new NamedValue(name, value);
        } else {
            return new IndexValue(this,idx, value);
        }
    }
    /**
     * Returns false for a value that is not a BinaryValue, so the caller encodes it another way.
     */
    public boolean writeValue(ByteBuffer buf,Object[] x, Object value) throws SQLException {
        if(value instanceof BinaryValue) {
            BinaryValue v=(BinaryValue)value;
            switch(v.getTypeCode()) {
                case 32: { 
                    break;
                }
                case 35: { 
                    NamedValue nv=(NamedValue) v;
                    if(hasNames()) {
                        int idx=indexOfName(nv.getKey());
                        if(idx>=0) {
                            v = new IndexValue(this, idx, nv.getValue());
                        }
                    }
                    break;
                }
                case 36: { 
                    IndexValue iv = (IndexValue) v;
                    // an index from another table is re-resolved by name here
                    if(iv.getTable()!=this) {
                        v=createValue(iv.getKey(), iv.getValue());
                    }
                    break;
                }
            }
            buf.writeByte(v.getTypeCode());
            v.writeTo(buf,this);
            return true;
        }
        return false;
    }
    public Object readValue(byte[] b,int[] refIdx) throws SQLException{
    	BinaryValue obj;
    	int type=b[refIdx[0]++];
    	switch(type) {
    	case 32:
    		JsonObject xobj=new  JsonObject(null);
    		// Containers decoded here get this table as owner, so later puts name their members
    		// through createValue.
    		xobj.owner=this;
    		obj=xobj;
    		break;
    	case 31:
    		PairList lst=new PairList((ObjectArrayList) null);
    		lst.owner=this;
    		obj=lst;
    		break;
    	case 33:
    		obj=new JsonArray((ObjectArrayList) null);
    		break;
    	case 34:
    		obj = new JsonValue(null);
    		break;
    	case 35:
    		obj = new NamedValue(null, null);
    		break;
        case 36:
            obj = new IndexValue(this,-1, null);
            break;
		default:
			// not a JSON type code: give the byte back
			refIdx[0]--;
			return ByteBuffer.UNHANDLED;
    	}
		return obj.readFrom(b, refIdx, this);
    }
}
