/*
 * Presents another cursor under a new path, passing its kind and 0 to the base class and
 * forwarding size, positioning, iteration and element access to it unchanged.
 */
package com.valsalia.sql;

class WrappedDataNode extends AbstractCursor {

    AbstractCursor delegate;
    
    public WrappedDataNode(String path, AbstractCursor ac) {
        super(path, ac.kind, 0);
        this.delegate = ac;
    }

    public long size() {
        return delegate.size();
    }

    public AbstractRowCursor getAt(int idx) {
        return delegate.getAt(idx);
    }

    public long getTotal() {
        return delegate.getTotal();
    }

    public void reset() {
        delegate.reset();
    }

    public boolean hasNext() {
        return delegate.hasNext();
    }

    protected Object nextBoxed() {
        return delegate.nextBoxed();
    }

    protected long nextRaw() {
        return delegate.nextRaw();
    }
}
