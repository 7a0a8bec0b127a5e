package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** this class implements a simple double linked list */
public class Queue extends BaseList implements MapBase,Serializable
{
	private static final long serialVersion=1L;

	/** the header of this queue */
	private transient ListNode header=new ListNode(null,null,null);

	public ListNode getHeader() { return this.header; }

	/** empty constructor */
	public Queue()
	{
		super();
		// Circular list around a sentinel: header.next is the first item, header.prev is the last,
		// and an empty queue has header pointing to itself both ways.
		this.header.next=this.header.prev=this.header;
	}
	/** constructor for specified items - pushed in in order */
	public Queue(BaseList items)
	{
		this();
		for (int i=0;i<items.size();i++) this.addLast(items.get(i));
	}
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		synchronized(this)
		{
			// Only the count and the values are written, because header is transient.
			out.writeInt(this.count);
			for (ListNode cur=this.header.next;cur!=this.header;cur=cur.next)
				out.writeObject(cur.value);
		}
	}
	private synchronized void readObject(ObjectInputStream in) throws
		IOException, ClassNotFoundException
	{
		// count is reset because each addLast below adds one.
		this.count=0;
		int size=in.readInt();
		// A new sentinel is built because field initializers do not run when the object is
		// deserialized.
		this.header=new ListNode(null,null,null);
		this.header.next=this.header.prev=this.header;
		for (int i=0;i<size;i++)
			this.addLast(in.readObject());
	}
	/* Queue operations */
	/** add an item to the end of this queue - same as offerLast
		* @param item the item to be added to the end of the queue
		*/
	public void addLast(Object item) { this.insertBefore(item,this.header); }
	/** add an item to the beginning of this queue
		* @param item the item to be added to the beginning of the queue
		*/
	public void addFirst(Object item) { this.insertBefore(item,this.header.next); }
	/** add an item to the end of this queue - same as addLast
		* @param item the item to be added to the end of the queue
		*/
	public void offerLast(Object item) { this.insertBefore(item,this.header); }
	/** remove the first item from this queue
		* @return the removed item
		*/
	public Object removeFirst()
	{
		if (this.header.next==this.header) return null;
		Object result=this.header.next.value;
		this.unlink(this.header.next);
		return result;
	}
	/** remove the last item from this queue
		* @return the removed item
		*/
	public Object removeLast()
	{
		if (this.header.prev==this.header) return null;
		Object result=this.header.prev.value;
		this.unlink(this.header.prev);
		return result;
	}
	/** remove the first occurence of the specified item from this queue
		* @param element the item to be removed from the queue
		* @return true if the item was found, false if it was not
		*/
	public boolean removeFirstOccurrence(Object element )
	{
		ListNode cur;
		if (element==null)
		{
			for (cur=this.header.next;cur!=this.header;cur=cur.next)
				if (cur.value==null)
				{
					unlink(cur);
					return true;
				}
		}
		else
		{
			for (cur=this.header.next;cur!=this.header;cur=cur.next)
				if (element.equals(cur.value))
				{
					unlink(cur);
					return true;
				}
		}
		return false;
	}
	/** private operation to unlink the specified node from the queue */
	private void unlink(ListNode node)
	{
		// Only the neighbours are relinked; the removed node still points into the list.
		node.prev.next=node.next;
		node.next.prev=node.prev;
		this.count--;
	}
	/* end of Queue operations */
	public Object cloneDeep()
	{
		Queue result=new Queue();
		for (ListNode cur=this.header.next;cur!=this.header;cur=cur.next)
			result.insertBefore(Equality.deepCopy(cur.value),result.header);
		return result;
	}
	public Object clone()
	{
		Queue result=new Queue();
		for (ListNode cur=this.header.next;cur!=this.header;cur=cur.next)
			result.insertBefore(cur.value,result.header);
		return result;
	}
	public Object[] toArray()
	{
		Object[] result=new Object[this.count];
		this.copyInto(result);
		return result;
	}
	public void copyInto(Object[] toDump)
	{
		int i=0;
		// toDump must have at least count slots.
		for (ListNode cur=this.header.next;cur!=this.header;cur=cur.next) toDump[i++]=cur.value;
	}
	public void clear()
	{
		// Resetting the sentinel drops every node at once.
		this.header.next=this.header.prev=this.header;
		this.count=0;
	}
	/* dynamic list operations */
	public Object get(int index) { return this.entryAt(index).value; };
	public Object set(int index,Object element)
	{
		ListNode toChange=this.entryAt(index);
		Object oldVal=toChange.value;
		toChange.value=element;
		return oldVal;
	}
	public void setElement(int index,Object element) { this.entryAt(index).value=element; }
	public void insertAt(int index,Object element)
	{
		// Index == count is allowed here so that inserting before the header appends. entryAt
		// itself rejects that index.
		ListNode spot=(index==this.count) ? this.header : this.entryAt(index);
		this.insertBefore(element,spot);
	}
	public Object removeAt(int index)
	{
		ListNode toRemove=this.entryAt(index);
		this.unlink(toRemove);
		return toRemove.value;
	}
	public void unlinkAt(int index) { this.unlink(this.entryAt(index)); }
	/** get the node at the specified index */
	private ListNode entryAt(int index)
	{
		if ((index<0)||(index>=this.count))
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+this.count);
		else
		{
			ListNode resultN=this.header;
			int i;
			// The walk starts from the nearer end. Example: with count 10 and index 7, it takes
			// three prev steps from the header.
			if (index<this.count/2)
			{
			  for (i=0;i<=index;i++) resultN=resultN.next;
			}
			else
				for (i=this.count;i>index;i--) resultN=resultN.prev;
			return resultN;
		}
	}
	/* end of dynamic list operations */
	public int indexOf(Object element)
	{
		ListNode cur;
		int i=0;
		if (element==null)
		{
			for (cur=this.header.next;cur!=this.header;cur=cur.next,i++)
				if (cur.value==null) return i;
		}
		else
		{
			for (cur=this.header.next;cur!=this.header;cur=cur.next,i++)
				if (Equality.matches(cur.value,element,false)) return i;
		}
		return -1;
	}
	public int lastIndexOf(Object element)
	{
		ListNode cur;
		// i starts at count and is decremented before each test, so the last node gets index count
		// - 1.
		int i=this.count;
		if (element==null)
		{
			for (cur=this.header.prev;cur!=this.header;cur=cur.prev)
			{
				i--;
				if (cur.value==null) return i;
			}
		}
		else
		{
			for (cur=this.header.prev;cur!=this.header;cur=cur.prev)
			{
				i--;
				// Unlike indexOf, the match here uses element.equals.
				if (element.equals(cur.value)) return i;
			}
		}
		return -1;
	}
	/* called from various public functions */
	/** inserts an item into the queue before the specified item
		* @param item the item to be added to the queue
		* @param before the entry before which the element is to be placed
		* @return the newly created entry
		*/
	protected ListNode insertBefore(Object item,ListNode before)
	{
		// The new node points at before and at before.prev; both neighbours are then linked back
		// to it.
		ListNode result=new ListNode(item,before,before.prev);
		result.prev.next=result;
		result.next.prev=result;
		this.count++;
		return result;
	}
}
