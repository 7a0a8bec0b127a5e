/*
 * Contract for a cached resource that exposes a target object and can be released.
 */
package com.valsalia.concurrent;

public interface Cacheable {
  void release();

  Object getTarget();

}
