/*
 * Holds a value backed by a BinaryData buffer, read and written by position, with ints encoded and
 * decoded through NumberCodec. Each method that changes the buffer first checks the inherited
 * shared flag under the object's lock. When the flag is set, it swaps in a new BinaryData built
 * from the current one and clears the flag, then makes its change. Two static helpers combine
 * values: concat joins two buffers, and intersect works on IntListValue views.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.binary.BinaryData;
import com.valsalia.global.NumberCodec;

public class BinaryValue extends BaseValue {

    /**
     * Being transient, the buffer is skipped by default Java serialization and is null after
     * deserialization.
     */
    private transient BinaryData buffer;

    public BinaryValue(BinaryData buffer, boolean direct,
                       int type) {

        super(direct, type);
        this.buffer = buffer;
    }

    public int getLength() {
        return buffer.size();
    }

    public void setIntValue(int value) {
        // Encodes the int with NumberCodec and appends it through append.
        append(NumberCodec.toBytes(value));
    }

    /**
     * Synchronized, so the shared check, the swap and the add happen as one step with respect to
     * the other synchronized writers.
     */
    public synchronized void append(byte[] value) {

        // copy the shared buffer before changing it
        if (shared) {
            buffer = new BinaryData(buffer);
            shared = false;
        }
        buffer.add(value);
    }

    /**
     * Despite its name, this only reserves capacity in the buffer. It first does the same shared
     * swap as append.
     */
    public synchronized void setFetchSize(int capacity) {
        if (shared) {
            buffer = new BinaryData(buffer);
            shared = false;
        }
        buffer.ensureCapacity(capacity);
    }

    public synchronized void write(int pos, byte[] bytes) {
        if (shared) {
            buffer = new BinaryData(buffer);
            shared = false;
        }
        buffer.set(pos, bytes);
    }

    protected byte[] getBytesAt(int pos) {
        return buffer.get(pos);
    }

    /*-----------------------------------------------------------------------*
     * Protected Methods and fields
     *-----------------------------------------------------------------------*/

    protected int getIntAt(int pos) {
        return NumberCodec.toInt(buffer.get(pos));
    }

    /*-----------------------------------------------------------------------*
     * Static methods
     *-----------------------------------------------------------------------*/
    public static final BinaryValue concat(BinaryValue left, BinaryValue right) throws SQLException {

        // Neither argument is changed. The result has direct set to false and takes left's type,
        // so right's type is dropped.
        return new BinaryValue(BinaryData.concat(left.buffer, right.buffer), false, left.type);
    }

    /** The positions both sets hold, as a list in left's order. */
    public static final BaseValue intersect(BinaryValue left, BinaryValue right) {
        // Both arguments are wrapped in IntListValue, and the work is left to its intersect.
        return IntListValue.intersect(new IntListValue(left), new IntListValue(right));
    }
}
