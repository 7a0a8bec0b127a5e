package com.valsalia.sql;

/**
 * A stream a ValueBlock keeps beside its values: told when a value changes and given another
 * block's stream when the block copies that block's row. Written from its caller (ValueBlock).
 */
public interface ValueStream {

  void invalidate();

  void copyFrom(ValueStream source);
}
