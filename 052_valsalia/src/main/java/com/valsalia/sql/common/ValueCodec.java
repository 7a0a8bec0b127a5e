/*
 * Writes and reads single column values on Java object streams as a one-byte tag followed by a
 * compact payload. Anything without its own tag falls back to full Java serialization. writeValue
 * picks the tag from the value's runtime type and readValue switches on the same tags, so the two
 * must change together. Two helpers sit alongside: a thread-derived number and the reflective
 * creation of a savepoint.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.Charsets;
import com.valsalia.global.ValueFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Helper class for encoding and decoding column values on object streams.
 */
public class ValueCodec {
    /**
     * Several constants share values. readValue and writeValue use literal tags rather than these
     * names.
     */
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_NULL_A = 2;
    public static final byte TYPE_BOOL_A = 3;
    
    
    public static final byte TYPE_EMPTY = 0;
    public static final byte TYPE_REF = 1;
    public static final byte TYPE_NULL = 2;
    public static final byte TYPE_BOOL_B = 3;
    public static final byte TYPE_RESERVED_0 = 4;
    public static final byte TYPE_FLOAT = 5;
    public static final byte TYPE_LONG = 6;
    public static final byte TYPE_RESERVED_7 = 7;
    public static final byte TYPE_RESERVED_8 = 8;
    public static final byte TYPE_RESERVED_9 = 9;
    public static final byte TYPE_RESERVED_10 = 10;
    public static final byte TYPE_RESERVED_11 = 11;
    public static final byte TYPE_RESERVED_12 = 12;
    public static final byte TYPE_RESERVED_13 = 13;
    public static final byte TYPE_RESERVED_14 = 14;
    public static final byte TYPE_RESERVED_15 = 15;
    public static final byte TYPE_RESERVED_16 = 16;
    public static final byte TYPE_RESERVED_17 = 17;
    public static final byte TYPE_RESERVED_18 = 18;
    public static final byte TYPE_RESERVED_19 = 19;
    public static final byte TYPE_RESERVED_20 = 20;
    public static final byte TYPE_RESERVED_21 = 21;
    public static final byte TYPE_RESERVED_22 = 22;
    public static final byte TYPE_RESERVED_23 = 23;
    public static final byte TYPE_RESERVED_24 = 24;
    public static final byte TYPE_RESERVED_25 = 25;
    public static final byte TYPE_RESERVED_26 = 26;
    public static final byte TYPE_RESERVED_27 = 27;
    public static final byte TYPE_RESERVED_28 = 28;
    public static final byte TYPE_REF_ALT = 1;
    public static final byte TYPE_NULL_ALT = 2;
    public static final byte TYPE_BOOL_C = 3;
    public static final byte TYPE_INT_ALT = 4;
    public static final byte TYPE_DOUBLE_ALT = 5;
    public static final byte TYPE_LONG_ALT = 6;
    public static final byte TYPE_DATE_ALT = 7;
    public static final byte TYPE_BYTE_ALT = 8;
    public static final byte TYPE_SHORT_ALT = 20;
    public static final byte TYPE_TINY_ALT = 21;
    public static final byte TYPE_CHAR_ALT = 22;
    public static final byte TYPE_FLOAT_ALT = 23;
    public static final byte TYPE_BYTES_ALT = 40;

    public static final Object readValue(ObjectInputStream in)
	throws
	IOException,
	ClassNotFoundException {

	// Any tag not listed below, including the fallback tag 1 written by writeValue, is read back
	// with readObject.
	int tag = in.readByte();
	switch (tag) {
	case 2:
	    return null;
	case 4:
	    return ValueFactory.integerOf(in.readInt());
	case 6:
	    return ValueFactory.longOf(in.readLong());
	case 7:
	    return ValueFactory.dateOf(in.readLong());
	case 5:
	    // The double travels as raw long bits, so ValueFactory.doubleOf must undo the
	    // Charsets.toLongBits conversion used when writing.
	    return ValueFactory.doubleOf(in.readLong());
	case 8:
	    return ValueFactory.timestampOf(in.readLong());
	case 22:
	    return new Character(in.readChar());
	case 3:
	    return in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
	case 23:
	    return new Float(in.readFloat());
	case 20:
	    return new Short(in.readShort());
	case 21:
	    return new Byte(in.readByte());
	case 40: {
	    // The length was written as a short, and writeValue uses this tag only for arrays up to
	    // 0x7fff bytes, so the length read here is not negative.
	    int n = in.readShort();
	    byte[] x = new byte[n];
	    in.readFully(x);
	    return x;
	}
	default:
	    return in.readObject();
	}
    }

    public static final void writeValue(ObjectOutputStream out, Object value)
	throws IOException {

	if (value == null) {
	    out.writeByte(2);
	} else if (value instanceof byte[]) {
	    byte[] a = (byte[]) value;
	    // Arrays of up to 32767 bytes are written raw: 100 bytes cost 1 tag byte, 2 length bytes
	    // and the 100 data bytes. A 40000-byte array goes through writeObject under tag 1 instead.
	    if (a.length <= 0x7fff) {
		out.writeByte(40);
		out.writeShort(a.length);
		out.write(a);
	    } else {
		out.writeByte(1);
		out.writeObject(value);
	    }
	} else if (value instanceof Number) {
	    // Number subclasses other than the six listed, for example BigDecimal, are serialized as
	    // objects under tag 1.
	    if (value instanceof Integer) {
		out.writeByte(4);
		out.writeInt(((Integer) value).intValue());
	    } else if (value instanceof Double) {
		out.writeByte(5);
		out.writeLong(Charsets.toLongBits(((Double) value).doubleValue()));
	    } else if (value instanceof Long) {
		out.writeByte(6);
		out.writeLong(((Long) value).longValue());
	    } else if (value instanceof Short) {
		out.writeByte(20);
		out.writeShort(((Short) value).shortValue());
	    } else if (value instanceof Byte) {
		out.writeByte(21);
		out.writeByte(((Byte) value).byteValue());
	    } else if (value instanceof Float) {
		out.writeByte(23);
		out.writeFloat(((Float) value).floatValue());
	    } else {
		out.writeByte(1);
		out.writeObject(value);
	    }
	} else if (value instanceof Boolean) {
	    // write(3) emits the low eight bits, the same byte that writeByte(3) would.
	    out.write(3);
	    out.writeBoolean(((Boolean) value).booleanValue());
	} else if (value instanceof Date) {
	    // java.sql.Date is tested before Timestamp, and both keep only the millisecond value from
	    // getTime. Any other Date type is serialized whole.
	    if (value instanceof java.sql.Date) {
		out.write(7);
		out.writeLong(((Date) value).getTime());
	    } else if (value instanceof Timestamp) {
		out.write(8);
		out.writeLong(((Timestamp) value).getTime());
	    } else {
		out.writeByte(1);
		out.writeObject(value);
	    }
	} else if (value instanceof Character) {
	    out.write(22);
	    out.writeChar(((Character) value).charValue());
	} else {
	    out.writeByte(1);
	    out.writeObject(value);
	}
    }
    public static int currentThreadId() {
        // Uses the current thread's hash code, negated when it is negative.
        int threadId = Thread.currentThread().hashCode();
        if( threadId<0 ) {
          threadId = -threadId;
        }
        return threadId;
      }


    /**
     * Loads the savepoint class by name at run time and invokes its first public constructor with
     * the id boxed as an Integer and the name. Any failure, such as a missing class or a
     * constructor with different parameters, is rethrown as an SQLException carrying the original
     * exception's text.
     */
    public static Savepoint createSavepoint( int savepointId,String savepointName) throws SQLException {
	Constructor[] cons;
	try {
	    Class c = Class.forName( "com.valsalia.sql.common.HxttSavepoint" );
	    cons = c.getConstructors();
	            Constructor con = cons[ 0 ];        
	            Integer id=new Integer ( savepointId );
	            return (Savepoint) con.newInstance(id,savepointName) ;
	}catch ( Exception e ) {
	    throw SQLState.SQLException( e.toString(),
	                                    393216 );
	}

	}

}
