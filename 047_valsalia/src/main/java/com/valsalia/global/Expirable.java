/*
 * Callbacks through which a sweeper tests and releases an owner's keys.
 */
package com.valsalia.global;

public interface Expirable
{
  public abstract void release( int keyId );
  
  public abstract boolean isIdle( int keyId );
  
  public abstract boolean isLocked( int keyId );
}
