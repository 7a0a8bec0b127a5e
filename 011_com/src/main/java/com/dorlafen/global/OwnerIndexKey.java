/*
 * Hash key pairing an owner, compared by identity, with an index; slot is carried but left out of
 * equals and hashCode, so keys that differ only in slot match.
 */
package com.dorlafen.global;

class OwnerIndexKey {
  protected KeyOwner owner;
  protected int index;
  protected int slot;
  protected OwnerIndexKey(KeyOwner owner, int index, int slot) {
    this.owner=owner;
    this.index=index;
    this.slot=slot;
  }
  public boolean equals(Object json) {
    if (json instanceof OwnerIndexKey) {
      OwnerIndexKey oik=(OwnerIndexKey)json;
      return owner==oik.owner && index==oik.index;
    } else return false;
  }
  public int hashCode() {
    return System.identityHashCode(owner)*31+index;
  }
}
