package com.valsalia.sql;

import com.valsalia.sql.common.ObjectName;

/**
 * CREATE VIEW, as BaseConnection runs it under command type 3 and keeps a persistent view's SQL in
 * its catalog's view file or a temporary one in memory (missing from the first commit, written
 * from BaseConnection): the view's name, the statement's whole text, and whether the view is
 * temporary and may replace one of the same name.
 */
class CreateViewCommand extends AbstractWriter {
	protected ObjectName viewName;
	protected String sql;
	protected boolean temporary;
	protected boolean orReplace;

	protected CreateViewCommand(ObjectName viewName, String sql, boolean temporary, boolean orReplace) {
		commandType = 3;
		this.viewName = viewName;
		this.sql = sql;
		this.temporary = temporary;
		this.orReplace = orReplace;
	}
}
