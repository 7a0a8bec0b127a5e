package com.valsalia.global;

/**
 * The SQL types a column's text may still be, narrowed value by value as rows are sampled. The
 * state is the number of candidates left: 0 means settled with none, so the column is text.
 */
public class TypeDetector extends IntList {
  public TypeDetector(int capacity) {
    super(capacity);
  }

  public static TypeDetector[] createArray(int count, int capacity) {
    TypeDetector[] detectors = new TypeDetector[count];
    for (int i = 0; i < count; i++) {
      detectors[i] = new TypeDetector(capacity);
    }
    return detectors;
  }

  public void setCandidates(int[] types) {
    clear();
    for (int type : types) {
      add(type);
    }
  }

  /** A quoted value can only be text: no candidate is left. */
  public void markAsText() {
    clear();
  }
}
