package com.valsalia.sql;

/** ROLLBACK [TO SAVEPOINT name], as ParserActions builds it: a null name rolls the whole transaction back. */
class StateMessage extends Command {
	protected String savepointName;

	protected StateMessage(String savepointName) {
		type = 178;
		this.savepointName = savepointName;
	}
}
