package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.SqlRecordSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * A JsonObject whose key is an int index into an owner schema
 */
public class IndexedValue extends JsonObject
{

    /** The owner schema providing the index int to name mapping */
    private transient Schema owner;

    /** The int index */
    private int index;

    private static final long STATE_VERSION = 1L;

    /**
     * @return the owner schema
     */
    public Schema getOwner()
    {
    	return owner;
    }
    
    public String asText()
    {
        // Owner is transient and neither readState nor fromBytes sets it, so this works only on an
        // instance built by the constructor.
        return owner.typeNameOf(index);
    }

    /**
     * Constructs the indexed value
     * 
     * @param description The owner schema
     * @param index The index within the schema
     * @param value The value
     */
    public IndexedValue(Schema description, int index, Object value)
    {
        super(value);
        this.owner = description;
        this.index = index;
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
        // The index follows the default fields, and readState reads it back in the same order.
        out.writeInt(index);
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
        index = in.readInt();
    }

    /**
     * 36 sets this entry apart from a StringValue, which is 35.
     */
    public byte get2()
    {
        return 36;
    }

    public void readRow(ByteBuilder builder, CustomTypeHandler handler) throws SQLException
    {
        // The parent fields are written first and the compact int last; fromBytes must read them
        // in this same order.
        super.readRow(builder, handler);
        builder.writeCompactInt(index);
    }

    public SqlRecordSource fromBytes(byte[] buf, int[] offset, CustomTypeHandler resolver) throws SQLException
    {
        super.fromBytes(buf, offset, resolver);
        index = ByteBuilder.readNumber(buf, offset);
        return this;
    }
}
