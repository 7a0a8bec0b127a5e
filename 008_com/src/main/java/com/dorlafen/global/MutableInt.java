/*
 * Holds one int that starts at zero and offers read-then-change and change-then-read updates; no
 * method synchronizes, and values wrap like plain int arithmetic.
 */
package com.dorlafen.global;

public class MutableInt
{
    private int value;

    public MutableInt()
    {
    }

    public int get()
    {
        return value;
    }

    public void set(int v)
    {
        value = v;
    }

    public final int getAndSet(int newValue)
    {
	int current = value;
	value = newValue;
	return current;
    }

    /**
     * Returns the value before the change: with value 5, getAndAdd(3) returns 5 and leaves 8.
     */
    public final int getAndAdd(int delta)
    {
	int current = value;
	value += delta;
	return current;
    }

    /**
     * Does the same update as getAndAdd but returns the new value, 8 in that example.
     */
    public final int addAndGet(int delta)
    {
	value += delta;
	return value;
    }

    public final void add(int delta)
    {
	value += delta;
    }

    public final int incrementAndGet()
    {
	value++;
	return value;
    }
    
    public final void increment()
    {
	value++;
    }

    public final int decrementAndGet()
    {
	value--;
	return value;
    }
    
    public final void decrement()
    {
	value--;
    }

    public final int getAndIncrement()
    {
	int current = value;
	value++;
	return current;
    }
}
