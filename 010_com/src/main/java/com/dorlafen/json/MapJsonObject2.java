/*
 * Keeps a JSON object's members in an EncodingMap and passes lookups, key listing, writes, copies
 * and serialized state straight to that table. ParseActions builds one from a list of parsed
 * entries when map mode is on, and SchemaJsonObject extends it with typed columns. Writes through
 * putRaw can be refused by a restricted factory, and each accepted write clears any stored source
 * text.
 */
package com.dorlafen.json;

import com.dorlafen.global.Restorable;
import com.dorlafen.global.Context;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerialBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class MapJsonObject2 extends JsonObjectBase implements Serializable {

	private EncodingMap table;

	private static final long SERIAL_VERSION = 1L;
    
    public boolean equals(Object o) {
        // Another MapJsonObject2 is unwrapped to its table, so equality compares tables, and a
        // bare EncodingMap equal to this table also counts as equal.
        if(o instanceof MapJsonObject2)
            o = ((MapJsonObject2)o).table;
    	if(o == table) {
            return true;
        }
        else {
        	// A null table matches only through the identity check above, when the other side is
        	// null too.
        	if(table != null)
        		return table.equals(o);
        	else
        		return false;
        }
    }

   public EncodingMap getTable()
   {
      return table;
   }
   
    public int size()
    {
        return table.size();
    }

    public Object[] keys()
    {
        return table.keys();
    }

	/**
	 * The case flag is not consulted; the table's own containsKey decides.
	 */
	public boolean containsKey(String name, boolean bUpperCaseOnly) {
        return table.containsKey(name);
    }
	public Object getRaw(String name, boolean bUpperCaseOnly)
    {
        return get(name);
    }
	
    public Object get(String name)
    {
       return table.get(name);
    }

    public String keyOf(Object value)
    {
      return (String)table.keyOf(value);
    }

    public void putRaw(String name, Object value, boolean bCopy) throws SQLException {
       // A restricted factory accepts only names it lists, and any other name fails with error
       // code 213249 before the table is touched.
       if(factory != null && factory.isRestricted() && factory.indexOf(name) < 0)
           throw ErrorFactory.create("JSONB doesn't accept "+name, 213249);
       table.put(name, value);
       // Drops the stored source text, which no longer matches the contents after this write.
       setSourceText(null);
    }

    public Object lookup(String name, boolean passCaseMatched) {
       return table.lookup(name);
    }

    public Object clone()
    {
        MapJsonObject2 n = (MapJsonObject2)super.clone();
        // Clones the table as well, so puts on the copy leave this object's members unchanged.
        n.table = (EncodingMap)table.clone();
        return n;
    }

    public Object deepCopy()
    {
        MapJsonObject2 n = (MapJsonObject2)super.clone();
        n.table = table.deepCopy();
        return n;
    }

    public MapJsonObject2()
    {
        this(new EncodingMap(16, true));
    }

    public MapJsonObject2(EncodingMap map)
    {
        table = map;
    }

    public MapJsonObject2(ObjectArrayList a, boolean isString)
    {
    	// The table is sized at twice the entry count, entries go in in list order, and isString
    	// is passed to the map as given.
    	table = new EncodingMap(a.getSize() * 2, isString);
    	for(int i = 0; i < a.getSize(); i++) {
    		JsonEntry entry = (JsonEntry)a.getElement(i);
    		table.put(entry.getKey(), entry.getValue());
    	}
    }
    
	private  void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(table);
	}

	private  void readState(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		table = (EncodingMap)in.readObject();
	}
	public byte getTypeCode() 
	{
	   return 32;
	}

	public void writeTo(SerialBuffer buf, Context context) throws SQLException
	{
	   buf.serialize(table, context);
	}

	public Restorable readFrom(byte[] data, int[] offset, Context context) throws SQLException 
	{
	   table = (EncodingMap)SerialBuffer.readObject(data, offset, context);
	   return this;
	}
}
