/*
 * A growable stack of primitive long values backed by an array. top indexes the last pushed
 * element and is -1 when empty, so size is top + 1 and reset keeps the array.
 */
package com.valsalia.global;

public final class LongStack {
   private long values[];
   private int  top;

   public LongStack () {
      this (10);
   }
   public LongStack (int size) {
      values = new long[size];
      top = -1;
   }
   public long pop () {
      if (top >= 0)
         return values[top--];
      else
         throw new ArrayIndexOutOfBoundsException ("stack underflow");
   }
   public void push (long value) {
      if (top + 1 < values.length)
         values[++top] = value;
      else {
         // Doubling a zero-length array would leave it at zero, so at least one slot is added:
         // sizes go 0, 1, 2, 4.
         resize (Math.max (1, values.length * 2));
         values[++top] = value;
      }
   }
   public void resize (int newLength) {
      if (newLength != values.length) {
         long tmp[] = new long[newLength];
         System.arraycopy (values, 0, tmp, 0, Math.min (values.length, newLength));
         values = tmp;
      }
   }
   public void reset () {
      top = -1;
   }
   public int size () {
      return top + 1;
   }
}
