/*
 * Presents another ColumnVector under a new SQL string. The constructor reuses the wrapped
 * vector's kind, and every overridden member forwards straight to that vector, so counting,
 * slicing, reset and iteration state all live in the delegate.
 */
package com.valsalia.sql;

class WrappedCursor extends ColumnVector {

	ColumnVector delegate;
	public WrappedCursor(String sql,ColumnVector d) {
		super(sql,d.kind,0);
		this.delegate = d;

	}
	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public ScrollableCursor sliceAt(int index) {
		return delegate.sliceAt(index);
	}

	@Override
	public int getByteLength() {
		return delegate.getByteLength();
	}

	@Override
	public void reset(){
		delegate.reset();
	}
	@Override
	public boolean hasNext(){
		return delegate.hasNext();
	}
	@Override
  protected byte[] getBytes(){
		return delegate.getBytes();
	}
	@Override
	protected int getCurrentLength(){
		return delegate.getCurrentLength();
	}
}
