/*
 * Describes a DROP VIEW statement and reports it as one descriptive row.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

class DropViewCommand extends AbstractWriter {

	 protected ObjectName viewName;
	    protected Boolean ifExists;

	    protected DropViewCommand(ObjectName viewName, Boolean ifExists) {
	        commandType = 20;
	        this.viewName = viewName;
	        this.ifExists = ifExists;
	    }

	    protected void appendTo(ObjectArrayList a) {
	        // Each row is statement kind, object kind, target, text, in the column order
	        // InformationParserResultSet reads by index.
	        a.add((Object) new Object [ ] {
	              "DROP VIEW", "TABLE", viewName, text});
	        super.appendTo(a);
	    }
}
