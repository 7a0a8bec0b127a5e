/*
 * Keeps the current row's bytes from a row set; isNull is true until readContent stores them and
 * again after clearContent.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class ByteContent extends LobBase {
	 byte [ ] content;
	    protected void readContent(AbstractRowSet2 rowSet) throws SQLException {
	        this.content = rowSet.getCurrentRowData();
	    }
	    protected void clearContent() {
	        content = null;
	    }
	    protected boolean isNull() {
	        return content == null;
	    }
}
