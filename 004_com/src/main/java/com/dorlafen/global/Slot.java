/*
 * Identifies a position within an owner by owner identity and index; the span plays no part in
 * equality.
 */
package com.dorlafen.global;

class Slot
{
  protected Owner owner;
  protected int index;
  protected int span;

  protected Slot(Owner owner, int index, int span) {
    this.owner = owner;
    this.index = index;
    this.span = span;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof Slot) {
      Slot slot = (Slot)other;
      return (this.owner == slot.owner && this.index == slot.index);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the owner's identity hash to agree with the == test in equals; span is ignored by both.
    return System.identityHashCode(this.owner) * 31 + this.index;
  }
}
