/*
 * A command subclass whose constructor only sets its type code to 191.
 */
package com.valsalia.sql;

class ColumnDefault extends Command {

	protected ColumnDefault() {
		this.type = 191;

	}

}
