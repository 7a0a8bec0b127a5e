/*
 * Holds a last-in-first-out stack of long values in an array and doubles the array when a push
 * finds it full. pop on an empty stack throws ArrayIndexOutOfBoundsException.
 */
package com.valsalia.global;

public final class LongStack {

   private long[] elements;

   private int top;

   public LongStack() {
      this(10);
   }

   /**
    * size must not be negative. push grows by doubling, and a 0-length array grows to 1.
    */
   public LongStack(int size) {
      elements = new long[size];
      top = -1;
   }

   /**
    * Only moves top down; the popped value stays in the array until a later push overwrites it.
    */
   public long pop() {
      if (top >= 0)
         return elements[top--];
      else
         throw new ArrayIndexOutOfBoundsException("stack underflow");
   }

   public void push(long element) {
      if (top + 1 < elements.length) {
         elements[++top] = element;
      } else {
         resize(Math.max(elements.length * 2, 1));
         elements[++top] = element;
      }
   }

   public void resize(int newSize) {
      if (newSize != elements.length) {
         long[] temp = new long[newSize];
         System.arraycopy(
             elements,
             0,
             temp,
             0,
             Math.min(elements.length, newSize));
         elements = temp;
      }
   }

   /**
    * Resets top so size returns 0, leaving the array and its capacity unchanged.
    */
   public void clear() {
      top = -1;
   }

   public int size(){
      return top+1;

   }
}
