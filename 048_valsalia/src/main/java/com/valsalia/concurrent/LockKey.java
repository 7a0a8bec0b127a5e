package com.valsalia.concurrent;

/**
 * Key to do synchronized locking.
 */
class LockKey
{
  /**
   * The owning processor.
   */
  protected Processor owner;

  /**
   * The index of the locked item used as one of the lock keys.
   */
  protected int index;

  /**
   * The timeout(in milliseconds) for acquiring the lock.
   */
  protected int timeout = 1000;

  /**
   * Constructor.
   * @param owner Processor
   * @param index int
   * @param timeout int
   */
  protected LockKey(Processor owner, int index, int timeout)
  {
    this.owner = owner;
    this.index = index;
    // This replaces the default of 1000 ms.
    this.timeout = timeout;
  }

  /**
   * Two keys are equal if they have the same owner and index.
   * @param obj Object
   * @return boolean
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof LockKey)
    {
      LockKey key = (LockKey) obj;
      // The owner is compared by identity. timeout plays no part in equality.
      return owner == key.owner && index == key.index;
    }
    else
    {
      return false;
    }
  }
}
