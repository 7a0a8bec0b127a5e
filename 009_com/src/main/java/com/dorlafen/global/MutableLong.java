/*
 * Unsynchronized mutable long counter. getAndSet, getAndAdd and getAndIncrement return the value
 * before the change, the AndGet methods return the value after it, and add, increment and
 * decrement return nothing. Arithmetic wraps on overflow as Java long arithmetic does.
 */
package com.dorlafen.global;

public class MutableLong {
	private long value;
	public MutableLong(){}
	public MutableLong(long value){
		this.value = value;
	}
	public long get() {return value;}
	public void set(long value) {this.value = value;}
	public final long getAndSet(long newValue) {
        long old = value;
        value = newValue;
        return old;
    }
	public final long getAndAdd(long delta) {
        long old = value;
        value += delta;
        return old;
    }
	public final long addAndGet(long delta) {
		value += delta;
		return value;
	}
	public final void add(long delta) {
		value += delta;
	}
	public final long incrementAndGet() {
		return ++value;
	}
	public final void increment() {
		++value;
	}
	public final long decrementAndGet() {
		return --value;
	}
	public final void decrement() {
		--value;
	}
	/**
	 * With value 5, this returns 5 and leaves 6, whereas incrementAndGet would return 6.
	 */
	public final long getAndIncrement() {
		return value++;
	}
	public String toString(){
		return Long.toString(value);
	}
}
