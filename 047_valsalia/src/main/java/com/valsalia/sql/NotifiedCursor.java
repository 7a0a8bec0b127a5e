package com.valsalia.sql;

/**
 * A query that listens to its table's row changes (AbstractTable's listeners): once another
 * cursor changes the table, it is moved onto the table's change notifier. Written from
 * AbstractTable.
 */
public abstract class NotifiedCursor extends QueryContext {
	protected ChangeNotifier notifier;

	public void attachNotifier(ChangeNotifier notifier) {
		this.notifier = notifier;
	}
}
