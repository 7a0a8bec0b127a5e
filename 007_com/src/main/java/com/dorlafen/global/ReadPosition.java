package com.dorlafen.global;

/**
 * The position of a reader walking a column of values or a byte array. getPosition is the step of
 * a scan (AbstractColumn.hasMore): it moves to the next position and returns it; get, position and
 * readInt give the current position without moving.
 */
public class ReadPosition {
    private int position;

    public ReadPosition() {
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void set(int position) {
        this.position = position;
    }

    public final int get() {
        return position;
    }

    public final int position() {
        return position;
    }

    public final int readInt() {
        return position;
    }

    /** Moves to the next position and returns the one it left (the byte a reader takes). */
    public final int next() {
        return position++;
    }

    public final void skip() {
        position++;
    }

    public final void advance() {
        position++;
    }

    /** Moves back one position (un-reads the byte next took). */
    public final void back() {
        position--;
    }

    /** Moves to the next position and returns it. */
    public final int getPosition() {
        return ++position;
    }
}
