/*
 * Pairs a value with its own String key and caches the key's hash. Binary form writes the base
 * value, then the key through ObjectCodec, under type code 35. setKey and readObject both reset
 * the cache so the next hashCode call recomputes it.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.TypeHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** Value whose lookup key is stored as a string. */
public class StringKey extends JsonValue {

    private static final long VERSION = 1L;

    private String key;

    /**
     * -1 marks the hash as not yet computed.
     */
    private transient int cachedHash = -1;

    /** Return the stored key. */
    public String getName() {
        return key;
    }

    /** Hash of the key, cached until the key changes. */
    public final int hashCode() {
        // The cache is trusted only when non-negative, so a key whose hash is negative, say -5, is
        // recomputed on every call.
        if (cachedHash < 0) cachedHash = getName().hashCode();
        return cachedHash;
    }

    public void setKey(String key) {
        this.key = key;
        cachedHash = -1;
    }

    public StringKey(String key, Object value) {
        super(value);
        this.key = key;
    }


    private void writeObject3(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(key);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient ints come back as 0 after deserialization, which hashCode would treat as a
        // valid cached hash; resetting to -1 forces a recompute.
        cachedHash = -1;
    }

    private void readObject3(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        key = (String) in.readObject();
    }

    public byte getTypeCode() {
        return (byte) 35;
    }

    public void writeBinary(BinaryWriter buf, TypeHandler ti) throws SQLException {
        super.writeBinary(buf, ti);
        ObjectCodec.write(buf, key, ti);
    }

    public BinaryReadable readBinary(byte[] data, ByteReader q, TypeHandler ti) throws SQLException {
        super.readBinary(data, q, ti);
        // Reads the key after the base value, mirroring writeBinary.
        key = (String) ObjectCodec.read(data, q, ti);
        return this;
    }
}
