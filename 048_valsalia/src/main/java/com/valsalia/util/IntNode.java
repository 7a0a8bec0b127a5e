package com.valsalia.util;

/**
 * 单链表中的 int 结点
 */

class IntNode {

  int value;

  /**
   * next stays null until linked, and null marks the end of the list.
   */
  IntNode next = null;

  IntNode(int value) {
    this.value = value;
  }

}
