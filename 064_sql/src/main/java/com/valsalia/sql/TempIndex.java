package com.valsalia.sql;

import com.valsalia.concurrent.StatementOptions;
import com.valsalia.engine.RecordLayout;

/**
 * An index for a condition, built when it is first used: its keys are encoded in records of a
 * layout (RecordLayout) so that large tables can keep them outside memory.
 */
public abstract class TempIndex extends HashIndex {
	/** The condition's definition: its text and filter. */
	public final IndexDefinition definition;
	public RecordLayout layout;
	protected final StatementOptions context;

	protected TempIndex(int type, String expression, Object column, StatementOptions context) {
		super(type, column);
		this.definition = new IndexDefinition(expression, column, 0);
		this.context = context;
		this.layout = new RecordLayout();
	}

	/**
	 * Gets the layout ready for the records of the index named name, and takes into the index the
	 * entries written into the layout since.
	 */
	public void prepare(String name) throws java.sql.SQLException {
		java.util.ArrayList<Object[]> entries = layout.entries();
		for (int i = 0; i < entries.size(); i++) {
			Object[] e = entries.get(i);
			insert(e[0], ((Integer) e[1]).intValue(), 0, name);
		}
		entries.clear();
	}

	public Object getFilter() {
		return definition.filterExpression;
	}
}
