/*
 * Keeps Buffer objects in a list guarded by its own lock for reuse; borrow hands out the last
 * stored one or a new Buffer(1024), and giveBack resets length before storing.
 */
package com.dorlafen.global;

public class BufferPool {
	
	private ObjectList buffers = new ObjectList();

	public void clear() {

		synchronized (buffers) {
			buffers.clear();
		}

	}

	public Buffer borrow() {

		synchronized (buffers) {

			if (buffers.size() > 0)
				return (Buffer) buffers.fetchAt(buffers.size() - 1);

			return new Buffer(1024); // create buffer if empty

		}
	}

	public void giveBack(Buffer buf) {
		buf.setLength(0);
		synchronized (buffers) {
			buffers.add(buf);
		}

	}


}
