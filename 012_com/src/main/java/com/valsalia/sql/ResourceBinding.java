/*
 * Pairs a Resource owner with a Holder; the holder field is marked transient.
 */
package com.valsalia.sql;

class ResourceBinding {
  protected Resource owner = null;

  protected transient Holder info = null;

  protected ResourceBinding(Resource owner, Holder info) {
    this.owner = owner;
    this.info = info;
  }
}
