/*
 * Wraps a byte array together with an owner reference and an int-keyed map of extras; the owner
 * and extras are transient, so Java serialization skips them. Every non-null write copies the
 * bytes through writeBytes, which clears owner and extras. A caller that wants to keep them, as
 * assign does, has to set them again afterwards. Equality and hashing compare only the bytes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DataSource;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.JdbcTypes;

public class BinaryValue implements DataSource {
    /**
     * This field can be null, after setBytes(null) or a non-positive size, or it can be the shared
     * JdbcTypes.EMPTY_BYTES array after a zero-length write.
     */
    private byte[] data;
    public transient ValueOwner owner;
    public transient IntKeyHashMap extras;

    public byte[] getData() {
        return this.data;
    }

    /**
     * Returns the wrapped array itself, not a copy; null passes through, and any other type fails
     * the cast.
     */
    public static byte[] toBytes(Object object) {
        return object instanceof BinaryValue ? ((BinaryValue) object).data : ((byte[]) object);
    }

    public void setValue(Object object) {
        if (object instanceof BinaryValue) {
            this.assign((BinaryValue) object);
        } else {
            this.setBytes(((byte[]) object));
        }

    }

    public void assign(BinaryValue other) {
        if (other == null) {
            this.data = null;
            this.owner = null;
            this.extras = null;
        } else {
            // setBytes clears owner and extras, so both are copied only after it; extras is cloned
            // so the two values do not share one map.
            this.setBytes(other.data);
            this.owner = other.owner;
            this.extras = other.extras;
            if (this.extras != null) {
                this.extras = (IntKeyHashMap) this.extras.clone();
            }
        }

    }

    public void setBytes(byte[] bytes) {
        if (bytes == null) {
            this.data = null;
            this.owner = null;
            this.extras = null;
        } else {
            this.writeBytes(bytes, 0, bytes.length);
        }

    }

    /**
     * This method only shortens. A length of 0 or below stores the empty array, a smaller length
     * keeps a prefix, and a larger one changes nothing. For example, 10 bytes with truncate(4)
     * become a new 4-byte array.
     */
    public void truncate(int length) {
        if (length <= 0) {
            this.writeBytes(this.data, 0, 0);
        } else if (length < this.data.length) {
            this.writeBytes(this.data, 0, length);
        }

    }

    public void writeBytes(byte[] bytes, int offset, int length) {
        if (length == 0) {
            this.data = JdbcTypes.EMPTY_BYTES;
        } else {
            // An array of the same length is overwritten in place, so a reference earlier taken
            // from getData or passed to the constructor sees the new bytes.
            if (this.data == null || this.data.length != length) {
                this.data = new byte[length];
            }

            System.arraycopy(bytes, offset, this.data, 0, length);
        }

        this.owner = null;
        this.extras = null;
    }

    public void setExtra(int key, Object value) {
        if (this.extras == null) {
            this.extras = new IntKeyHashMap();
        }

        this.extras.put(key, value);
    }

    public BinaryValue(int size) {
        if (size > 0) {
            this.data = new byte[size];
        }

    }

    public BinaryValue(byte[] data) {
        this.data = data;
    }

    @Override
    public Object clone() {
        BinaryValue copy = null;

        try {
            // Object.clone shares owner and extras by reference; only the bytes are duplicated
            // below.
            copy = (BinaryValue) super.clone();
            if (this.data != null) {
                copy.data = ArrayUtil.copyBytes(this.data);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return copy;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof BinaryValue) {
            BinaryValue other = (BinaryValue) object;
            return ArrayUtil.bytesEqual(this.data, other.data);
        } else {
            return false;
        }
    }

    /**
     * Hash looks only at the bytes, matching equals.
     */
    @Override
    public int hashCode() {
        // For bytes {1, 2} the loop gives 0, then 1, then 31 + 2 = 33; null and empty data both
        // hash to 0.
        int hash = 0;
        if (this.data != null) {
            for (byte b : this.data) {
                hash = 31 * hash + b;
            }
        }
        return hash;
    }
}
