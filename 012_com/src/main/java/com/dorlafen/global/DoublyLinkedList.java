package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Circular list around a sentinel header node. header.next is the first element and header.prev is
 * the last. An empty list has both pointing back at the header.
 */
public class DoublyLinkedList extends IndexedList
    implements ValueHolder, Serializable
{

    public ListNode getHeader()
    {
        return header;
    }

    public DoublyLinkedList()
    {
        // The sentinel carries a null value and starts linked to itself, so inserts never need a
        // null check.
        header = new ListNode(null, null, null);
        ListNode listnode = header;
        ListNode listnode1 = header;
        ListNode listnode2 = header;
        listnode1.next = listnode2;
        listnode.prev = listnode2;
    }

    public DoublyLinkedList(IndexedList indexedlist)
    {
        this();
        for (int i = 0; i < indexedlist.size(); i++)
        {
            add(indexedlist.getAt(i));
        }

    }

    @Override
    public void add(Object obj)
    {
        insertBefore(obj, header);
    }

    public void addFirst(Object obj)
    {
        insertBefore(obj, header.next);
    }

    public void addLast(Object obj)
    {
        insertBefore(obj, header);
    }

    public Object removeFirst()
    {
        if (header.next == header)
        {
            return null;
        }
        Object obj = header.next.value;
        unlink(header.next);
        return obj;
    }

    public Object removeLast()
    {
        if (header.prev == header)
        {
            return null;
        }
        Object obj = header.prev.value;
        unlink(header.prev);
        return obj;
    }

    @Override
    public boolean removeObject(Object obj)
    {
        if (obj == null)
        {
            for (ListNode listnode1 = header.next; listnode1 != header; listnode1 = listnode1.next)
            {
                if (listnode1.value == null)
                {
                    unlink(listnode1);
                    return true;
                }
            }

        } else
        {
            for (ListNode listnode = header.next; listnode != header; listnode = listnode.next)
            {
                if (obj.equals(listnode.value))
                {
                    unlink(listnode);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * The removed node keeps its own next and prev links; only its neighbours are rewired.
     */
    private void unlink(ListNode listnode)
    {
        listnode.prev.next = listnode.next;
        listnode.next.prev = listnode.prev;
        count--;
    }

    @Override
    public Object clone()
    {
        // Values are shared with this list; only the nodes are new. getValue passes each value
        // through Equality.deepCopy instead.
        DoublyLinkedList doublylinkedlist = new DoublyLinkedList();
        for (ListNode listnode = header.next; listnode != header; listnode = listnode.next)
        {
            doublylinkedlist.insertBefore(listnode.value, doublylinkedlist.header);
        }

        return doublylinkedlist;
    }

    @Override
    public Object getValue()
    {
        DoublyLinkedList doublylinkedlist = new DoublyLinkedList();
        for (ListNode listnode = header.next; listnode != header; listnode = listnode.next)
        {
            doublylinkedlist.insertBefore(Equality.deepCopy(listnode.value), doublylinkedlist.header);
        }

        return doublylinkedlist;
    }

    @Override
    public Object[] toArray()
    {
        Object aobj[] = new Object[count];
        copyInto(aobj);
        return aobj;
    }

    @Override
    public void copyInto(Object aobj[])
    {
        // The array must hold at least count elements, or an ArrayIndexOutOfBoundsException is
        // thrown.
        int i = 0;
        for (ListNode listnode = header.next; listnode != header; listnode = listnode.next)
        {
            aobj[i++] = listnode.value;
        }

    }

    @Override
    public void clear()
    {
        header.next = ((header.prev = header));
        count = 0;
    }

    @Override
    public Object getAt(int i)
    {
        return nodeAt(i).value;
    }

    @Override
    public Object replaceAt(int i, Object obj)
    {
        ListNode listnode = nodeAt(i);
        Object obj1 = listnode.value;
        listnode.value = obj;
        return obj1;
    }

    @Override
    public void setAt(int i, Object obj)
    {
        nodeAt(i).value = obj;
    }

    @Override
    public void insertAt(int i, Object obj)
    {
        // An index equal to count appends at the end, because nodeAt rejects that index.
        insertBefore(obj, i != count ? nodeAt(i) : header);
    }

    @Override
    public Object fetchAt(int i)
    {
        ListNode listnode = nodeAt(i);
        unlink(listnode);
        return listnode.value;
    }

    @Override
    public void removeAt(int i)
    {
        ListNode listnode = nodeAt(i);
        unlink(listnode);
    }

    // Walks from whichever end of the list is closer to the index.
    private ListNode nodeAt(int i)
    {
        if (i < 0 || i >= count)
        {
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + count);
        }
        ListNode listnode = header;
        // For example, with count 10, index 3 takes 4 steps forward from the header. Index 7 takes
        // 3 steps back, through indexes 9, 8 and 7.
        if (i < count / 2)
        {
            for (int j = 0; j <= i; j++)
            {
                listnode = listnode.next;
            }

        } else
        {
            for (int k = count; k > i; k--)
            {
                listnode = listnode.prev;
            }

        }
        return listnode;
    }

    @Override
    public int indexOf(Object obj)
    {
        int i = 0;
        if (obj == null)
        {
            for (ListNode listnode1 = header.next; listnode1 != header; listnode1 = listnode1.next)
            {
                if (listnode1.value == null)
                {
                    return i;
                }
                i++;
            }

        } else
        {
            for (ListNode listnode = header.next; listnode != header; listnode = listnode.next)
            {
                // Non-null matches here use Equality.areEqual, while lastIndexOf and removeObject
                // use obj.equals.
                if (Equality.areEqual(listnode.value, obj, false))
                {
                    return i;
                }
                i++;
            }

        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object obj)
    {
        // The index starts at count and is decremented before each test, so the last node is count
        // - 1.
        int i = count;
        if (obj == null)
        {
            for (ListNode listnode1 = header.prev; listnode1 != header; listnode1 = listnode1.prev)
            {
                i--;
                if (listnode1.value == null)
                {
                    return i;
                }
            }

        } else
        {
            for (ListNode listnode = header.prev; listnode != header; listnode = listnode.prev)
            {
                i--;
                if (obj.equals(listnode.value))
                {
                    return i;
                }
            }

        }
        return -1;
    }

    protected ListNode insertBefore(Object obj, ListNode listnode)
    {
        // The new node sits between the given node and its predecessor. The two assignments below
        // splice it into both directions.
        ListNode listnode1 = new ListNode(obj, listnode, listnode.prev);
        listnode1.prev.next = listnode1;
        listnode1.next.prev = listnode1;
        count++;
        return listnode1;
    }

    private synchronized void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        // The stream holds the count followed by each value in list order; readObject reads it
        // back in that order.
        objectoutputstream.writeInt(count);
        ListNode listnode = header.next;
        do
        {
            if (listnode == header)
            {
                break;
            }
            objectoutputstream.writeObject(listnode.value);
            listnode = listnode.next;
        } while (true);
    }

    private synchronized void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
        // count is reset because each add below increments it. The sentinel is rebuilt because
        // header is transient.
        count = 0;
        int i = objectinputstream.readInt();
        header = new ListNode(null, null, null);
        ListNode listnode = header;
        ListNode listnode1 = header;
        ListNode listnode2 = header;
        listnode1.next = listnode2;
        listnode.prev = listnode2;
        for (int j = 0; j < i; j++)
        {
            add(objectinputstream.readObject());
        }

    }

    private static final long serialVersionUID = 1L;
    private transient ListNode header;
}
