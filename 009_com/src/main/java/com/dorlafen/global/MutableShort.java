/*
 * Holds one short value that callers change in place, offering get-then-update and update-then-get
 * forms of set, add, increment and decrement, all sharing the field without synchronization.
 */
package com.dorlafen.global;

/**Mutable short.<br>
 */
public class MutableShort {
    private short value;

    public MutableShort() {
    }

    public MutableShort(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public final short getAndSet(short v) {
        short r = this.value;
        this.value = v;
        return r;
    }

    public final short getAndAdd(short l) {
        short r = this.value;
        // The compound add narrows back to short, so overflow wraps: 32767 plus 1 stores -32768.
        this.value += l;
        return r;
    }

    public final short addAndGet(short l) {
        return value += l;
    }

    public final void add(short l) {
        value += l;
    }

    /**
     * Returns int, but carries the already-wrapped short, so 32767 gives -32768.
     */
    public final int incrementAndGet() {
        return ++value;
    }

    public final void increment() {
        value++;
    }

    public final short decrementAndGet() {
        return --value;
    }

    public final void decrement() {
        value--;
    }

    public final short getAndIncrement() {
        return value++;
    }
}
