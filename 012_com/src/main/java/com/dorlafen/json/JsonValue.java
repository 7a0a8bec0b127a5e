/*
 * Wraps a single JSON scalar value and applies equality, copying and both serialization paths to
 * that one value. setValue fires a change event, while the constructors only normalise their
 * argument.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Equality;
import com.dorlafen.global.Node;
import com.dorlafen.global.JsonNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonValue extends JsonNode implements Serializable {
    Object value;
    private static final long SERIAL_VERSION = 1L;

    @Override
    public boolean equals(Object o){
        // Another JsonValue is unwrapped first, so a wrapper also equals its bare value, and two
        // wrappers of null are equal.
        if(o instanceof JsonValue)
            o = ((JsonValue)o).value;
        if(o == value)
            return true;
        if(value != null)
            return value.equals(o);
        return false;
    }
    public Object getRawValue(){
        return value;
    }

    public void setValue(Object value){
        this.value = value;
        fireChanged(null);
    }
    @Override
    public Object clone(){
        JsonValue copy = (JsonValue)super.clone();
        copy.value = Equality.cloneValue(value);
        return copy;
    }
    /**
     * @return Object (JsonValue)
     */
    @Override
    public Object getValue(){
        JsonValue copy = (JsonValue)super.clone();
        copy.value = Equality.deepCopy(value);
        return copy;
    }
    public JsonValue(byte[] text)
            throws SQLException
    {
        // Bytes are decoded as ISO-8859-1, so each byte becomes one character, and the text then
        // passes through the Object constructor.
        this(Equality.asString(text, "ISO-8859-1"));
    }
    public JsonValue(Object value){
        // Removes one level of JsonValue wrapping and turns a StringBuffer into a String, so later
        // edits to that buffer do not reach this value.
        if(value instanceof JsonValue)
            value = ((JsonValue)value).value;
        if(value instanceof StringBuffer)
            value = value.toString();
        this.value = value;
    }
    @Override
    protected void appendTo(StringBuffer buffer)
            throws SQLException
    {
        JsonWriter.writeValue(buffer, value);
    }
    private void writeValue(ObjectOutputStream os)
            throws IOException{
        os.writeObject(value);
    }
    private void readValue(ObjectInputStream is)
            throws IOException, ClassNotFoundException{
        value = is.readObject();
    }

    // Node

    @Override
    public byte typeCode(){
        return 34;
    }
    @Override
    public void writeTo(Buffer buf, Context context)
            throws SQLException
    {
        buf.writeObject(value, context);
    }
    @Override
    public Node readFrom(byte[] data, int[] offsetBox, Context context)
            throws SQLException
    {
        value = Buffer.readObject(data, offsetBox, context);
        return this;
    }
}
