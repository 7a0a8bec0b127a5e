package com.valsalia.global;

/**
  * Classes that implement it are Cloneable and can create copies of themselves.
  */
public interface Copyable extends CloneInterface
{
  /**
   * Produces a separate copy of the implementing object.
   */
  public Object copy();
}
