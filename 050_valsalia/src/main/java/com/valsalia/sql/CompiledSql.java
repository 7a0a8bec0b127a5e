package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.RowSet;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An SQL text compiled for a connection: its commands as the parser gave them, the plan of each
 * built when it first runs, and the parameter rows its markers read. DatabaseConnection compiles,
 * runs, caches and releases it; the cursor states of its plans reach the connection through it.
 */
class CompiledSql implements Runnable {
	private static Timer releaser;

	protected final DatabaseConnection connection;
	protected Command[] commands;
	protected ExecutionPlan[] plans;
	/** The parameter rows and the row being run. */
	protected final RowSet bindings = new RowSet();
	/** True once the plans were built by an earlier run and are run again. */
	protected boolean reusable;
	/**
	 * The names of its named parameters, a name the statement does not resolve otherwise being
	 * one (createPlaceholder); null where it takes none by name.
	 */
	protected com.valsalia.global.ObjectList parameters;
	/** The count of its parameter markers (a PreparedStatement's parameters). */
	protected final int parameterCount;
	private final String sql;
	private long lastAccess;
	/**
	 * The table whose columns a name no source has is read from, and the source a column read so
	 * is bound to (ExpressionBinder2.resolveExpression); null while the statement names none.
	 */
	protected com.valsalia.sql.common.TableName defaultTable;
	protected ByteSource source;

	protected CompiledSql(DatabaseConnection connection, ParsedSql parsed, String sql) {
		this.connection = connection;
		this.sql = sql;
		parameterCount = parsed.columnCount;
		commands = new Command[parsed.commands.size()];
		for (int i = 0; i < commands.length; i++)
			commands[i] = (Command) parsed.commands.get(i);
		plans = new ExecutionPlan[commands.length];
		touch();
	}

	/** The parameter of that name, after the markers and the names before it: its value is read from the parameter rows. */
	protected com.valsalia.expr.ParameterExpression createPlaceholder(String name) {
		int index = parameters.indexOf(name);
		if (index < 0) {
			index = parameters.size();
			parameters.add(name);
		}
		com.valsalia.expr.ParameterExpression parameter = new com.valsalia.expr.ParameterExpression(parameterCount + index, name);
		parameter.bind(bindings);
		return parameter;
	}

	/** A column of the default table, read from the statement's source. */
	protected com.valsalia.expr.ColumnRef lookupColumn(String name) {
		return new com.valsalia.expr.ColumnRef(name);
	}

	protected String getSql() {
		return sql;
	}

	/** The text of command i; the whole text when the parser kept none. */
	protected String getStatementSql(int i) {
		return commands[i].text != null ? commands[i].text : sql;
	}

	protected void touch() {
		lastAccess = System.currentTimeMillis();
	}

	protected long getLastAccess() {
		return lastAccess;
	}

	/**
	 * The plan of command i, built on its first run: an INSERT's, a query's, an UPDATE's and a
	 * DELETE's (types 71 to 75); null for a command that runs without one.
	 */
	protected ExecutionPlan getPlan(int i, DatabaseStatement statement) throws SQLException {
		if (plans[i] != null) {
			reusable = true;
			return plans[i];
		}
		ExecutionContext settings = connection.getSettings();
		Command command = commands[i];
		switch (command.type) {
			case 71:
				plans[i] = ExpressionBinder2.prepareInsert(false, (ObjectCommand) command, new CursorStateBase(this),
						statement.getMaxRows(), settings);
				break;
			case 72:
			case 73:
				plans[i] = ExpressionBinder2.buildPlan(0, null, (ExtraParams) command, new BaseCursorState(this),
						statement.getFetchSize(), true, settings);
				break;
			case 74:
				plans[i] = ExpressionBinder2.prepareRowOp((UpdateCommand) command, new CursorStateBase(this),
						settings.lockWait, settings);
				break;
			case 75:
				plans[i] = ExpressionBinder2.prepareSelect((SqlHolder) command, new CursorStateBase(this),
						settings.lockWait, settings);
				break;
			default:
				return null;
		}
		return plans[i];
	}

	/** Releases the plans after delay milliseconds; at once for a delay of 0 or less. */
	protected void scheduleRelease(int delay) {
		if (delay <= 0) {
			release();
			return;
		}
		synchronized (CompiledSql.class) {
			if (releaser == null)
				releaser = new Timer("CompiledSql release", true);
		}
		releaser.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					release();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, delay);
	}

	/** The result cache's time for the statement is up: its plans go (DatabaseConnection). */
	@Override
	public void run() {
		release();
	}

	private synchronized void release() {
		for (int i = 0; i < plans.length; i++)
			if (plans[i] != null) {
				plans[i].release(-1);
				plans[i] = null;
			}
		reusable = false;
	}
}
