package com.valsalia.concurrent;

import java.lang.ref.SoftReference;

/**
 * An element written to its loader's store when it is unpinned; while pinned it is held, after
 * that softly, and read back from the store once memory has dropped it.
 */
public class PageHolder extends PageRef {
	private final PageLoader loader;
	private Object pinned;
	private SoftReference soft;
	private long position = -1;
	private int length;

	public PageHolder(Object element, PageLoader loader) {
		this.loader = loader;
		this.pinned = element;
	}

	public Object get() {
		if (pinned != null)
			return pinned;
		Object element = soft == null ? null : soft.get();
		if (element == null) {
			element = loader.read(position, length);
			soft = new SoftReference(element);
		}
		return element;
	}

	public void unpin() {
		if (pinned == null)
			return;
		if (position < 0) {
			byte[] bytes = loader.toBytes(pinned);
			position = loader.write(bytes);
			length = bytes.length;
		}
		soft = new SoftReference(pinned);
		pinned = null;
	}
}
