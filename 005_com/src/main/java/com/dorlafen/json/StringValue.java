package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * A JsonObject whose key is a String
 *
 */
public class StringValue 
    extends JsonObject
{
    /** The string key */
    private String text;

    private static final long STATE_VERSION = 1L;

    public String asText()
    {
        return text;
    }

    /**
     * Defines the string
     * 
     * @param text The string
     */
    public void setText(String text)
    {
        this.text = text;
    }
    
    /**
     * Constructs the value
     * 
     * @param text The text key
     * @param value The JSON value
     */
    public StringValue(String text, Object value)
    {
        super(value);
        this.text = text;
    }

    /**
     * writes the object
     * 
     * @param out The stream
     * @throws IOException On error
     */
    private void writeState(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // The text follows the default fields, and readState reads it back in the same order.
        out.writeObject(text);
    }
    
    /**
     * reads the object
     * 
     * @param in The stream
     * @throws IOException on error
     * @throws ClassNotFoundException on error
     */
    private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        text = (String)in.readObject();
    }

    /**
     * 35 is the code JsonNode.putValue tests for before wrapping a value in a ListJsonObject.
     */
    public byte get2()
    {
        return 35;
    }

    public void readRow (ByteBuilder builder, CustomTypeHandler handler) throws SQLException
    {
        // The parent fields come before the text; fromBytes reads them in the same order and casts
        // the text to String, so any other decoded type throws ClassCastException.
        super.readRow(builder, handler);
        ValueCodec.writeValueWith(builder, text, handler);
    }

    public SqlRecordSource fromBytes(byte[] buf, int[] offset, CustomTypeHandler resolver) throws SQLException
    {
        super.fromBytes(buf, offset, resolver);
        text = (String)ValueCodec.readBytesWith(buf, offset, resolver);
        return this;
    }
}
