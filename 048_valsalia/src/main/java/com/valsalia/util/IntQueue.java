package com.valsalia.util;

class IntQueue {
   private IntNode head;

   private IntNode tail;

   private int size;

   private IntNode cursor;

   private int cursorIndex;

   protected IntQueue() {
      this.head = null;
      this.tail = null;
      this.size = 0;
      this.cursor = null;
      this.cursorIndex = -1;
   }

   protected void add(int value) {
      IntNode node = new IntNode(value);

      if (this.head == null) {
         this.head = node;
      } else if (this.tail != null) {
         this.tail.next = node;
      }

      this.tail = node;
      ++this.size;
   }

   protected int size() {
      return size;
   }

   protected int get(int index) {
      // walk from the head only when the request is not the next sequential one or the cursor has run past the tail
      if (index != cursorIndex || cursor == null) {
         cursor = head;
         for (int i = 0; i < index; ++i) {
            cursor = cursor.next;
         }

         cursorIndex = index;
      }

      int key = cursor.value;
      cursor = cursor.next;
      ++cursorIndex;
      return key;
   }
}
