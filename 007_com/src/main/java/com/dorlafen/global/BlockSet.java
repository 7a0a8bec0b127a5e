package com.dorlafen.global;

/** The block numbers an index node refers to. */
public class BlockSet {
    private final LongList blocks = new LongList();

    public void add(long block) {
        blocks.add(block);
    }

    public long getCount() {
        return blocks.size();
    }

    public long getItem(int i) {
        return blocks.get(i);
    }
}
