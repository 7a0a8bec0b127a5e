package com.valsalia.xml.parse;

import com.valsalia.xml.QName2;
import com.valsalia.xml.XmlNode;

/**
 * A parsed element: an XML node that is read from its document and whose end, and so its length, may not be
 * known yet while it is being read.
 */
public class BaseNode extends XmlNode {
	private static final long serialVersionUID = 1L;

	private transient volatile boolean lengthUnset;

	public BaseNode(QName2 name) {
		super(name);
	}

	/** The node's own content, whatever its subclass gives as getContent. */
	protected Object getRawValue() {
		return super.getContent();
	}

	protected void setLengthUnset(boolean unset) {
		lengthUnset = unset;
	}

	/**
	 * Waits, a millisecond at a time as the parsers wait for a root, until the parse reading the node in the background
	 * has come to its end (its length known; a failed parse finishes it with length 0), before its text is read again.
	 */
	protected void ensureLoaded() {
		boolean interrupted = false;
		while (lengthUnset) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean isComplete() {
		return !isLoading();
	}

	/** Still being read: its end in the document is not known yet. */
	public boolean isLoading() {
		return lengthUnset;
	}
}
