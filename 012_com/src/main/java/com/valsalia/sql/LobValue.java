package com.valsalia.sql;

/**
 * A large value held as bytes in a buffer of its own, which a row buffer fills in place: accept
 * takes the new content (bytes, or a number as its eight bytes), complete ends the row's update.
 */
public class LobValue implements RecordSink {
    private byte[] data;
    private int length;

    public LobValue(int size) {
        data = new byte[size];
    }

    @Override
    public void accept(Object value) {
        set(ValueConverter.objectToBytes(value));
    }

    @Override
    public void complete() {
    }

    private void set(byte[] bytes) {
        if (bytes == null) {
            length = 0;
            return;
        }
        if (bytes.length > data.length) {
            data = new byte[bytes.length];
        }
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        length = bytes.length;
    }

    public void copyFrom(LobValue other) {
        set(toBytes(other));
    }

    /**
     * The bytes of a value: a LobValue's content, or the value as ValueConverter turns it into
     * bytes.
     */
    public static byte[] toBytes(Object value) {
        if (value instanceof LobValue) {
            LobValue lob = (LobValue) value;
            byte[] b = new byte[lob.length];
            System.arraycopy(lob.data, 0, b, 0, lob.length);
            return b;
        }
        return ValueConverter.objectToBytes(value);
    }
}
