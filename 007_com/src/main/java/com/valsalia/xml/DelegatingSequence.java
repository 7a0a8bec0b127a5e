/*
 * Presents one XmlNode as an item sequence. Reads return the delegate at index 0 and an empty item
 * elsewhere, and each edit (add, insert, replace, set, clear) is passed to the node itself.
 * setDelegate must be called before use, because most methods call into the node. toString and
 * writeTo render the node through its own writeTo.
 */
package com.valsalia.xml;

import com.dorlafen.global.ItemSequence;
import com.dorlafen.global.CharSink;
import com.dorlafen.global.SequenceConstants;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.json.JsonUtils;

import java.sql.SQLException;

public class DelegatingSequence implements ItemSequence, com.dorlafen.global.StreamSource, java.io.Serializable {
	/**
	 * @task byte identifier for this class
	 */
	public byte typeCode() {
		return (byte) 0x1e;
	}

	private XmlNode delegate;

	/**
	 * @task get the delegated node as the sequence value
	 */
	public Object getValue() {
		return getDelegate();
	}

	/**
	 * @task return the size of the sequence
	 */
	public int size() {
		// The size is whatever JsonUtils.lengthOf reports for the node, not a fixed 1, even though
		// getItem yields the node only at index 0.
		return JsonUtils.lengthOf(getValue());
	}

	public Object getItem(long item) {
		return (item == 0) ? getDelegate() : SequenceConstants.EMPTY_ITEM;
	}

	public void addItem(Object item) {
		getDelegate().appendValue(item);
	}

	public void insertItem(int index, Object item) {
		getDelegate().insertValue(index, item);
	}

	public void clear() {
		getDelegate().clear();
	}

	public Object replaceItem(int index, Object item) {
		return getDelegate().replaceValue(index, item);
	}

	public void setItemAt(int index, Object item) {
		getDelegate().setChildValue(index, item);
	}

	public int indexOfItem(Object item) {
		// Uses strict comparison; the node is the only position, so a match is index 0 and
		// anything else is -1.
		return getDelegate().isEqualTo(item, true) ? 0 : -1;
	}

	public boolean containsValue(Object item, boolean strict) {
		return getDelegate().isEqualTo(item, strict);
	}

	/**
	 * @task get the node assigned
	 */
	public XmlNode getDelegate() {
		return delegate;
	}

	/**
	 * @task delegate to the node
	 * @param e
	 *            the node assigned
	 */
	public void setDelegate(XmlNode e) {
		this.delegate = e;
	}

	/**
	 * XML representation
	 */
	public String toString() {
		TextBuffer r = new TextBuffer();
		try {
			writeTo(null, r, null);
		} catch (SQLException ex) {
			// toString cannot throw a checked exception, so the SQLException is rethrown as an
			// Error carrying its message.
			throw new Error(ex.getMessage());
		}
		return r.toString();
	}

	public void writeTo(CharSink writer, TextBuffer buffer, String encode) throws SQLException {
		delegate.writeTo(writer, buffer, encode);
	}

	private synchronized void writeState(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.writeObject(this.delegate);
	}

	private synchronized void readState(java.io.ObjectInputStream in) throws java.io.IOException , ClassNotFoundException {
		this.delegate = (XmlNode) in.readObject();
	}

}
