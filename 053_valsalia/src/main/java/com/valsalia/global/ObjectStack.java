package com.valsalia.global;

/**
 * A stack of objects, as DbfConnection's memory-file reader keeps the arrays still being filled:
 * push, the top ones by peek, pop, and the depth.
 */
public class ObjectStack {

  private final ObjectList items = new ObjectList();

  public void push(Object value) {
    items.add(value);
  }

  /** The object n below the top (0 the top one). */
  public Object peek(int n) {
    return items.get(items.size() - 1 - n);
  }

  public Object pop() {
    return items.removeAt(items.size() - 1);
  }

  public int depth() {
    return items.size();
  }
}
