/*
 * Holds one stored value plus references to a left and a right child node.
 */
package com.valsalia.util;

class BinaryNode {
   Object value;

   BinaryNode left;

   BinaryNode right;

   BinaryNode(Object value, BinaryNode left, BinaryNode right) {
      this.value = value;
      this.left = left;
      this.right = right;
   }
}
