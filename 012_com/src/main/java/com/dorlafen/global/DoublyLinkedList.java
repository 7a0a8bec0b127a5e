/*
 * Implements an indexed list as a circular doubly linked ring with one sentinel header node:
 * header.next is the first element, header.prev the last, and an empty list has the header
 * pointing to itself both ways. In this class, insertions go through insertBefore and removals
 * through unlink, and apart from clear and readObject only these two change the inherited count
 * that nodeAt, toArray and insertAt depend on. clone copies element references into a new ring,
 * getValue passes each value through Equality.deepCopy, and custom serialization writes the count
 * and then each value so that readObject can rebuild the ring.
 */
package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DoublyLinkedList extends IndexedList
    implements ValueHolder, Serializable
{

    public ListNode getHeader()
    {
        return header;
    }

    public DoublyLinkedList()
    {
        // The three locals all alias header, so this sets header.next and header.prev to the
        // header itself, forming the empty ring.
        header = new ListNode(null, null, null);
        ListNode listnode = header;
        ListNode listnode1 = header;
        ListNode listnode2 = header;
        listnode1.next = listnode2;
        listnode.prev = listnode2;
    }

    public DoublyLinkedList(IndexedList list)
    {
        this();
        for (int i = 0; i < list.size(); i++)
        {
            // Appends the elements of list in index order.
            add(list.getAt(i));
        }

    }

    @Override
    public void add(Object value)
    {
        // Inserting before the header places the value after the current last node, so add and
        // addLast both append.
        insertBefore(value, header);
    }

    public void addFirst(Object value)
    {
        // On an empty list header.next is the header itself, so this appends as well.
        insertBefore(value, header.next);
    }

    public void addLast(Object value)
    {
        insertBefore(value, header);
    }

    public Object removeFirst()
    {
        if (header.next == header)
        {
            // An empty list returns null, the same result as removing a stored null.
            return null;
        }
        Object value = header.next.value;
        unlink(header.next);
        return value;
    }

    public Object removeLast()
    {
        if (header.prev == header)
        {
            return null;
        }
        Object value = header.prev.value;
        unlink(header.prev);
        return value;
    }

    @Override
    public boolean removeObject(Object value)
    {
        // Only the first match from the front is removed; null is matched by identity because
        // equals cannot be called on it.
        if (value == null)
        {
            for (ListNode node = header.next; node != header; node = node.next)
            {
                if (node.value == null)
                {
                    unlink(node);
                    return true;
                }
            }

        } else
        {
            for (ListNode node = header.next; node != header; node = node.next)
            {
                if (value.equals(node.value))
                {
                    unlink(node);
                    return true;
                }
            }

        }
        return false;
    }

    private void unlink(ListNode node)
    {
        // The removed node keeps its value, which fetchAt reads after unlinking.
        node.prev.next = node.next;
        node.next.prev = node.prev;
        count--;
    }

    @Override
    public Object clone()
    {
        DoublyLinkedList copy = new DoublyLinkedList();
        for (ListNode node = header.next; node != header; node = node.next)
        {
            // The new nodes share the original values.
            copy.insertBefore(node.value, copy.header);
        }

        return copy;
    }

    @Override
    public Object getValue()
    {
        DoublyLinkedList copy = new DoublyLinkedList();
        for (ListNode node = header.next; node != header; node = node.next)
        {
            copy.insertBefore(Equality.deepCopy(node.value), copy.header);
        }

        return copy;
    }

    @Override
    public Object[] toArray()
    {
        // Sized from count, which must match the number of nodes in the ring.
        Object array[] = new Object[count];
        copyInto(array);
        return array;
    }

    @Override
    public void copyInto(Object array[])
    {
        // The array must have at least count slots, or this throws ArrayIndexOutOfBoundsException.
        int i = 0;
        for (ListNode node = header.next; node != header; node = node.next)
        {
            array[i++] = node.value;
        }

    }

    @Override
    public void clear()
    {
        // Resetting both header links empties the ring; the old nodes are no longer reachable from
        // it.
        header.next = ((header.prev = header));
        count = 0;
    }

    @Override
    public Object getAt(int i)
    {
        return nodeAt(i).value;
    }

    @Override
    public Object replaceAt(int i, Object value)
    {
        ListNode node = nodeAt(i);
        Object old = node.value;
        node.value = value;
        return old;
    }

    @Override
    public void setAt(int i, Object value)
    {
        nodeAt(i).value = value;
    }

    @Override
    public void insertAt(int i, Object value)
    {
        // An index equal to count appends at the end; any other out-of-range index makes nodeAt
        // throw, so the valid range is 0 to count inclusive.
        insertBefore(value, i != count ? nodeAt(i) : header);
    }

    @Override
    public Object fetchAt(int i)
    {
        ListNode node = nodeAt(i);
        unlink(node);
        return node.value;
    }

    @Override
    public void removeAt(int i)
    {
        ListNode node = nodeAt(i);
        unlink(node);
    }

    // Walks from whichever end of the list is closer to the index.
    private ListNode nodeAt(int i)
    {
        if (i < 0 || i >= count)
        {
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + count);
        }
        // Example: with count 5 and i 3, 3 is not below 5/2 = 2, so the backward loop runs for k =
        // 5 and 4, stepping from the header to the last node and then to index 3. With i 1, the
        // forward loop takes i+1 = 2 steps.
        ListNode node = header;
        if (i < count / 2)
        {
            for (int j = 0; j <= i; j++)
            {
                node = node.next;
            }

        } else
        {
            for (int k = count; k > i; k--)
            {
                node = node.prev;
            }

        }
        return node;
    }

    @Override
    public int indexOf(Object value)
    {
        int i = 0;
        if (value == null)
        {
            for (ListNode node = header.next; node != header; node = node.next)
            {
                if (node.value == null)
                {
                    return i;
                }
                i++;
            }

        } else
        {
            for (ListNode node = header.next; node != header; node = node.next)
            {
                // Non-null matches here use Equality.areEqual, while lastIndexOf and removeObject
                // use value.equals.
                if (Equality.areEqual(node.value, value, false))
                {
                    return i;
                }
                i++;
            }

        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object value)
    {
        // i starts at count and is decreased before each test, so it always equals the index of
        // the node being checked.
        int i = count;
        if (value == null)
        {
            for (ListNode node = header.prev; node != header; node = node.prev)
            {
                i--;
                if (node.value == null)
                {
                    return i;
                }
            }

        } else
        {
            for (ListNode node = header.prev; node != header; node = node.prev)
            {
                i--;
                if (value.equals(node.value))
                {
                    return i;
                }
            }

        }
        return -1;
    }

    protected ListNode insertBefore(Object value, ListNode target)
    {
        // The new node is linked to target and to target's old predecessor, and then both
        // neighbours are pointed at it; passing header as target appends.
        ListNode node = new ListNode(value, target, target.prev);
        node.prev.next = node;
        node.next.prev = node;
        count++;
        return node;
    }

    private synchronized void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // The count is written first so that readObject knows how many values to read.
        out.writeInt(count);
        ListNode node = header.next;
        do
        {
            if (node == header)
            {
                break;
            }
            out.writeObject(node.value);
            node = node.next;
        } while (true);
    }

    private synchronized void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // header is transient and must be recreated before add can link anything; count restarts
        // at zero because add increases it once per value read.
        count = 0;
        int i = in.readInt();
        header = new ListNode(null, null, null);
        ListNode listnode = header;
        ListNode listnode1 = header;
        ListNode listnode2 = header;
        listnode1.next = listnode2;
        listnode.prev = listnode2;
        for (int j = 0; j < i; j++)
        {
            add(in.readObject());
        }

    }

    private static final long serialVersionUID = 1L;
    /**
     * Transient because writeObject serializes the values itself.
     */
    private transient ListNode header;
}
