package com.valsalia.aggregate;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ObjectArrayList;

/**
 * Where an aggregate keeps the state of each group it sums, averages or collects (missing from
 * the first commit, written from AggregateFunction): the state stays here and the group's slot in
 * the row buffer holds its number, four bytes (so the slot is an INTEGER, as getTypeFor gives it);
 * 0 marks a slot with no state. Writing to a slot that has a state replaces it; a state read for
 * a merge is given up, as the group it came from is merged away.
 */
public class StateStore {
    private final ObjectArrayList states = new ObjectArrayList();

    /** A store for one aggregate; its states stay in memory as long as the aggregate runs. */
    public StateStore(boolean inMemory, ConnectionInfo info) {
    }

    public void write(Object state, byte[] bytes, int offset) {
        int number = ByteCodec.readBigEndian(bytes, offset, 4);
        if (number > 0 && number <= states.size()) {
            states.set(number - 1, state);
        } else {
            states.add(state);
            ByteCodec.writeBigEndian(states.size(), bytes, offset, 4);
        }
    }

    public Object read(byte[] bytes, int offset) {
        int number = ByteCodec.readBigEndian(bytes, offset, 4);
        return number > 0 && number <= states.size() ? states.getElement(number - 1) : null;
    }

    public Object readForMerge(byte[] bytes, int offset) {
        Object state = read(bytes, offset);
        int number = ByteCodec.readBigEndian(bytes, offset, 4);
        if (number > 0 && number <= states.size())
            states.set(number - 1, null);
        return state;
    }
}
