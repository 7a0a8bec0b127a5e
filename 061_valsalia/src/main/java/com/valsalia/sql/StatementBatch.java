package com.valsalia.sql;

/**
 * A parsed SQL text ready to run (in no file), written from BaseStatement, which makes one from
 * the connection's flags, the connection, the parse tree of the text and the text itself, and
 * from the connection, which runs its statements in order (commands) and keeps the plan it
 * builds for each one beside it (results, closed by release), so that running the batch again builds no plan twice.
 * options are the connection's flags, which the engine's insert, update and select take.
 */
class StatementBatch {
	protected final int options;
	protected final AbstractConnection connection;
	protected final BaseIndex[] commands;
	protected RowData[] results;
	private final String sql;

	protected StatementBatch(int options, AbstractConnection connection, ParseTree tree,
			String sql) {
		this.options = options;
		this.connection = connection;
		this.commands = new BaseIndex[tree == null ? 0 : tree.nodes.size()];
		for (int i = 0; i < commands.length; i++)
			commands[i] = (BaseIndex) tree.nodes.get(i);
		this.results = new RowData[commands.length];
		this.sql = sql;
	}

	protected String getSql() {
		return sql;
	}

	/**
	 * Closes the plans built for the statements, giving back what each holds, and drops them; the
	 * next run builds them again.
	 */
	protected void release() {
		for (int i = 0; i < results.length; i++)
			if (results[i] != null)
				try {
					results[i].close(-1);
				} finally {
					results[i] = null;
				}
	}
}
