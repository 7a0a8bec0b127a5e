/*
 * Holds a parsed node whose content can be dropped and later rebuilt by a NodeLoader from its
 * source. loaded being true means the node no longer holds its own content: reset clears it, and
 * readers get it back from the soft cache or by reloading. getFirst and getContent reload without
 * keeping the content, parking it in a SoftReference instead, while getValue puts it back into the
 * node. Each mutator calls expand first, which restores the content and marks the node and its
 * SoftCachedNode ancestors as expanded, so reset no longer discards a modified subtree. Shared
 * state changes under the node's own lock.
 */
package com.valsalia.xml.parse;

import com.valsalia.base.NodeInfo;
import com.valsalia.concurrent.ValueHolder;
import com.valsalia.xml.QNameBase;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.XmlElement;

import java.lang.ref.SoftReference;

public class SoftCachedNode extends WaitingNode implements ValueHolder {
    /**
     * Called with this node to refill its first and content values.
     */
    transient NodeLoader loader;
    transient CharInput source;
    /**
     * True while the content is released; set by reset and cleared once getValue restores it.
     */
    transient boolean loaded;
    /**
     * Set by expand and never cleared in this class; once set, reset recurses into children
     * instead of releasing this node.
     */
    private transient boolean expanded = false;
    // first and content values kept softly while the node content is released
    private transient SoftReference cache;
    /**
     * Keeps isPending true for the duration of a loader call.
     */
    private boolean loading = false;

    protected SoftCachedNode(WaitingNode parent, QNameBase name,
            NodeLoader loader, NodeInfo info) {
        super(parent, name, info);
        this.loader = loader;
        this.source = (CharInput) info.input;
    }

    /**
     * An expanded node is never released, only its children. Otherwise the loaded flag is checked
     * again under the lock, so two threads resetting at once clear the content only once.
     */
    public void reset() {
        if (expanded) {
            Object child;
            for (int index = 0; (child = getChild(index)) != null; index++) {
                if (child instanceof SoftCachedNode) {
                    ((SoftCachedNode) child).reset();
                }
            }
        } else {
            if (!loaded && source != null) {
                this.awaitReady();
                synchronized (this) {
                    if (!loaded) {
                        loaded = true;
                        this.cache = null;
                        super.clearContent();
                    }
                }
            }
        }
    }

    protected boolean isPending() {
        return this.loading || super.isPending();
    }

    /**
     * Brings the content back into the node for good, using the soft cache while it still holds
     * its data and reloading otherwise. Either way the cache is dropped and loaded becomes false.
     */
    public Object getValue() {

        if (expanded || !loaded) {
            return this;
        }
        this.awaitReady();
        synchronized (this) {
            if (loaded) {
                Object[] data;
                if (this.cache != null && (data = (Object[]) this.cache.get()) != null) {
                    super.setFirst(data[0]);
                    super.setSecond(data[1]);
                    this.cache = null;
                    this.loaded = false;
                    return this;
                }

                try {
                    this.loading = true;
                    this.loader.load(this);
                } catch (SchemaException e) {
                    System.out.println(e);
                } finally {
                    this.loading = false;
                }
                this.cache = null;
                this.loaded = false;
            }
            return this;
        }
    }

    /**
     * The check before and inside the lock lets concurrent callers expand only once. The ancestor
     * marking runs outside the lock and only for the thread that did the expanding.
     */
    private void expand() {
        if (!expanded) {
            boolean ready = false;
            synchronized (this) {
                if (!expanded) {
                    if (!loaded) {
                        this.awaitReady();
                    } else {
                        this.getValue();
                    }
                    ready = true;
                    expanded = true;
                }
            }
            if (ready) {
                WaitingNode parent = this.parent;
                while (parent != null && parent instanceof SoftCachedNode) {
                    ((SoftCachedNode) parent).expanded = true;
                    parent = parent.parent;
                }
            }
        }
    }

    /**
     * Example: the first call on a released node loads, caches {first, content}, clears the node
     * and returns content; later calls are served from the cache until the garbage collector
     * clears it.
     */
    public Object getContent() {
        Object content = super.getContent();
        if (content != null) {
            return content;
        }
        // Lock-free fast path; the same check is repeated under the lock below, because another
        // thread may have filled the cache meanwhile.
        if (loaded && cache != null) {
            Object[] data = (Object[]) cache.get();
            if (data != null) {
                return data[1];
            }
        }
        synchronized (this) {
            if (loaded) {
                Object[] data;
                if (this.cache != null && (data = (Object[]) this.cache.get()) != null) {
                    return data[1];
                }
                try {
                    this.loading = true;
                    this.loader.load(this);
                } catch (SchemaException e) {
                    System.out.println(e);
                } finally {
                    this.loading = false;
                }
                // The pair is captured before clearContent, so the returned value survives even
                // though the node is released again.
                data = new Object[] { super.getFirst(), super.getContent() };
                this.cache = new SoftReference(data);
                super.clearContent();
                return data[1];
            } else {
                return super.getContent();
            }
        }
    }

    public Object getFirst() {
        Object first = super.getFirst();
        if (first != null) {
            return first;
        }
        if (loaded && cache != null) {
            Object[] data = (Object[]) cache.get();
            if (data != null) {
                return data[0];
            }
        }
        synchronized (this) {
            if (loaded) {
                Object[] data;
                if (this.cache != null && (data = (Object[]) this.cache.get()) != null) {
                    return data[0];
                }
                try {
                    this.loading = true;
                    this.loader.load(this);
                } catch (SchemaException e) {
                    System.out.println(e);
                } finally {
                    this.loading = false;
                }
                data = new Object[] { super.getFirst(), super.getContent() };
                this.cache = new SoftReference(data);
                super.clearContent();
                return data[0];
            } else {
                return super.getFirst();
            }
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // With a non-negative baseIndex, two SoftCachedNodes are equal when they share that index
        // and the very same source object.
        if (this.baseIndex < 0 || !(other instanceof SoftCachedNode)) {
            return super.equals(other);
        }
        return this.baseIndex == ((SoftCachedNode) other).baseIndex &&
                this.source == ((SoftCachedNode) other).source;
    }

    /**
     * Each mutator expands first, so changes apply to restored content and are not lost to a later
     * reset.
     */
    public void setSecond(Object v) {
        expand();
        super.setSecond(v);
    }

    public void setValue(Object v) {
        expand();
        super.setValue(v);
    }

    public void setMeta(Object v) {
        expand();
        super.setMeta(v);
    }

    public void setPair(Object first, Object second) {
        expand();
        super.setPair(first, second);
    }

    public void setEntry(Object content, String name, int start, boolean isPair) {
        expand();
        super.setEntry(content, name, start, isPair);
    }

    public void insertEntry(Object content, String name, int start,
            boolean isPair) {
        expand();
        super.insertEntry(content, name, start, isPair);
    }

    public Object insertAt(Object value, int index, boolean next) {
        expand();
        return super.insertAt(value, index, next);
    }

    public void attach(XmlElement element) {
        expand();
        super.attach(element);
    }
}
