/*
 * Holds the value half of a JSON name/value pair, with the name supplied by each concrete subclass
 * through getName. Equality, copying, Java serialization and Buffer encoding all act on the value.
 * toString renders the pair as JSON text through JsonWriter.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Equality;
import com.dorlafen.global.Node;
import com.dorlafen.global.ValueHolder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public abstract class JsonPair
        implements Node, ValueHolder,
                    Serializable {
    private Object value;

    public abstract String getName();

    public Object getValue2(){
        return value;
    }
    @Override
    public boolean equals(Object o){
        // Two pairs are equal when both their names and their values match; a plain String is
        // compared with the name alone, so a pair can match a key given as text.
        if(o instanceof JsonPair){
            JsonPair other = (JsonPair)o;
            return getName().equals(other.getName()) &&
                    (value == other.value ||
                            value != null && value.equals(other.value));
        }else if(o instanceof String){
            return getName().equals(o);
        }
        return false;
    }

    @Override
    public Object clone(){
        // If super.clone throws, the stack trace is printed and null is returned in place of a
        // copy.
        JsonPair copy = null;
        try {
            copy = (JsonPair)super.clone();
            copy.value = Equality.cloneValue(value);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
    /**
     * @return Object (JsonPair)
     */
    @Override
    public Object getValue(){
        JsonPair copy = null;
        try {
            copy = (JsonPair)super.clone();
            // Same steps as clone, except that the value goes through Equality.deepCopy instead of
            // cloneValue.
            copy.value = Equality.deepCopy(value);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
    protected JsonPair(Object value){
        this.value = value;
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
    @Override
    public String toString(){
        StringBuffer buf = new StringBuffer();
        try {
            JsonWriter.writeEntry(buf, this);
        } catch (SQLException e) {
            com.dorlafen.global.JsonNode.appendMessage(buf, e.getMessage());
        }
        return buf.toString();
    }
}
