/*
 * Keeps objects in a circular doubly linked list built around one sentinel header node, whose next
 * is the first element and whose prev is the last. An empty list is a header pointing at itself,
 * so no insert or unlink needs a null check. Every addition goes through insertBefore and every
 * removal through unlink, the two places that change the inherited size counter. Positional access
 * walks from whichever end is nearer, and custom serialization writes the count followed by the
 * values, since the nodes are transient.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LinkedNodeList extends CountedList implements Cloneable, Serializable {

    private transient ListNode header = new ListNode(null, null, null);

    public LinkedNodeList() {
        // The self-loop is the empty state, which the loops below detect with e != header.
        header.next=header.prev=header;
    }

    public void add(Object e) {
        addLast(e);
    }

    public void addLast(Object e) {
        insertBefore(e, header);
    }

    public void addFirst(Object e) {
        // Inserting before the first node, or before the header itself when the list is empty,
        // makes the value the new head.
        insertBefore(e, header.next);
    }

    public void offerLast(Object e) {
        insertBefore(e, header);
    }

    public Object removeFirst() {
        // Returns null on an empty list instead of throwing, which a caller cannot tell apart from
        // a stored null value.
        if (header.next == header) {
            return null;
        }
        Object o = header.next.value;
        unlink(header.next);
        return o;
    }

    public Object removeLast() {
        if (header.prev == header) {
            return null;
        }
        Object o = header.prev.value;
        unlink(header.prev);
        return o;
    }

    public boolean removeObject(Object o) {
        if (o == null) {
            for (ListNode e = header.next; e != header; e = e.next) {
                if (e.value==null) {
                    unlink(e);
                    return true;
                }
            }
        } else {
            for (ListNode e = header.next; e != header; e = e.next) {
                if (o.equals(e.value)) {
                    unlink(e);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The neighbours are joined around e, but e keeps its own links and value, which removeAt
     * relies on to return the value after unlinking.
     */
    private void unlink(ListNode e) {
        e.prev.next = e.next;
        e.next.prev = e.prev;
        size--;
    }

    public Object clone() {
        // Builds a fresh list rather than calling super.clone, so the copy gets its own header and
        // nodes while the element objects are shared.
        LinkedNodeList t = new LinkedNodeList();
        for (ListNode e = header.next; e != header; e = e.next) {
            t.insertBefore(e.value, t.header);
        }
        return t;
    }

    // return a snapshot of the list
    public Object[] snapshot() {
        Object[] t=new Object[size];
        copyInto(t);
        return t;
    }

    /**
     * out must have at least size() slots; any extra slots are left untouched.
     */
    public void copyInto(Object[] out) {
        int i=0;
        for (ListNode e = header.next; e != header; e = e.next) {
            out[i++] = e.value;
        }
    }

    public void clearAll() {
        // Resetting the header's links detaches all nodes at once without walking them.
        header.next=header.prev=header;
        size=0;
    }

    public Object get(int index) {
        return nodeAt(index).value;
    }

    public Object set(int index, Object element) {
        ListNode e = nodeAt(index);
        Object oldVal = e.value;
        e.value = element;
        return oldVal;
    }

    public void insert(int index, Object element) {
        // An index equal to size appends by inserting before the header, since nodeAt would reject
        // that index.
        insertBefore(element, (index==size ? header : nodeAt(index)));
    }

    public Object removeAt(int index) {
        ListNode e = nodeAt(index);
        unlink(e);
        return e.value;
    }

    private ListNode nodeAt(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: "+index+
                                                ", Size: "+size);
        }
        ListNode e = header;
        // Takes the shorter walk. With size 10, index 2 takes three next steps from the header,
        // and index 7 takes three prev steps (i = 10, 9, 8).
        if (index < (size / 2)) {
            for (int i = 0; i <= index; i++) {
                e = e.next;
            }
        } else {
            for (int i = size; i > index; i--) {
                e = e.prev;
            }
        }
        return e;
    }

    public int indexOf(Object o) {
        int i = 0;
        if (o==null) {
            for (ListNode e = header.next; e != header; e = e.next) {
                if (e.value==null) {
                    return i;
                }
                i++;
            }
        } else {
            for (ListNode e = header.next; e != header; e = e.next) {
                if (ObjectUtil.equal(e.value, o)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object o) {
        // i starts at size and drops before each test, so the last node gets index size-1.
        int i=size;
        if (o==null) {
            for (ListNode e = header.prev; e != header; e = e.prev) {
                i--;
                if (e.value==null) {
                    return i;
                }
            }
        } else {
            for (ListNode e = header.prev; e != header; e = e.prev) {
                i--;
                if (o.equals(e.value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    // insert a new node into list
    protected ListNode insertBefore(Object o, ListNode e) {
        // The new node sits before e, and the next line points both of its neighbours back at it
        // to complete the splice.
        ListNode n = new ListNode(o,e,e.prev);
        n.prev.next=n.next.prev=n;
        size++;
        return n;
    }

    // for serialization
    private synchronized void writeObject(ObjectOutputStream s)
        throws IOException {
        s.writeInt(size);
        for (ListNode e = header.next; e != header; e = e.next) {
            s.writeObject(e.value);
        }
    }
    
    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {
        int n = s.readInt();
        // Deserialization does not run this class's field initializer or constructor, so the
        // transient header is rebuilt here. size is zeroed because each addLast counts it up
        // again.
        size = 0;
        header = new ListNode(null, null, null);
        header.next = header.prev = header;
        for (int i = 0; i < n; i++) {
            addLast(s.readObject());
        }
    }

}
