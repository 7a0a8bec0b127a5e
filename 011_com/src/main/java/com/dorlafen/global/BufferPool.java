/*
 * Stack of reusable BinaryWriter buffers: acquire pops the last released one or makes a new one,
 * and release rewinds it to position 0 and keeps it while fewer than 512 are pooled.
 */
package com.dorlafen.global;

public class BufferPool {
	private ObjectArrayList buffers = new ObjectArrayList();
	
	private static final int maxPoolSize=512;
	
	public void clear() {
		synchronized(buffers) {
			buffers.clear();
		}
	}
	
	public BinaryWriter acquire() {
		synchronized(buffers) {
			if (buffers.size()>0) return (BinaryWriter)buffers.removeAt(buffers.size()-1);
			else return new BinaryWriter(1024);
		}
	}
	
	public void release(BinaryWriter buffer) {
		buffer.setPosition(0);
		synchronized(buffers) {
			if (buffers.size()<maxPoolSize) buffers.add(buffer);
		}
	}
}
