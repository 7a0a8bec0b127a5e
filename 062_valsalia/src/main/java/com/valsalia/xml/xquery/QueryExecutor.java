package com.valsalia.xml.xquery;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.xml.SchemaException;
import com.valsalia.xml.parse.QueryResult;

/**
 * Stands where the XQuery parser and executor go. The parser is table driven and its tables
 * (ParseTables) are empty in the first commit (they are not rebuilt), so every query file is
 * refused: XQuery execution stops here.
 */
class QueryExecutor {
    protected final ConnectionInfo context;
    protected QueryResult result;

    QueryExecutor(ConnectionInfo context) {
        this.context = context;
    }

    void execute(VirtualFile file, FileAccess fileAccess) throws SchemaException {
        throw new SchemaException(2, "1", "The XQuery parser's tables are not available: " + file.getBaseName());
    }
}
