/*
 * Recycles ByteBuilder objects through a stack guarded by the list's lock: acquire pops the newest
 * or makes a 1024-capacity builder, and release empties one and keeps it while fewer than 512 are
 * held.
 */
package com.dorlafen.global;

public class BufferPool {
   private ObjectArrayList pool = new ObjectArrayList();
   private static final int MAX_POOL_SIZE = 512;

public void clear() {
  synchronized (this.pool) {
    this.pool.clear();
  }
}

public ByteBuilder acquire() {
  synchronized (this.pool) {
    if (this.pool.size() > 0) {
      return (ByteBuilder)this.pool.takeAt(this.pool.size() - 1);
    }
  }
  return new ByteBuilder(1024);
}

public void release(ByteBuilder o) {
  o.setLength(0);
  synchronized (this.pool) {
    if (this.pool.size() < 512)
      this.pool.add(o);
  }
}
}
