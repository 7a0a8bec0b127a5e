/*
 * Pairs a byte array, passed to BytesBase, with int values held in an IntBitmap of a given
 * capacity. The static helpers copy those ints into a target bitmap from either a BufferedBytes or
 * a BytesValue source.
 */
package com.valsalia.sql;

import com.valsalia.global.IntBitmap;
import com.valsalia.global.IntList;
import com.valsalia.global.RowIterable;

public class BufferedBytes extends BytesBase {
    IntBitmap bytes;
    public BufferedBytes(BytesValue value, int capacity) {
        super(value.data);
        bytes = new IntBitmap(capacity);
        IntList bs = value.buffer;
        // Walks the BytesValue buffer from its last entry to its first, so the last entry is added
        // first.
        for (int i = bs.size() - 1 ; i >= 0 ; i--) {
            bytes.add(bs.get(i));
        }
    }

    public BufferedBytes(byte[] data, int value, int capacity) {
        super(data);
        bytes = new IntBitmap(capacity);
        bytes.add(value);
    }

    public void addInt(int value) {
        bytes.add(value);
    }

    public void removeAt(int index) {
        bytes.remove(index);
    }

    public final static void appendFrom(IntBitmap target, BytesBase source) {
        if(source instanceof BufferedBytes){
            BufferedBytes bufferedBytes = (BufferedBytes)source;
            target.addAll(bufferedBytes.bytes);
        }else{
            // Any source that is not a BufferedBytes is cast to BytesValue, so any other BytesBase
            // subtype throws ClassCastException here and in readInto.
            BytesValue bytesVal = (BytesValue)source;
            target.appendAll(bytesVal.buffer);
        }
    }

    public final static void readInto(IntBitmap target, BytesBase source) {
        if(source instanceof BufferedBytes) {
            BufferedBytes bufferedBytes = (BufferedBytes) source;
            bufferedBytes.bytes.copyTo((RowIterable) target);
        } else {
            BytesValue bytesVal = (BytesValue) source;
            target.addAll(bytesVal.buffer);
        }
    }
}
