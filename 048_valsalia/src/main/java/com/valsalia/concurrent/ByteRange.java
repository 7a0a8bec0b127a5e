package com.valsalia.concurrent;

/**
 * A range given by a start and an end.
 */
class ByteRange
{
  /**
   * Start offset.
   */
  int start;

  /**
   * End offset.
   */
  int end;

  /**
   * Constructor.
   * @param start int
   * @param end int
   */
  ByteRange(int start,int end)
  {
    // Both bounds are stored as given, and their order is not checked.
    this.start=start;
    this.end=end;
  }

}
