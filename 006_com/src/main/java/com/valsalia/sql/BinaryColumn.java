package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrayUtil;

/**
 * List of binary values with sorted lookup.
 *
 */
public class BinaryColumn extends ExecutableCommand {
    private transient com.valsalia.collection.IntVector buffer;

    public BinaryColumn(com.valsalia.collection.IntVector intvector, boolean flag, int i) {
        super(flag, i);
        buffer = intvector;
    }

    public int size() {
        return buffer.size();
    }

    public void writeIntBytes(int i) {
        append(com.dorlafen.global.ByteUtils.toBytes(i));
    }

    /**
     * While the copy-on-write flag (descending) is set, the vector is copied before the first change and the flag is cleared,
     * so only the first write after sharing pays for the copy. truncate and setBytes follow the
     * same rule.
     */
    public synchronized void append(byte[] abyte0) {
        if (descending) {
            buffer = new com.valsalia.collection.IntVector(buffer);
            descending = false;
        }
        buffer.add(abyte0);
    }

    public synchronized void truncate(int i) {
        if (descending) {
            buffer = new com.valsalia.collection.IntVector(buffer);
            descending = false;
        }
        buffer.addInt(i);
    }

    public synchronized void setBytes(int i, byte[] abyte0) {
        if (descending) {
            buffer = new com.valsalia.collection.IntVector(buffer);
            descending = false;
        }
        buffer.set(i, abyte0);
    }

    public synchronized void setNull(int i) {
        if (descending) {
            buffer = new com.valsalia.collection.IntVector(buffer);
            descending = false;
        }
        buffer.set(i, null);
    }

    protected byte[] getBytesAt(int i) {
        return buffer.get(i);
    }

    protected int getIntAt(int i) {
        return com.dorlafen.global.ByteUtils.toInt(buffer.get(i));
    }

    /**
     * The result holds the values found in both columns in one new vector. It starts with its
     * copy-on-write flag cleared and takes its order from the first column.
     */
    public static final BinaryColumn merge(BinaryColumn first, BinaryColumn second)
            throws SQLException {
        return new BinaryColumn(com.valsalia.collection.IntVector.merge(first.buffer,
                second.buffer), false, first.order);
    }

    /**
     * Any exception from the cast or the add sends the value down the count path. A visitor that
     * is neither type then fails there with a ClassCastException.
     */
    protected void process(com.valsalia.sql.CommandVisitor cv) {
        try {
            append(((BinaryVisitor)cv).data);
        } catch (Exception e) {
            // not a binary value: store its integer count instead
            writeIntBytes(((RowCountTracker)cv).count);
        }
    }

    protected void readFrom(AbstractExpression expression) throws SQLException {
        append(expression.getBytes());
    }

    // sorts a copy of the values, keeping their original positions
    protected Object getValue() throws SQLException {
        byte[][] dbs = new byte[buffer.size()][];
        // Exactly size() entries are copied from the backing array, so the sort never sees slots
        // past the end of the list.
        System.arraycopy(buffer.getArray(), 0, dbs, 0,buffer.size());

        int[] ints= new int[dbs.length];
        // ints starts as the identity and is reordered together with dbs. For values {c, a, b} the
        // result is {a, b, c} with positions {1, 2, 0}.
        for (int i = 0; i < ints.length; i++) ints[i]=i;

        ByteArrayUtil.sort(dbs,ints,0,dbs.length,null);
        return new Object[]{dbs,ints};
    }

    // binary search in the sorted values; returns the original position or the negative search result
    protected int apply(Object indexesObj, AbstractExpression expression)
            throws SQLException {

        Object[] objs = (Object[]) indexesObj;

        byte[][] results = (byte[][]) objs[0];
        int[] ints= (int[])objs[1];

        // A hit is mapped back to its position before sorting. A negative result is returned
        // unchanged, so callers test for below zero.
        int low=ByteArrayUtil.binarySearch(results,0,results.length,expression.getBytes());
        if(low>=0) low=ints[low];
        return low;
    }
}
