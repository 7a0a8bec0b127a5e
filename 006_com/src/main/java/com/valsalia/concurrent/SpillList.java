/*
 * Holds a growable list of objects that, past a threshold count, wraps newly stored Serializable
 * elements in PageHolder objects backed by a PageLoader. Callers get the unwrapped objects back
 * through getElement. softSlots is a table of at most threshold entries, indexed by position
 * modulo threshold, that keeps the PageRef last stored or read at that slot. Putting a new ref
 * there calls unpin on the one it displaces. With a memory-only config, no loader is made and the
 * threshold becomes Integer.MAX_VALUE, so nothing is wrapped. The loader is closed on release only
 * when this list created it.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.Attachment;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.Database;
import com.dorlafen.global.Equality;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.ObjectListBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class SpillList extends ObjectListBase implements IndexedList, Serializable {
	private static final long FORMAT_VERSION = 1L;
	/**
	 * Each entry is either the element itself or a PageRef wrapping it.
	 */
	protected transient Object[] elements;
	/**
	 * Length grows with the list but never past threshold.
	 */
	protected transient PageRef[] softSlots;
	private transient ConnectionConfig connectionInfo;
	private transient int threshold;
	private transient Database context;
	private transient PageLoader loader;
	/**
	 * True only when the constructor built the loader; a loader shared from another list is left
	 * open on release.
	 */
	private transient boolean ownsLoader;

	protected void finalize() {
		this.release();
	}

	public void release() {
		this.connectionInfo = null;
		if (this.elements != null) {
			this.elements = null;
		}
		this.softSlots = null;
		if ((this.ownsLoader) && (this.loader != null)) {
			this.loader.close();
		}
		this.loader = null;
		this.context = null;
	}

	public SpillList(int threshold, Database database,
			ConnectionConfig connectionInfo, Attachment attached) {
		this(threshold, database, connectionInfo, null, attached);
	}

	public SpillList(Database database, ConnectionConfig connectionInfo,
			Attachment attached) {
		this(connectionInfo.spillThreshold, database, connectionInfo, null,
				attached);
	}

	/**
	 * The new list shares the source's loader and does not own it; it copies no elements, and its
	 * threshold comes from connectionInfo, not from the source list.
	 */
	public SpillList(SpillList spillList) {
		this(spillList.connectionInfo.spillThreshold, spillList.context,
				spillList.connectionInfo, spillList.loader,
				spillList.loader == null ? null : spillList.loader.attachment);
	}

	private SpillList(int threshold, Database database,
			ConnectionConfig connectionInfo, PageLoader loader,
			Attachment attached) {
		this.threshold = threshold;

		// Both arrays start with capacity 5 and grow in ensureCapacity.
		this.elements = new Object[5];
		this.softSlots = new PageRef[5];

		this.context = database;
		this.connectionInfo = connectionInfo;
		this.loader = loader;

		if (this.loader == null) {
			// With no loader to page through, the threshold is raised so that shouldSpill is never
			// true.
			if ((connectionInfo).isMemoryOnly())
				this.threshold = 2147483647;
			else {
				this.loader = new PageLoader(database, connectionInfo, false,
						attached);
				this.ownsLoader = true;
			}
		}
	}

	public int indexOf(Object element) {
		for (int ii = 0; ii < this.elementCount; ii++) {
			// After getElement unwraps any PageRef, a WeakReference element is compared by its
			// referent.
			Object curr = (this.getElement(ii) instanceof WeakReference) ? ((WeakReference) this
					.getElement(ii)).get() : this.getElement(ii);
			if (Equality.matches(curr, element, false))
				return ii;
		}
		return -1;
	}

	public int lastIndexOf(Object element) {
		for (int ii = this.elementCount - 1; ii >= 0; ii--) {
			Object curr = (this.getElement(ii) instanceof WeakReference) ? ((WeakReference) this
					.getElement(ii)).get() : this.getElement(ii);
			if (Equality.matches(element, curr, false))
				return ii;
		}
		return -1;
	}

	/**
	 * The copy builds its own loader from the same attachment; getElement unwraps each element, and add
	 * spills it again past the threshold.
	 */
	public Object clone() {
		Attachment attached = (this.loader == null) ? null : this.loader.attachment;
		SpillList spillList = new SpillList(this.threshold, this.context,
				this.connectionInfo, attached);
		for (int ii = 0; ii < this.elementCount; ii++)
			spillList.add(this.getElement(ii));
		return spillList;
	}

	public Object[] toArray() {
		Object[] returns = new Object[elementCount];
		copyInto(returns);
		return returns;
	}

	public void copyInto(Object[] anArray) {
		for (int ii = 0; ii < this.elementCount; ii++)
			anArray[ii] = getElement(ii);
	}

	public Object getElement(int index) {
		this.checkIndex(index);
		Object curr = this.elements[index];
		if (curr instanceof PageRef) {
			// With threshold 100, index 250 uses slot 50; if the slot already holds this ref it is
			// read directly, otherwise the old occupant is unpinned and replaced.
			int ithSlot = index % this.threshold;
			if (this.softSlots[ithSlot] == curr)
				curr = ((PageRef) curr).get();
			else {
				if (this.softSlots[ithSlot] != null) {
					this.softSlots[ithSlot].unpin();
				}
				this.softSlots[ithSlot] = (PageRef) curr;
				curr = ((PageRef) curr).get();
			}
		}
		return curr;
	}

	private boolean shouldSpill(Object elem) {
		// The test uses the current count, not the index: with threshold 3, spilling starts once
		// four elements are held, and after that set wraps even index 0.
		return (elementCount > this.threshold) && (elem instanceof Serializable);
	}

	public Object set(int index, Object element) {
		this.checkIndex(index);
		Object curr = this.elements[index];
		if (shouldSpill(element)) {
			PageRef ref = null;
			// An element that is already a PageRef is stored as it is rather than wrapped twice.
			if ((element instanceof PageRef)) {
				ref = (PageRef) element;
			} else {
				ref = new PageHolder(element, this.loader);
				element = ref;
			}
			int ithSlot = index % this.threshold;
			// The slot's occupant is unpinned only when it is neither the element being replaced
			// nor the new ref.
			if ((this.softSlots[ithSlot] != null) && (this.softSlots[ithSlot] != curr)) {
				if (this.softSlots[ithSlot] != ref) {
					this.softSlots[ithSlot].unpin();
				}
			}
			this.softSlots[ithSlot] = ref;
		}
		this.elements[index] = element;
		// The replaced element comes back unwrapped.
		return (curr instanceof PageRef) ? ((PageRef) curr).get() : curr;
	}
	
	public void setNoReturn(int index, Object element) {
		this.checkIndex(index);
		Object curr = this.elements[index];
		if (shouldSpill(element)) {
			PageRef ref = null;
			if ((element instanceof PageRef)) {
				ref = (PageRef) element;
			} else {
				ref = new PageHolder(element, this.loader);
				element = ref;
			}
			int ithSlot = index % this.threshold;
			if ((this.softSlots[ithSlot] != null) && (this.softSlots[ithSlot] != curr)) {
				if (this.softSlots[ithSlot] != ref) {
					this.softSlots[ithSlot].unpin();
				}
			}
			this.softSlots[ithSlot] = ref;
		}
		this.elements[index] = element;
	}

	public void add(Object element) {
		this.ensureCapacity(this.elementCount + 1);
		if (shouldSpill(element)) {
			PageRef ref = null;
			if ((element instanceof PageRef)) {
				ref = (PageRef) element;
			} else {
				ref = new PageHolder(element, this.loader);
				element = ref;
			}
			// The slot comes from the position being filled, before the count grows.
			int ithSlot = this.elementCount % this.threshold;
			if ((this.softSlots[ithSlot] != null)
					&& (this.softSlots[ithSlot] != ref)) {
				this.softSlots[ithSlot].unpin();
			}
			this.softSlots[ithSlot] = ref;
		}
		this.elements[this.elementCount] = element;
		this.elementCount += 1;
	}

	protected void ensureCapacity(int minCapacity) {
		int oldCapacity = this.elements.length;
		if (minCapacity > oldCapacity) {
			// Both arrays grow by half plus one, so capacity goes 5, 8, 13; softSlots is then
			// capped at threshold, so with threshold 10 it goes 5, 8, 10 and stops.
			int newCapacity = oldCapacity * 3 / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;

			this.elements = ByteArrayUtil.copyOf(this.elements, 0, this.elementCount,
					newCapacity);
		}
		if ((minCapacity > this.softSlots.length)
				&& (this.softSlots.length < this.threshold)) {
			int newSoftSlotsLength = this.softSlots.length * 3 / 2 + 1;
			if (newSoftSlotsLength < minCapacity)
				newSoftSlotsLength = minCapacity;

			if (newSoftSlotsLength > this.threshold)
				newSoftSlotsLength = this.threshold;

			this.softSlots = (PageRef[]) ByteArrayUtil.copyOf((Object) this.softSlots, 0,
					this.softSlots.length, newSoftSlotsLength);
		}
	}

	public void insert(int index, Object element) {
		if ((index > this.elementCount) || (index < 0)) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ this.elementCount);
		}
		this.ensureCapacity(this.elementCount + 1);
		// Elements from index on shift right by one before the new element is written.
		System.arraycopy(this.elements, index, this.elements, index + 1,
				this.elementCount - index);
		if (shouldSpill(element)) {
			PageRef ref = null;
			if ((element instanceof PageRef)) {
				ref = (PageRef) element;
			} else {
				ref = new PageHolder(element, this.loader);
				element = ref;
			}
			// The slot is taken from elementCount, the count before this insert, not from index.
			int ithSlot = this.elementCount % this.threshold;
			if ((this.softSlots[ithSlot] != null)
					&& (this.softSlots[ithSlot] != ref)) {
				this.softSlots[ithSlot].unpin();
			}
			this.softSlots[ithSlot] = ref;
		}
		this.elements[index] = element;
		this.elementCount += 1;
	}

	public Object remove(int index) {
		this.checkIndex(index);
		// Unlike removeElement, remove and discard do not unpin the wrapper they drop.
		Object oldValue = this.elements[index];

		int numMoved = this.elementCount - index - 1;
		if (numMoved > 0) {
			System.arraycopy(this.elements, index + 1, this.elements, index,
					numMoved);
		}
		this.elements[(--this.elementCount)] = null;
		return (oldValue instanceof PageRef) ? ((PageRef) oldValue).get()
				: oldValue;
	}

	public void discard(int index) {
		this.checkIndex(index);
		int numMoved = this.elementCount - index - 1;
		if (numMoved > 0) {
			System.arraycopy(this.elements, index + 1, this.elements, index,
					numMoved);
		}
		this.elements[(--this.elementCount)] = null;
	}

	public boolean removeElement(Object obj) {
		int i = this.indexOf(obj);
		if (i < 0)
			return false;

		// Read after indexOf and before the shift, so the removed wrapper can still be unpinned.
		Object oldValue = this.elements[i];
		int numMoved = this.elementCount - i - 1;
		if (numMoved > 0) {
			System.arraycopy(this.elements, i + 1, this.elements, i, numMoved);
		}
		this.elements[(--this.elementCount)] = null;
		if (oldValue instanceof PageRef) {
			((PageRef) oldValue).unpin();
		}
		return true;
	}

	private void checkIndex(int index) {
		if ((index >= this.elementCount) || (index < 0))
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ this.elementCount);
	}

	private synchronized void writeThreshold(ObjectOutputStream out)
			throws IOException {
		out.writeInt(this.threshold);
	}

	private synchronized void readThreshold(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		this.threshold = in.readInt();
		try {
			// Only the threshold is restored; the config is a new default one, and it stays null
			// if that constructor throws.
			this.connectionInfo = new ConnectionConfig(0, null, null, null);
		} catch (SQLException ignored) {
		}
	}

	public void retainUnique(ScheduledTask statement, String clazz)
			throws SQLException {
		// The original elements stay at [0, half) while a sorted unique copy is built after them:
		// for [b, a, b], the tail becomes [b], then [a, b], the second b is found and skipped, and
		// removing the first three leaves [a, b].
		int half = this.elementCount;
		for (int ii = 0; ii < half; ii++) {
			int cursor = ByteArrayUtil.binarySearch(this, half, this.elementCount - half,
					this.getElement(ii), clazz);

			// A negative search result gives the insertion point as -1 - cursor.
			if (cursor < 0)
				this.insert(-1 - cursor, this.getElement(ii));
			// Checked once per element, so a long run can be cancelled.
			statement.checkCancel();
		}

		this.removeRange(0, half);
	}

	/**
	 * Sorts the elements into row order (ByteArrayUtil.compareRows, text in charset); the run is
	 * asked to stop once the sort is done.
	 */
	public void sort(ScheduledTask statement, String charset) throws SQLException {
		Object[] rows = toArray();
		java.util.Arrays.sort(rows, (a, b) -> ByteArrayUtil.compareRows(a, b, charset));
		for (int i = 0; i < rows.length; i++)
			setNoReturn(i, rows[i]);
		if (statement != null)
			statement.checkCancel();
	}

	public void clear() {
		int numRemoved = this.elementCount;
		this.elementCount = 0;
		// softSlots is shorter than the list once the list passes threshold, so it is cleared only
		// below its length, with no unpin.
		for (int i = 0; i < numRemoved; i++) {
			this.elements[i] = null;
			if (i < this.softSlots.length)
				this.softSlots[i] = null;
		}
	}

	public void removeRange(int fromIndex, int toIndex) {
		// For count 10 and range [2, 5), h is 5: elements 5 to 9 move to 2 to 6, the count drops
		// to 7, and slots 7 to 9 become null.
		int h = this.elementCount - toIndex;
		for (int j = 0; j < toIndex - fromIndex; j++) {
			if ((this.elements[(fromIndex + j)] instanceof PageRef))
				((PageRef) this.elements[(fromIndex + j)]).unpin();
		}
		System.arraycopy(this.elements, toIndex, this.elements, fromIndex, h);
		fromIndex = this.elementCount - (toIndex - fromIndex);
		while (this.elementCount != fromIndex)
			this.elements[(--this.elementCount)] = null;
	}
}
