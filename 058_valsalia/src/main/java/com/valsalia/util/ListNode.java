/*
 * Singly linked list node holding one int, with a next link that starts as null.
 */
package com.valsalia.util;

class ListNode
{
    int value;

    ListNode(int value)
    {
        this.value = value;
    }

    ListNode next = null;
}
