package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Walker over a ByteArrayList. While dataSensitive is true, the first change replaces buffer with a new
 * list built from it and clears dataSensitive, so changes go to that new list.
 */
public class LobImpl extends IndexWalker {

    private transient com.valsalia.collection.ByteArrayList buffer;

    ///////////////////////////////////
    //  constructors
    ///////////////////////////////////

    public LobImpl(com.valsalia.collection.ByteArrayList buffer,
                   boolean dataSensitive,
                   int rowsetType) {
        super(dataSensitive, rowsetType);
        this.buffer = buffer;
    }

    @Override
    public int size() {
        return buffer.size();
    }

    ///////////////////////////////////
    //  settor methods
    ///////////////////////////////////

    @Override
    public void remove(int node) {
        // Does not delete anything; it appends the node id, encoded as bytes, to the buffer.
        append(com.valsalia.global.ArrayUtil.toBytes(node));
    }

    @Override
    public synchronized void append(byte[] b) {
        if(dataSensitive) {
            buffer = new com.valsalia.collection.ByteArrayList(buffer);
            dataSensitive = false;
        }
        buffer.add(b);
    }

    @Override
    public synchronized void setPosition(int position) {
        if(dataSensitive) {
            buffer = new com.valsalia.collection.ByteArrayList(buffer);
            dataSensitive = false;
        }
        buffer.setPosition(position);
    }

    @Override
    public synchronized void setBytes(int rowId, byte[] newImage) {
        if(dataSensitive) {
            buffer = new com.valsalia.collection.ByteArrayList(buffer);
            dataSensitive = false;
        }
        buffer.set(rowId, newImage);
    }

    @Override
    protected byte[] getBytesAt(int position) {
        return buffer.get(position);
    }

    @Override
    protected int getRowIdAt(int position) {
        // Row ids are stored as byte arrays and decoded with toInt.
        return com.valsalia.global.ArrayUtil.toInt(buffer.get(position));
    }

    ///////////////////////////////////
    //  static methods
    ///////////////////////////////////


    /** The rows both walkers hold (ExpressionBinder2 ANDs two conditions so), with o1's order type. */
    public static final LobImpl join(LobImpl o1, LobImpl o2) {
        return new LobImpl(com.valsalia.collection.ByteArrayList.intersect(o1.buffer, o2.buffer), false, o1.rowsetType);
    }

    public static final LobImpl merge(LobImpl o1, LobImpl o2) throws SQLException {
        // The merged walker takes o1's order type and starts with dataSensitive false.
        return new LobImpl(com.valsalia.collection.ByteArrayList.merge(o1.buffer, o2.buffer), false, o1.rowsetType);
    }

    ///////////////////////////////////
    //  overriden and helper methods
    ///////////////////////////////////

    @Override
    protected void walkNode(StepHandler handler) {


        try {
            // The handler is expected to be an AppendCommand. Any failure, a wrong cast included,
            // treats it as a FailedCommand and records its rowId through remove. If it is neither,
            // the cast in the catch block throws.
            if(dataSensitive) {
                buffer = new com.valsalia.collection.ByteArrayList(buffer);
                dataSensitive = false;
            }
            buffer.add(((AppendCommand)handler).bytes);
        } catch (Exception e) {
            remove(((FailedCommand)handler).rowId);
        }
    }

    @Override
    protected void appendFrom(ByteSource o) throws SQLException {
        buffer.add(o.getBookmark());
    }

    @Override
    protected void clearState() {
        if(dataSensitive) {
            buffer = new com.valsalia.collection.ByteArrayList(buffer);
            dataSensitive = false;
        }
        buffer.clear();
    }

    @Override
    protected int seekKey(int start, ByteSource key) throws SQLException{
        return buffer.indexOf(key.getBookmark(), 0, start);
    };


    /** The bookmarks in ascending byte order. */
    @Override
    protected synchronized void sort() {
        if(dataSensitive) {
            buffer = new com.valsalia.collection.ByteArrayList(buffer);
            dataSensitive = false;
        }
        byte[][] rows = new byte[buffer.size()][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = buffer.get(i);
        java.util.Arrays.sort(rows, java.util.Arrays::compareUnsigned);
        for (int i = 0; i < rows.length; i++)
            buffer.set(i, rows[i]);
    }
}
