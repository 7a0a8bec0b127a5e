/*
 * Holds a QueryContext and releases it at most once, either through release or at finalization.
 */
package com.valsalia.sql;

abstract class ResourceHolder {
  protected transient QueryContext handle = null;

  protected void finalize() {
    release( -1);
  }

  protected void release(int id) {
    if (handle != null) {
      handle.release(id);
      handle = null;
    }
  }

}
