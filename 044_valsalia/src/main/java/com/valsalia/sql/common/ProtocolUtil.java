/*
 * Holds protocol constants: operation codes, message, type, state and marker values, and the
 * one-byte tags for single values. writeValue writes a tag byte and a compact body for common JDK
 * types, and falls back to Java serialization for anything else; readValue reverses this.
 * serialize and deserialize wrap these in ObjectOutputStream and ObjectInputStream over an
 * ExpandableByteStream or a byte range, turning I/O and class errors into SQLException. Packet
 * builds its request and response bodies with them. There are also helpers for flag tests, a
 * non-negative thread hash and reflective savepoint creation.
 */
package com.valsalia.sql.common;

import com.valsalia.global.DateUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * Protocol constants and value serialization helpers.
 */
public class ProtocolUtil {

    /**
     * The 0x10000000 bit is not set here, so isWideFlag(FLAG_WIDE) returns false.
     */
    public static final int FLAG_WIDE = 0x00010001;

    public static final int OP_QUERY = 0x1002;
    public static final int OP_EXECUTE = 0x1003;
    public static final int OP_FETCH = 0x1004;

    /**
     * These codes are numbered in hex, so after 0x2009 comes 0x2010; in decimal they jump from
     * 8201 to 8208.
     */
    public static final int OP_BEGIN = 0x2001;
    public static final int OP_COMMIT = 0x2002;
    public static final int OP_ROLLBACK = 0x2003;
    public static final int OP_PREPARE = 0x2004;
    public static final int OP_CLOSE = 0x2005;
    public static final int OP_NULL_ACK = 0x2006;

    public static final int OP_SAVEPOINT = 0x2007;
    public static final int OP_RELEASE_SAVEPOINT = 0x2008;
    public static final int OP_ROLLBACK_TO = 0x2009;

    public static final int OP_BIND = 0x2010;
    public static final int OP_DESCRIBE = 0x2011;
    public static final int OP_SCHEMA = 0x2012;
    public static final int OP_TABLES = 0x2013;
    public static final int OP_COLUMNS = 0x2014;
    public static final int OP_INDEXES = 0x2015;
    public static final int OP_PROCEDURES = 0x2016;
    public static final int OP_INTEGRITY = 0x2017;
    public static final int OP_STATS = 0x2018;
    public static final int OP_PING = 0x2019;
    public static final int OP_LOCK = 0x2020;
    public static final int OP_UNLOCK = 0x2021;
    public static final int OP_KEYS = 0x2022;
    public static final int OP_FOREIGN_KEYS = 0x2023;
    public static final int OP_PRIMARY_KEYS = 0x2024;
    public static final int OP_TYPES = 0x2025;
    public static final int OP_CATALOGS = 0x2026;
    public static final int OP_SEQUENCES = 0x2027;
    public static final int OP_TRIGGERS = 0x2028;
    public static final int OP_VIEWS = 0x2029;

    public static final int FLAG_RESULT_ONLY = 0x3001;

    public static final int MSG_INFO = 0x4001;

    public static final int MSG_WARNING = 0x4002;

    public static final int MSG_ERROR = 0x4003;

    public static final int TYPE_FLAG_A = 0x5001;
    public static final int TYPE_FLAG_B = 0x5002;
    public static final int TYPE_FLAG_C = 0x5003;
    public static final int TYPE_FLAG_D = 0x5004;

    public static final int TYPE_FLAG_E = 0x5005;

    public static final int TYPE_FLAG_F = 0x5006;

    public static final int TYPE_FLAG_G = 0x5007;

    public static final int TYPE_FLAG_H = 0x5008;
    
    public static final int TYPE_FLAG_I = 0x5009;

    /**
     * These continue the 0x50xx range after TYPE_FLAG_I (0x5009), starting at 0x5010 (20496), so
     * they do not overlap the type flags.
     */
    public static final int STATE_IDLE = 0x5010;
    public static final int STATE_ACTIVE = 0x5011;
    public static final int STATE_DONE = 0x5012;
    public static final int STATE_FAILED = 0x5013;
    public static final int STATE_CANCELLED = 0x5014;
    public static final int STATE_TIMEOUT = 0x5015;
    public static final int STATE_LONG = 0x5016;

    public static final int MARK_ROOT = 0x6001;

    /**
     * Equals the bit that isWideFlag tests; MARK_NESTED through MARK_SEALED all include it, and
     * MARK_ROOT does not.
     */
    private static final int MARK_PRIVATE_BASE = 0x10000000;

    public static final int MARK_NESTED = 0x10000001;

    public static final int MARK_GROUPED = 0x10000002;

    public static final int MARK_SHARED = 0x10000003;

    public static final int MARK_ALT = 0x10000011;

    public static final int MARK_OPEN = 0x10000012;

    public static final int MARK_SEALED = 0x10000013;

    // ─── Value Type Tags ────────────────────────────────────────────────
    // Tags written by writeValue and read by readValue.

    /** Serialized Java object: readObject / writeObject. */
    public static final byte TAG_OBJECT = 1;

    /** Null value. */
    public static final byte TAG_NULL = 2;

    /** Boolean value. */
    public static final byte TAG_BOOLEAN = 3;

    /** 32-bit integer. */
    public static final byte TAG_INT = 4;

    /** Double value, stored as a long. */
    public static final byte TAG_DOUBLE = 5;

    /** 64-bit long value. */
    public static final byte TAG_LONG = 6;

    /** SQL date: stored as long milliseconds. */
    public static final byte TAG_SQL_DATE = 7;

    /** SQL timestamp: stored as long milliseconds. */
    public static final byte TAG_TIMESTAMP = 8;

    /** Short value. */
    public static final byte TAG_SHORT = 20;

    /** Single signed byte. */
    public static final byte TAG_BYTE = 21;

    /** Character value. */
    public static final byte TAG_CHAR = 22;

    /** Float value. */
    public static final byte TAG_FLOAT = 23;

    /** Byte array. Maximum length: 32767. */
    public static final byte TAG_BYTES = 40;

    public static final byte KIND_DEFAULT = 0;

    public static final byte KIND_SECOND = 2;
    
    public static final byte KIND_THIRD = 3;

    public static final byte LEVEL_NONE = 0;
    public static final byte LEVEL_ONE = 1;
    public static final byte LEVEL_TWO = 2;
    public static final byte LEVEL_THREE = 3;
    public static final byte LEVEL_FOUR = 4;
    public static final byte LEVEL_FIVE = 5;
    
    public static final byte LEVEL_SIX = 6;
    public static final byte LEVEL_SEVEN = 7;

    public static final byte LEVEL_EIGHT = 8;
    public static final byte LEVEL_NINE = 9;

    public static final byte LEVEL_TEN = 10;
    public static final byte LEVEL_ELEVEN = 11;
    public static final byte LEVEL_TWELVE = 12;
    public static final byte LEVEL_THIRTEEN = 13;
    public static final byte LEVEL_FOURTEEN = 14;
    public static final byte LEVEL_FIFTEEN = 15;
    public static final byte LEVEL_SIXTEEN = 16;
    public static final byte LEVEL_SEVENTEEN = 17;
    public static final byte LEVEL_EIGHTEEN = 18;
    public static final byte LEVEL_NINETEEN = 19;
    public static final byte LEVEL_TWENTY = 20;
    
    public static final byte LEVEL_TWENTY_ONE = 21;

    public static final byte LEVEL_TWENTY_TWO = 22;
    
    public static final byte LEVEL_TWENTY_THREE = 23;

    public static final byte LEVEL_TWENTY_FOUR = 24;
    public static final byte LEVEL_TWENTY_FIVE = 25;
    public static final byte LEVEL_TWENTY_SIX = 26;
    public static final byte LEVEL_TWENTY_SEVEN = 27;
    public static final byte LEVEL_TWENTY_EIGHT = 28;

    /**
     * Returns {@code true} when the bit 0x10000000 is set in the given value.
     */
    public static boolean isWideFlag(int flags) {
        // For example, MARK_NESTED (0x10000001) gives true and MARK_ROOT (0x6001) gives false.
        return (flags & 0x10000000) != 0;
    }

    /**
     * Returns {@code true} for OP_FETCH(4100), OP_BEGIN(8193), OP_COMMIT(8194), OP_PREPARE(8196),
     * OP_RELEASE_SAVEPOINT(8200), OP_ROLLBACK_TO(8201), MSG_ERROR(16387), TYPE_FLAG_B(20482),
     * TYPE_FLAG_G(20487), TYPE_FLAG_H(20488), TYPE_FLAG_I(20489) and MARK_ROOT(24577).
     */
    public static boolean isSimpleType(int value) {
        // Any value not listed, such as OP_QUERY or OP_EXECUTE, gives false.
        switch (value) {
            case OP_FETCH:
            case OP_BEGIN:
            case OP_COMMIT:
            case OP_PREPARE:
            case OP_RELEASE_SAVEPOINT:
            case OP_ROLLBACK_TO:
            case MSG_ERROR:
            case TYPE_FLAG_B:
            case TYPE_FLAG_G:
            case TYPE_FLAG_H:
            case TYPE_FLAG_I:
            case MARK_ROOT:
                return true;
            default:
                return false;
        }
    }

    public static final Object readValue(ObjectInputStream ds)
            throws IOException, ClassNotFoundException {

        // One tag byte picks the body format. TAG_OBJECT has no case of its own and, like any
        // unknown tag, falls to readObject.
        switch (ds.readByte()) {
            case TAG_NULL:
                return null;
            case TAG_BOOLEAN:
                return ds.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
            case TAG_INT:
                return ValueCache.valueOf(ds.readInt());
            case TAG_LONG:
                return ValueCache.valueOf(ds.readLong());
            case TAG_DOUBLE:
                return ValueCache.getDouble(ds.readLong());
            case TAG_SQL_DATE:
                return ValueCache.getDate(ds.readLong());
            case TAG_TIMESTAMP:
                return ValueCache.getTimestamp(ds.readLong());
            case TAG_CHAR:
                return new Character(ds.readChar());
            case TAG_SHORT:
                return new Short(ds.readShort());
            case TAG_BYTE:
                return new Byte(ds.readByte());
            case TAG_FLOAT:
                return new Float(ds.readFloat());
            case TAG_BYTES:
                // The length is read as a signed short; writeValue only uses this tag for lengths
                // up to 32767, so it is never negative.
                byte[] bytearray = new byte[ds.readShort()];
                ds.readFully(bytearray);
                return bytearray;
            default:
                return ds.readObject();
        }
    }

    public static final void writeValue(ObjectOutputStream os, Object value)
            throws IOException {
        // Order matters: byte arrays are tested before Number, and the SQL date types inside
        // java.util.Date.
        if (value == null)
            os.writeByte(TAG_NULL);
        else if (value instanceof byte[]) {
            byte[] ba = (byte[]) value;
            // For example, a 40000-byte array exceeds Short.MAX_VALUE and goes out as TAG_OBJECT
            // through full Java serialization.
            if (ba.length <= Short.MAX_VALUE) {
                os.writeByte(TAG_BYTES);
                os.writeShort(ba.length);
                os.write(ba);
            } else {
                os.writeByte(TAG_OBJECT);
                os.writeObject(value);
            }
        } else if (value instanceof Number) {
            if (value instanceof Integer) {
                os.writeByte(TAG_INT);
                os.writeInt(((Integer) value).intValue());
            } else if (value instanceof Double) {
                os.writeByte(TAG_DOUBLE);
                // Stored as the long returned by DateUtil.toLongBits; readValue turns it back
                // through ValueCache.getDouble.
                os.writeLong(DateUtil.toLongBits(((Double) value).doubleValue()));
            } else if (value instanceof Long) {
                os.writeByte(TAG_LONG);
                os.writeLong(((Long) value).longValue());
            } else if (value instanceof Short) {
                os.writeByte(TAG_SHORT);
                os.writeShort(((Short) value).shortValue());
            } else if (value instanceof Byte) {
                os.writeByte(TAG_BYTE);
                os.writeByte(((Byte) value).byteValue());
            } else if (value instanceof Float) {
                os.writeByte(TAG_FLOAT);
                os.writeFloat(((Float) value).floatValue());
            } else {
                os.writeByte(TAG_OBJECT);
                os.writeObject(value);
            }
        } else if (value instanceof Boolean) {
            os.write(TAG_BOOLEAN);
            os.writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof java.util.Date) {
            // Only the getTime() milliseconds are written, so any nanoseconds of a Timestamp
            // beyond the millisecond are not carried.
            if (value instanceof java.sql.Date) {
                os.write(TAG_SQL_DATE);
                os.writeLong(((java.sql.Date) value).getTime());
            } else if (value instanceof java.sql.Timestamp) {
                os.write(TAG_TIMESTAMP);
                os.writeLong(((java.sql.Timestamp) value).getTime());
            } else {
                os.writeByte(TAG_OBJECT);
                os.writeObject(value);
            }
        } else if (value instanceof Character) {
            os.write(TAG_CHAR);
            os.writeChar(((Character) value).charValue());
        } else {
            os.writeByte(TAG_OBJECT);
            os.writeObject(value);
        }
    }

    /**
     * This method deserializes an object from the byte array and handles all
     * exceptions.
     *
     * @param bao
     *            byte array buffer to read from
     *
     * @exception SQLException
     */
    public static Object readValueFrom(ExpandableByteStream bao)
            throws SQLException {
        // Reads from offset 0 through the current count, so the buffer must hold only the
        // serialized stream, unlike Packet.readResponse, which skips a 4-byte status first.
        return deserialize(bao.getBuffer(), 0, bao.getCount());
    }

    /**
     * This method deserializes an object from the byte array and handles all
     * exceptions.
     *
     * @param b
     *            byte array to read from
     * @param offset
     *            offset in the byte array to start reading
     * @param size
     *            number of bytes to read from <code>b</code>
     * @exception SQLException
     */
    public static Object deserialize(byte[] b, int offset, int size)
            throws SQLException {

        ByteArrayInputStream bai = null;
        ObjectInputStream ois = null;

        Object o = null;

        try {
            // The ObjectInputStream constructor reads a stream header at once, so the range must
            // begin with what an ObjectOutputStream wrote; a bad header surfaces as IOException
            // and then SQLException.
            bai = new ByteArrayInputStream(b, offset, size);
            ois = new ObjectInputStream(bai);
            o = readValue(ois);
        } catch (ClassNotFoundException e) {
            throw SQLState.SQLException(new StringBuffer().append(
                    "Class not found: ").append(e.toString()).append(
                    " while reading serialized object").toString(),
                    393216);
        } catch (IOException e) {
            throw SQLState.SQLException(new StringBuffer().append(
                    e.toString()).append(" while reading serialized object")
                    .toString(), 393216);
        } finally {
            // Close errors are swallowed so they cannot replace the value read or the exception
            // already being thrown.
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bai != null) {
                    bai.close();
                }
            } catch (IOException e) {
            }

        }

        return o;
    }

    public static final void serialize(ExpandableByteStream array, Object object)
            throws SQLException {
        ObjectOutputStream oos = null;
        try {
            // The constructor appends a stream header to array after whatever bytes it already
            // holds; Packet.writeRequest puts its 10-byte header there first.
            oos = new ObjectOutputStream(array);
            writeValue(oos, object);
            // The flush pushes the buffered block data into array before close.
            oos.flush();
        } catch (IOException e) {
            // Any IOException is reported through SQLState.transferValueException with the value
            // being written.
            throw SQLState.transferValueException(object, "a byte[] object");
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the hash code of the current thread as a non-negative integer.
     */
    public static int currentThreadHash() {
        // Negative hashes are flipped, so for example -42 becomes 42.
        int h = Thread.currentThread().hashCode();
        return h < 0 ? -h : h;
    }

    /**
     * Creates a {@link java.sql.Savepoint} instance of the class
     * {@code com.valsalia.sql.common.HxttSavepoint}, looked up by name.
     */
    public static java.sql.Savepoint createSavepoint(int id, String name) throws SQLException {
        try {
            Class savepointClass = Class.forName("com.valsalia.sql.common.HxttSavepoint");
            // Takes the first public constructor the reflection call returns and calls it with an
            // Integer id and the name.
            Constructor constructor = savepointClass.getConstructors()[0];
            return (java.sql.Savepoint) constructor.newInstance(new Integer(id), name);
        } catch (Exception e) {
            // Every failure, including a missing class or a constructor that does not match,
            // becomes an SQLException carrying the original message.
            throw SQLState.SQLException(e.getMessage(), 393216);
        }
    }

}
