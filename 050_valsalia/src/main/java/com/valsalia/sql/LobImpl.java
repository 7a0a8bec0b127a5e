package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Walker over a ByteArrayList. While isarray is true, the first change replaces buffer with a new
 * list built from it and clears isarray, so changes go to that new list.
 */
public class LobImpl extends IndexWalker {

    private transient com.valsalia.store.ByteArrayList buffer;

    ///////////////////////////////////
    //  constructors
    ///////////////////////////////////

    public LobImpl(com.valsalia.store.ByteArrayList buffer,
                   boolean isarray,
                   int orderType) {
        super(isarray, orderType);
        this.buffer = buffer;
    }

    @Override
    public int getLength() {
        return buffer.length();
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
        if(isarray) {
            buffer = new com.valsalia.store.ByteArrayList(buffer);
            isarray = false;
        }
        buffer.add(b);
    }

    @Override
    public synchronized void setPosition(int position) {
        if(isarray) {
            buffer = new com.valsalia.store.ByteArrayList(buffer);
            isarray = false;
        }
        buffer.setPosition(position);
    }

    @Override
    public synchronized void setBytes(int rowId, byte[] newImage) {
        if(isarray) {
            buffer = new com.valsalia.store.ByteArrayList(buffer);
            isarray = false;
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


    public static final LobImpl merge(LobImpl o1, LobImpl o2) throws SQLException {
        // The merged walker takes o1's order type and starts with isarray false.
        return new LobImpl(com.valsalia.store.ByteArrayList.merge(o1.buffer, o2.buffer), false, o1.orderType);
    }

    ///////////////////////////////////
    //  overriden and helper methods
    ///////////////////////////////////

    @Override
    protected void walkNode(StepHandler handler) {


        try {
            // The handler is expected to be an AppendCommand. Any failure, a wrong cast included,
            // treats it as a FailedCommand and records its id through remove. If it is neither,
            // the cast in the catch block throws.
            buffer.add(((AppendCommand)handler).bytes);
        } catch (Exception e) {
            remove(((FailedCommand)handler).id);
        }
    }

    @Override
    protected void appendFrom(ByteSource o) throws SQLException {
        buffer.add(o.getBytes());
    }

    @Override
    protected void clearState() {
        buffer.clear();
    }

    @Override
    protected int seekKey(int start, ByteSource key) throws SQLException{
        return buffer.indexOf(key.getBytes(), 0, start);
    };


}
