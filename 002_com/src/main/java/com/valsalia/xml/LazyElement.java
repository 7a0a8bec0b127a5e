/*
 * Represents an element whose attributes and content are parsed on demand by loader.parseLazy and
 * can be dropped again by release. release marks an unloaded element evicted and clears its data.
 * Later reads through getContent or getAttributes reparse it into a soft-referenced cache while
 * keeping it evicted, whereas getTarget restores the data into the node itself. Each mutator shown
 * first runs ensureLoaded, which pins the element and its LazyElement ancestors as loaded.
 */
package com.valsalia.xml;

import com.valsalia.parser.Holder;
import com.valsalia.concurrent.Cacheable;

import java.lang.ref.SoftReference;

/**
 * Content is loaded on demand through loader and can be released by release. Once loaded is set, the
 * element is never released.
 */
class LazyElement extends ComponentBase implements Cacheable {

	protected LazyElement(ComponentBase parent, XmlName name, ArrayNodeList nodeloader,
			Holder namespacemap) {
		super(parent, name, namespacemap);
		loader = nodeloader;
		owner = (Declaration) namespacemap.value;
	}

	/**
	 * A loaded element is not evicted itself. Instead, a walk over its children by index, until
	 * getChild returns null, passes release down to each LazyElement child. An unloaded element is
	 * evicted once, and the flag is rechecked under the lock after awaitReady.
	 */
	public void release() {
		if (loaded) {
			for (int i = 0; true;) {
				Object obj = getChild(i);
				if (null == obj) {
					break;
				}
				if (obj instanceof LazyElement)
					((LazyElement) obj).release();
				i += 1;
			}

		} else {
			// Without an owner the element is never evicted.
			if ((evicted) || (null == owner))
				return;
			awaitReady();
			synchronized (this) {
				if (evicted)
					return;
				evicted = true;
				cache = null;
				super.clear();
			}
		}
	}

	protected boolean isPending() {
		return loading || super.isPending();
	}

	public Object getTarget() {
		if (loaded)
			return this;
		// Uses the soft cache left by an earlier getContent or getAttributes if it survives;
		// otherwise the element is reparsed. Either way the node leaves the evicted state and
		// holds its data strongly.
		if (evicted) {
			awaitReady();
			synchronized (this) {
				if (evicted) {
					if (null != cache) {
						Object objs[] = (Object[]) cache.get();
						if (null != objs) {
							super.setAttributes(objs[0]);
							super.setContent(objs[1]);
							cache = null;
							evicted = false;
							return this;
						}
					}
					try {
						loading = true;
						loader.parseLazy(this);
					} catch (XmlException e) {
						System.out.println(e);
						throw new IllegalStateException(e);
					} finally {
						loading = false;
					}
					cache = null;
					evicted = false;
				}
			}
		}
		return this;
	}

	private void ensureLoaded() {
		int i = 0;
		if (!loaded) {
			synchronized (this) {
				if (!loaded) {
					if (evicted)
						getTarget();
					else
						awaitReady();
					loaded = true;
					i = 1;
				}
			}
			if (i != 0) {
				// Ancestors are marked loaded too, so a release on any of them recurses instead of
				// clearing the subtree that holds this edit.
				for (ComponentBase node = parent; node != null
						&& (node instanceof LazyElement); node = node.parent)
					((LazyElement) node).loaded = true;

			}
		}
	}

	public Object getContent() {
		Object obj = super.getContent();
		if (obj != null)
			return obj;
		SoftReference ref = cache;
		// Fast path without locking: an evicted element whose soft cache still holds data answers
		// from it.
		if (evicted && null != ref) {
			Object objs[] = (Object[]) ref.get();
			if (null != objs)
				return objs[1];
		}
		synchronized (this) {
			if (evicted) {
				if (null != cache) {
					Object objs[] = (Object[]) cache.get();
					if (null != objs)
						return objs[1];
				}
				try {
					loading = true;
					loader.parseLazy(this);
				} catch (XmlException e) {
					System.out.println(e);
					throw new IllegalStateException(e);
				} finally {
					loading = false;
				}
				// The freshly parsed data is kept only through a SoftReference and then cleared
				// from the node. The element stays evicted and may be reparsed after the garbage
				// collector clears the cache.
				Object objs[] = {
						super.getAttributes(), super.getContent()
				};
				cache = new SoftReference(objs);
				super.clear();
				return objs[1];
			} else {
				return super.getContent();
			}
		}
	}

	protected Object getAttributes() {
		Object obj = super.getAttributes();
		if (obj != null)
			return obj;
		SoftReference ref = cache;
		if (evicted && null != ref) {
			Object objs[] = (Object[]) ref.get();
			if (null != objs)
				return objs[0];
		}
		synchronized (this) {
			if (evicted) {
				if (null != cache) {
					Object objs[] = (Object[]) cache.get();
					if (null != objs)
						return objs[0];
				}
				try {
					loading = true;
					loader.parseLazy(this);
				} catch (XmlException e) {
					System.out.println(e);
					throw new IllegalStateException(e);
				} finally {
					loading = false;
				}
				Object objs[] = {
						super.getAttributes(), super.getContent()
				};
				cache = new SoftReference(objs);
				super.clear();
				return objs[0];
			} else {
				return super.getAttributes();
			}
		}
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A non-negative startMark identifies the element within its owner, and owners are compared
		// by identity.
		if (startMark < 0L || !(obj instanceof LazyElement))
			return super.equals(obj);
		else
			return startMark == ((LazyElement) obj).startMark
					&& owner == ((LazyElement) obj).owner;
	}

	public void setContent(Object obj) {
		// Each mutator first brings the data back and pins the element, so a later release cannot
		// discard the change.
		ensureLoaded();
		super.setContent(obj);
	}

	public void appendContent(Object obj) {
		ensureLoaded();
		super.appendContent(obj);
	}

	public void removeContent(Object obj) {
		ensureLoaded();
		super.removeContent(obj);
	}

	public void insertAfter(Object obj, Object obj1) {
		ensureLoaded();
		super.insertAfter(obj, obj1);
	}

	protected void setNamespace(Object obj, String s, int i, boolean flag) {
		ensureLoaded();
		super.setNamespace(obj, s, i, flag);
	}

	protected void setNamespacePrefix(Object obj, String s, int i, boolean flag) {
		ensureLoaded();
		super.setNamespacePrefix(obj, s, i, flag);
	}

	protected Object removeAttribute(Object obj, int i, boolean flag) {
		ensureLoaded();
		return super.removeAttribute(obj, i, flag);
	}

	public int appendChildCount(Element element) {
		ensureLoaded();
		return super.appendChildCount(element);
	}

	transient ArrayNodeList loader;

	transient Declaration owner;

	transient boolean evicted;

	private transient boolean loaded = false;

	// Soft copy of the state data and content, kept after a reload
	private transient SoftReference cache;

	private boolean loading = false;

}
