package com.valsalia.global;

/**
 * A node whose entries lie where a table of offsets points, as NtxIndexNode keeps them; the
 * ArrayUtil node searches reach entry i through it.
 */
public interface ChildPointers {

  /** The offset of entry i. */
  int getChildPointer(int i);
}
