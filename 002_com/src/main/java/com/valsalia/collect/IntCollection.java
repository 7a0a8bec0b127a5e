package com.valsalia.collect;

/**
 * A sequence of ints read by position, as IntList.retainIn reads its source.
 */
public interface IntCollection {
  int getSize();

  int get(int index);
}
