package com.valsalia.xml.xquery;

import com.valsalia.concurrent.AttributeSet;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.QuerySource;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.XmlResult;

/**
 * Runs one XQuery at a time. The query is parsed with the XQuery grammar tables, which are empty
 * in this release, so every query stops there.
 */
class QueryWorker {
    private final ExecutionContext context;
    /** The result of the last query run. */
    XmlResult result;

    QueryWorker(ExecutionContext context) {
        this.context = context;
    }

    void run(QuerySource source, AttributeSet attributes) throws XmlException {
        result = null;
        throw new XmlException("Can't parse " + source + ": the XQuery grammar tables of this release are empty ("
                + XQueryCodeTable.codeTable.length + " entries)");
    }
}
