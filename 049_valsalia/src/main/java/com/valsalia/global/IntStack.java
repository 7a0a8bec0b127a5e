/*
 * Keeps a last-in-first-out stack of ints in an array that grows on demand. push, pop and peek all
 * work at index top, and pop or peek on an empty stack throws ArrayIndexOutOfBoundsException.
 */
package com.valsalia.global;

public final class IntStack {

   private int[] elements;

   /**
    * Index of the current top element, so size is top + 1 and -1 means empty.
    */
   private int top;

   public IntStack() {
      this(10);
   }

   /**
    * size must not be negative. push grows by doubling, and a 0-length array grows to 1.
    */
   public IntStack(int size) {
      elements = new int[size];
      top = -1;
   }

   public int pop() {
      if (top >= 0)
         return elements[top--];
      else
         throw new ArrayIndexOutOfBoundsException("stack underflow");
   }

    public int peek(){
        if (top >= 0)
            return elements[top];
        else
            throw new ArrayIndexOutOfBoundsException("stack underflow");
    }

   public boolean isEmpty(){
       return top < 0;
   }

   public void push(int element) {
      if (top + 1 < elements.length) {
         elements[++top] = element;
      } else {
         resize(Math.max(elements.length * 2, 1));
         elements[++top] = element;
      }
   }

   /**
    * Copies the first min(old, new) elements into a fresh array; a full 10-slot stack is resized
    * to 20 by push.
    */
   public void resize(int newSize) {
      if (newSize != elements.length) {
         int[] temp = new int[newSize];
         System.arraycopy(
             elements,
             0,
             temp,
             0,
             Math.min(elements.length, newSize));
         elements = temp;
      }
   }

   public void clear() {
      top = -1;
   }

   public int size(){
      return top+1;

   }
}
