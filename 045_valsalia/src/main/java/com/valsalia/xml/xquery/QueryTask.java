package com.valsalia.xml.xquery;

import com.valsalia.concurrent.ConcurrentContext;
import com.valsalia.concurrent.ExecutionScope;
import com.valsalia.concurrent.InputItem;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.ParseNode;

/**
 * An XQuery executor of a pool, leaving its result in result: the XQuery engine is not in this
 * release, so evaluate stops with an XmlException.
 */
class QueryTask {
    final ConcurrentContext context;
    ParseNode result;

    QueryTask(ConcurrentContext context) {
        this.context = context;
    }

    void evaluate(InputItem input, ExecutionScope scope) throws XmlException {
        result = null;
        throw new XmlException("XQuery is not supported in this release");
    }
}
