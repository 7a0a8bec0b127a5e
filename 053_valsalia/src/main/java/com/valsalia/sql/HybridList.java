/*
 * Holds a list whose first 10000 elements live in an in-memory ObjectList. Each later element is
 * encoded into its own page of a temporary PageStore, overflowIndex maps each overflow position to
 * its page number, and an ObjectCache holds decoded objects. Reads, writes and removals pick a
 * side by comparing the index with threshold. Inserts and removals in the in-memory part move one
 * element across the boundary, so that part stays full while overflow elements exist. The paged
 * store is created the first time an element lands past the boundary. The set-style methods
 * compare rows through ArrayUtil with a collator, append their result after the existing elements,
 * then cut the original prefix away with removeRange.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AccessFactory;
import com.valsalia.concurrent.ConnectionHandle;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.PageStore;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.DataBuffer;
import com.valsalia.global.DataLimit;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ValueChecker;
import com.valsalia.sql.common.ObjectCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class HybridList extends ColumnIndexList implements Cloneable, Serializable
{
	// Elements at or beyond this index are kept in a paged temporary store.
	protected static final int threshold = 10000;
	/**
	 * Holds elements 0 to min(size, threshold) - 1; after any add or insert returns it never holds
	 * more than threshold elements.
	 */
	private transient ObjectList smallList = new ObjectList(512);
	private transient ConnectionInfo tempFile;
	/**
	 * Slot i holds the page number of the element at index threshold + i; it stays null until
	 * initStorage runs, so a non-null value also means the paged store exists.
	 */
	private transient DataLimit overflowIndex;
	private transient PageStore pageStore;
	/**
	 * One encode and decode buffer, reused by every page read and write.
	 */
	private transient DataBuffer buffer;
	private transient ObjectCache cache;

	/**
	 * Runs its body once, because overflowIndex is set on the first call and every later call
	 * returns early.
	 */
	private void initStorage() throws SQLException
	{
		if (overflowIndex != null)
			return;
		overflowIndex = new DataLimit(512);
		VirtualFile raf = AccessFactory.createTempAccess("TEMP", tempFile);
		AccessFactory.writeInitialData(raf, PageStore.createHeader(0), 4096, tempFile);
		pageStore = new PageStore(raf, 3, 4096, tempFile);
		buffer = new DataBuffer(1024);
		cache = new ObjectCache(1024, threshold);
	}

	/**
	 * Returns the cached object for a page, or else reads, decodes and caches it. A read failure
	 * is printed and thrown as an unchecked exception.
	 */
	private Object loadFromStorage(int pageNumber)
	{
		Object object = cache.get(pageNumber);
		if (object == null)
		{
			try
			{
				pageStore.readPage(buffer, pageNumber);
				object = ObjectCodec.decode(buffer);
				cache.put(pageNumber, object);
			}
			catch (SQLException exception)
			{
				System.err.println(exception);
				throw new RuntimeException(exception);
			}
		}
		return object;
	}

	public HybridList(ConnectionInfo tempFile)
	{
		this.tempFile = tempFile;
	}

	/**
	 * Scans from the front and unwraps WeakReference elements to their referent before comparing,
	 * so a cleared reference is compared as null; each index may be fetched through getUnchecked
	 * up to three times.
	 */
	@Override
	public int indexOf(Object object)
	{
		for (int index = 0; index < size; index++)
		{
			if (ValueChecker
					.isEqual((getUnchecked(index) instanceof WeakReference) ? ((WeakReference) getUnchecked(index)).get() : getUnchecked(index),
							object))
			{
				return index;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object object)
	{
		// Scans from the back and compares elements as stored, without the WeakReference
		// unwrapping that indexOf applies.
		for (int index = size - 1; index >= 0; index--)
		{
			if (ValueChecker.isEqual(object, getUnchecked(index)))
			{
				return index;
			}
		}
		return -1;
	}

	@Override
	public Object clone()
	{
		// The copy shares this list's tempFile and receives each element through add, so elements
		// past threshold are written into the copy's own paged store.
		HybridList copy = new HybridList(this.tempFile);
		for (int index = 0, count = size; index < count; index++)
		{
			copy.add(getUnchecked(index));
		}
		return copy;
	}

	@Override
	public Object[] toArray()
	{
		Object[] array = new Object[size];
		toArray(array);
		return array;
	}

	@Override
	public void toArray(Object[] a)
	{
		// The caller's array must hold at least size slots; slots from size onward are left
		// untouched.
		for (int index = 0, count = size; index < count; index++)
		{
			a[index] = getUnchecked(index);
		}
	}

	@Override
	public Object getUnchecked(int index)
	{
		checkIndex(index);
		if (index < threshold)
			return smallList.getUnchecked(index);
		// Example: index 10003 reads page number overflowIndex.get(3), then loads that page
		// through the cache.
		return loadFromStorage(overflowIndex.get(index - threshold));
	}

	@Override
	public Object set(int index, Object toadd)
	{
		checkIndex(index);
		if (index < threshold)
		{
			Object returnElement = smallList.set(index, toadd);
			return returnElement;
		}

		// The old value is read first, because afterwards the slot points at the new page.
		Object returnElement = getUnchecked(index);

		try
		{
			// Encoding restarts at position 0 of the shared buffer; the freshly written page is
			// cached and its number replaces the slot's old one.
			buffer.setPosition(0);
			ObjectCodec.encode(buffer, toadd);
			int pn = pageStore.writePage(-4, buffer.getBytes(), 0, buffer.getLength(), false,
					tempFile.owner);
			cache.put(pn, toadd);
			overflowIndex.set(index - threshold, pn);
		}
		catch (SQLException exception)
		{
			System.err.println(exception);
			throw new RuntimeException(exception);
		}

		return returnElement;
	}

	@Override
	public void add(Object x)
	{
		// Only appends past threshold touch the paged store, and only they call initStorage; size
		// grows after the write succeeds, so a failing encode or write leaves size unchanged.
		if (size < threshold)
		{
			smallList.add(x);
		}
		else
		{
			try
			{
				initStorage();
				buffer.setPosition(0);
				ObjectCodec.encode(buffer, x);
				int pn = pageStore.writePage(-4, buffer.getBytes(), 0, buffer.getLength(), false,
						tempFile.owner);
				cache.put(pn, x);
				overflowIndex.add(pn);
			}
			catch (SQLException exception)
			{
				System.err.println(exception);
				throw new RuntimeException(exception);
			}
		}
		size++;
	}

	@Override
	public void insert(int index, Object x)
	{
		// index == size is accepted and appends.
		if (index > size || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
		}
		if (index < threshold)
		{
			smallList.insert(index, x);
			size++;
			// The in-memory part grew past threshold, so its last element moves to overflow slot
			// 0. Example: with size 10000, inserting at 5 makes smallList 10001 long; element
			// 10000 is removed, and the recursive insert at threshold stores it in the paged
			// store, giving size 10001.
			if (smallList.size() > threshold)
			{
				Object v = smallList.removeAt(threshold);
				size--;
				insert(threshold, v);
			}
		}
		else
		{
			try
			{
				initStorage();
				buffer.setPosition(0);
				ObjectCodec.encode(buffer, x);
				int pn = pageStore.writePage(-4, buffer.getBytes(), 0, buffer.getLength(), false,
						tempFile.owner);
				cache.put(pn, x);
				overflowIndex.insert(index - threshold, pn);
			}
			catch (Exception exception)
			{
				throw new RuntimeException(exception);
			}
			size++;
		}
	}

	@Override
	public Object removeAt(int index)
	{
		checkIndex(index);
		if (index < threshold)
		{
			Object oldValue = smallList.removeAt(index);
			size--;
			// Overflow elements remain, so the first one is pulled back to position 9999 to refill
			// the in-memory part; size is lowered first because insert raises it again. Example:
			// size 10005 minus one removal is 10004, drops to 10003, then returns to 10004.
			if (size >= threshold)
			{
				int v = overflowIndex.get(0);
				overflowIndex.removeAt(0);
				size--;
				insert(9999, loadFromStorage(v));
			}
			return oldValue;
		}
		else
		{
			Object oldValue = getUnchecked(index);
			// Only the mapping slot is dropped; later overflow slots shift down by one.
			overflowIndex.removeAt(index - threshold);
			size--;
			return oldValue;
		}
	}

	@Override
	public boolean remove(Object o)
	{
		int index = indexOf(o);
		if (index < 0)
			return false;
		removeAt(index);
		return true;
	}

	@Override
	public void clear()
	{
		// The paged store is kept, so later overflow writes reuse it and initStorage does nothing.
		if (size > 0)
		{
			smallList.clear();
			if (overflowIndex != null)
				overflowIndex.clear();
			size = 0;
		}
	}

	private void checkIndex(int index)
	{
		if (index >= size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
	}

	private synchronized void writeObject(ObjectOutputStream p)
			throws IOException
	{
		// All fields are transient, so the stream holds only the element count and then each
		// element in order, with overflow elements decoded from their pages first.
		p.writeInt(size);
		for (int i = 0; i < size; i++)
		{
			p.writeObject(getUnchecked(i));
		}
	}

	private synchronized void readObject(ObjectInputStream p)
			throws IOException, ClassNotFoundException
	{
		int count = p.readInt();
		size = 0;
		smallList = new ObjectList(512);
		try
		{
			// A fresh ConnectionInfo replaces the transient tempFile, which stays null if
			// construction fails; overflowIndex is also null here, so elements re-added past
			// threshold get new paged storage.
			tempFile = new ConnectionInfo(0, null, null, null);
		}
		catch (SQLException ignore)
		{
		}
		for (int i = 0; i < count; i++)
		{
			add(p.readObject());
		}
	}

	/**
	 * A row with no equal element is inserted, as a copy, at the position indexOfValue encodes as
	 * -1 - result; a list that starts sorted by the collator stays sorted without duplicates.
	 */
	public void mergeFrom(boolean preSort,
			com.valsalia.sql.common.WrappedResultSet rs, ConnectionHandle h,
			String collator) throws SQLException
	{
		if (preSort)
		{
			removeDuplicates(h, collator);
		}
		for (; rs.next();)
		{
			int index = indexOfValue(rs.getCurrentRow(), collator);
			if (index < 0)
			{
				insert(-1 - index, com.valsalia.global.ArrayUtil
						.copy(rs.getCurrentRow()));
			}
			h.checkCancelled();
		}
	}

	/**
	 * Appends each original element equal to some element of list, then each element of list equal
	 * to one of the first count originals, both by linear search; cutting the first count elements
	 * leaves only the appended ones.
	 */
	public void symmetricDifference(HybridList list, ConnectionHandle h,
			String collator) throws SQLException
	{
		int count = size;
		for (int index = 0; index < count; index++)
		{
			if (searchRange(list, 0, list.size, getUnchecked(index),
					collator) >= 0)
			{
				add(getUnchecked(index));
			}
			h.checkCancelled();
		}
		for (int index = 0; index < list.size; index++)
		{
			if (searchRange(this, 0, count, list.getUnchecked(index),
					collator) >= 0)
			{
				add(list.getUnchecked(index));
			}
			h.checkCancelled();
		}
		removeRange(0, count);
	}

	/**
	 * Binary search over the first count elements relies on them being sorted by the collator;
	 * each matching row appends its matched element, so repeated rows append it repeatedly.
	 */
	public void intersectWith(boolean preSort,
			com.valsalia.sql.common.WrappedResultSet rs, ConnectionHandle h,
			String collator) throws SQLException
	{
		if (preSort)
		{
			removeDuplicates(h, collator);
		}
		int count = size;
		for (; rs.next();)
		{
			int index = com.valsalia.global.ArrayUtil.binarySearch(this, 0, count,
					rs.getCurrentRow(), collator);
			if (index >= 0)
				add(getUnchecked(index));
			h.checkCancelled();
		}
		removeRange(0, count);
	}

	public void retainResults(com.valsalia.sql.common.WrappedResultSet rs,
			ConnectionHandle h, String collator) throws SQLException
	{
		// Collects the distinct result rows into a sorted temporary bag, then compacts the
		// elements with no equal in the bag toward the front; retain never exceeds index, so set
		// overwrites only slots already read.
		HybridList bag = new HybridList(this.tempFile);
		for (; rs.next();)
		{
			int index = bag.indexOfValue(rs.getCurrentRow(), collator);
			if (index < 0)
			{
				bag.insert(-1 - index,
						com.valsalia.global.ArrayUtil.copy(rs.getCurrentRow()));
			}
			h.checkCancelled();
		}
		int retain = 0;
		for (int index = 0, count = size; index < count; index++)
		{
			if (bag.indexOfValue(getUnchecked(index), collator) < 0)
			{
				set(retain++, getUnchecked(index));
			}
			h.checkCancelled();
		}
		removeRange(retain, size);
	}

	public void retainMatching(boolean preSort,
			com.valsalia.sql.common.WrappedResultSet rs, ConnectionHandle h,
			String collator) throws SQLException
	{
		if (preSort)
		{
			removeDuplicates(h, collator);
		}
		// Flags originals that some row matched, then appends the unflagged ones and cuts the
		// prefix, so only unmatched elements remain, in their original order.
		int count = size;
		boolean[] flags = new boolean[count];
		for (; rs.next();)
		{
			int index = com.valsalia.global.ArrayUtil.binarySearch(this, 0, count,
					rs.getCurrentRow(), collator);
			if (index >= 0)
				flags[index] = true;
			h.checkCancelled();
		}
		for (int index = 0; index < count; index++)
		{
			if (!flags[index])
				add(getUnchecked(index));
		}
		removeRange(0, count);
	}

	/**
	 * Builds a sorted copy without duplicates after the original elements, searching only the
	 * region from dataSize onward; a negative result r becomes insertion index -1 - r, and the
	 * original dataSize elements are then cut.
	 */
	public void removeDuplicates(ConnectionHandle h, String collator)
			throws SQLException
	{
		int dataSize = this.size;
		for (int index = 0, count = size; index < count; index++)
		{
			int currentIndex = com.valsalia.global.ArrayUtil.binarySearch(this, dataSize,
					this.size - dataSize, getUnchecked(index), collator);
			if (currentIndex < 0)
			{
				insert(-1 - currentIndex, getUnchecked(index));
			}
			h.checkCancelled();
		}
		removeRange(0, dataSize);
	}

	public void findIndexes(int[] indexes, String collator)
			throws SQLException
	{
		// Passes a new all-false flags array with the same length as indexes.
		findIndexesInto(indexes, new boolean[indexes.length], collator);
	}

	public void findIndexesInto(int[] indexes, boolean[] flags, String collator)
			throws SQLException
	{
		com.valsalia.global.ArrayUtil.findAll(this, 0, size, indexes, flags,
				collator);
	}

	public int indexOfValue(Object value, String collator) throws SQLException
	{
		return com.valsalia.global.ArrayUtil.binarySearch(this, 0, size, value, collator);
	}

	/**
	 * Linear scan of count elements from fromIndex, where a comparison that throws SQLException
	 * counts as no match; returns -1 when nothing matches.
	 */
	private static final int searchRange(HybridList src, int fromIndex,
			int count, Object value, String collator)
	{
		int toIndex = count + fromIndex;
		for (int index = fromIndex; index < toIndex; index++)
		{
			try
			{
				if (com.valsalia.global.ArrayUtil.compare(
						src.getUnchecked(index), value, collator) == 0)
				{
					return index;
				}
			}
			catch (SQLException ignore)
			{
			}
		}
		return -1;
	}

	/**
	 * Below threshold one deleteRange does the work; otherwise removal runs from the top down, one
	 * element at a time, so lower indexes stay valid and each removeAt refills the in-memory part.
	 */
	private void removeRange(int fromIndex, int toIndex)
	{
		if (size < threshold)
		{
			smallList.deleteRange(fromIndex, toIndex);
			size = smallList.size();
		}
		else
		{
			for (int index = toIndex - 1; index >= fromIndex; index--)
			{
				removeAt(index);
			}
		}
	}
}
