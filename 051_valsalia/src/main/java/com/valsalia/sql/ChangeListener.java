package com.valsalia.sql;

/**
 * A change event that keeps reading a table after its transaction ended: the table binds it to
 * the callback that collects the records read from then on.
 */
public class ChangeListener extends ChangeEvent {
	protected TableCallback callback;

	public ChangeListener(Object key) {
		super(key);
	}

	public void bindTo(TableCallback callback) {
		this.callback = callback;
	}
}
