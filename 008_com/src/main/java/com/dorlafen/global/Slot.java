/*
 * Pairs an IntVisitor owner with an int index and count.
 */
package com.dorlafen.global;

class Slot {
    protected IntVisitor owner;
    protected int index;
    protected int count;

    protected Slot(IntVisitor o, int s, int c) {
        this.owner = o;
        this.index = s;
        this.count = c;
    }

    /**
     * count is ignored, and owners compare by identity, so two slots are equal only when they
     * share the same owner instance and index.
     */
    public boolean equals(Object o) {
        if ((o instanceof Slot)) {
            Slot s = (Slot)o;
            return (this.owner == s.owner) && (this.index == s.index);
        }
        return false;
    }
}
