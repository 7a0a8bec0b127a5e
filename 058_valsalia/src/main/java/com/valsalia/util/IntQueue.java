/*
 * First-in first-out list of ints in singly linked nodes, with a read cursor so that getAt is
 * cheap when indexes are read in increasing order.
 */
package com.valsalia.util;

class IntQueue
{

    private ListNode head;
    private ListNode tail;
    private int size;
    private ListNode cursor;
    private int cursorIndex;

    protected IntQueue()
    {
        head = null;
        tail = null;
        size = 0;
        cursor = null;
        cursorIndex = -1;
    }

    protected void add(int inValue)
    {
        ListNode node = new ListNode(inValue);
        if(head == null)
            head = node;
        else
        if(tail != null)
            tail.next = node;
        tail = node;
        size++;
    }

    protected int getAt(int inIndex)
    {
        // Any index other than the one after the last read restarts the walk from head, e.g.
        // reading 0, 1, 2 walks once, while reading 2 and then 0 walks twice.
        if(inIndex != cursorIndex)
        {
            cursor = head;
            for(int i = 0; i < inIndex; i++)
                cursor = cursor.next;

            cursorIndex = inIndex;
        }
        int value = cursor.value;
        cursor = cursor.next;
        cursorIndex++;
        return value;
    }

    protected int size()
    {
        return size;
    }
}
