/*
 * Declares one method that returns a textual description of its implementer.
 */
package com.dorlafen.global;

public interface Describable {
     public String describe();
}
