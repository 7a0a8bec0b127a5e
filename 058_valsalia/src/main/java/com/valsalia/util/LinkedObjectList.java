/*
 * Object list kept as a circular doubly linked chain around a sentinel header: header.next is the
 * first element and header.previous the last, and an empty list is the header pointing at itself.
 * Insertions go through insertAfter and removals through unlink, and both keep count in step.
 * Access by index walks from the nearer end. The chain is transient, so serialization writes count
 * and the values and rebuilds the chain when reading.
 */
package com.valsalia.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Referenced classes of package com.valsalia.util:
//            ObjectList, LinkedNode

class LinkedObjectList extends ObjectList
    implements Cloneable, Serializable
{

    private transient LinkedNode header;

    protected LinkedObjectList()
    {
        header = new LinkedNode(null, null, null);
        header.next = header.previous = header;
    }

    public void insert(int row, Object element)
    {
        // Position count means the end, which is the slot before header; any other row puts the
        // element before the node now at that row, so the element takes its index.
        insertAfter(element, row == count ? header : nodeAt(row));
    }

    public boolean append(Object o)
    {
        insertAfter(o, header);
        return true;
    }

    protected LinkedNode insertAfter(Object v, LinkedNode e)
    {
        // Links the new node between e.previous and e, so passing header appends at the tail.
        LinkedNode newNode = new LinkedNode(v, e, e.previous);
        newNode.previous.next = newNode;
        newNode.next.previous = newNode;
        count++;
        return newNode;
    }

    public void clear()
    {
        // Resetting the header's links empties the list without walking the nodes.
        header.next = header.previous = header;
        count = 0;
    }

    public Object clone()
    {
        LinkedObjectList clone = new LinkedObjectList();
        // Walks front to back and appends each value, so the clone keeps the same order.
        for(LinkedNode e = header.next; e != header; e = e.next)
            clone.insertAfter(e.value, clone.header);

        return clone;
    }

    public void copyTo(Object keyTbl[])
    {
        // The target array must have at least count slots.
        int i = 0;
        for(LinkedNode e = header.next; e != header; e = e.next)
            keyTbl[i++] = e.value;

    }

    private LinkedNode nodeAt(int idx)
    {
        if(idx < 0 || idx >= count)
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(idx).append(", Size: ").append(count).toString());
        LinkedNode e = header;
        // Walks forward idx + 1 steps in the first half and backward count - idx steps otherwise,
        // e.g. index 7 of 10 takes 3 steps back.
        if(idx < count / 2)
        {
            for(int i = 0; i <= idx; i++)
                e = e.next;

        } else
        {
            for(int i = count; i > idx; i--)
                e = e.previous;

        }
        return e;
    }

    public Object get(int i)
    {
        return nodeAt(i).value;
    }

    public int indexOf(Object o)
    {
        int i = 0;
        if(o == null)
        {
            for(LinkedNode e = header.next; e != header; e = e.next)
            {
                if(e.value == null)
                    return i;
                i++;
            }

        } else
        {
            for(LinkedNode e = header.next; e != header; e = e.next)
            {
                if(o.equals(e.value))
                    return i;
                i++;
            }

        }
        return -1;
    }

    public int lastIndexOf(Object o)
    {
        int i = count;
        if(o == null)
        {
            for(LinkedNode e = header.previous; e != header; e = e.previous)
            {
                // Decrements before testing so the index is zero-based, starting at count - 1 for
                // the last node.
                i--;
                if(e.value == null)
                    return i;
            }

        } else
        {
            for(LinkedNode e = header.previous; e != header; e = e.previous)
            {
                i--;
                if(o.equals(e.value))
                    return i;
            }

        }
        return -1;
    }

    private synchronized void readContents(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        int size = s.readInt();
        count = 0;
        // The transient header is null after default reading, so a fresh sentinel is built before
        // the values are appended in the order they were written.
        header = new LinkedNode(null, null, null);
        header.next = header.previous = header;
        for(int i = 0; i < size; i++)
            append(s.readObject());

    }

    public Object removeAt(int row)
    {
        LinkedNode node = nodeAt(row);
        unlink(node);
        return node.value;
    }

    private void unlink(LinkedNode e)
    {
        e.previous.next = e.next;
        e.next.previous = e.previous;
        count--;
    }

    public boolean remove(Object o)
    {
        if(o == null)
        {
            // Only the first matching node is unlinked.
            for(LinkedNode e = header.next; e != header; e = e.next)
            {
                if(e.value == null)
                {
                    unlink(e);
                    return true;
                }
            }

        } else
        {
            for(LinkedNode e = header.next; e != header; e = e.next)
            {
                if(o.equals(e.value))
                {
                    unlink(e);
                    return true;
                }
            }

        }
        return false;
    }

    public Object set(int i, Object o)
    {
        LinkedNode node = nodeAt(i);
        Object old = node.value;
        node.value = o;
        return old;
    }

    public Object[] toArray()
    {
        Object rs[] = new Object[count];
        copyTo(rs);
        return rs;
    }

    private void writeObject(ObjectOutputStream s)
        throws IOException
    {
        // defaultWriteObject covers the non-transient fields; the chain follows as count and then
        // each value front to back, the order readContents expects.
        s.defaultWriteObject();
        writeContents(s);
    }

    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
        readContents(s);
    }

    private synchronized void writeContents(ObjectOutputStream s)
        throws IOException
    {
        s.writeInt(count);
        for(LinkedNode e = header.next; e != header; e = e.next)
            s.writeObject(e.value);

    }
}
