package com.dorlafen.global;

/**
 * Makes a pool of buffers available.
 */
public class BufferPool {
	private ObjectArrayList available = new ObjectArrayList();

	public void clear() {
		synchronized (available) {
			available.clear();
		}
	}

	/**
	 * Returns a new or reused buffer (always reset)
	 */
	public ByteBuffer acquire() {
		ByteBuffer buffer;

		// Locking on the list serialises pool access between threads.
		synchronized (available) {
			if (available.size() > 0) {
				buffer = (ByteBuffer) available.get(available.size() - 1);
				available.remove(available.size() - 1);
			} else {
				// Used only when the pool holds no buffer.
				buffer = new ByteBuffer(1024);
			}
		}

		return buffer;
	}
	
	/**
	 * Returns a buffer to the pool, after clearing it.
	 */
	public void release(ByteBuffer buffer) {
		// Reset before pooling, so acquired buffers come back reset.
		buffer.clear(); // Clears the buffer
		
		synchronized (available) {
			available.add(buffer);
		}
	}
}
