/*
 * Hash key pairing an owner Handle, compared by identity, with an int index; equals and hashCode
 * ignore kind, so keys differing only in kind are equal.
 */
package com.dorlafen.global;

class OwnedKey {
    protected Handle owner;
    protected int kind;
    protected int index;
    protected OwnedKey(Handle owner, int value, int kind) {
        this.owner = owner;
        this.index = value;
        this.kind = kind;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof OwnedKey) {
            OwnedKey otherKey = (OwnedKey) obj;
            
            return ((owner == otherKey.owner) && (this.index == otherKey.index));
        }
        return false;
    }

    public int hashCode() {
        // Identity hash keeps hashing consistent with the == owner test in equals.
        return 31 * System.identityHashCode(owner) + index;
    }
}
