/*
 * Holds the database file and execution context given at construction, plus an XML declaration,
 * and returns its writer field from createReader. That field stays null unless something else
 * assigns it.
 */
package com.valsalia.xml;

import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ExecutionContext;

abstract class AbstractXmlWriter extends ResourceHandle {
    protected DatabaseFile connection;
    public XmlDeclaration declaration = new XmlDeclaration();

    protected CharsetReader writer = null;

    @Override
    public CharSource createReader() {
        return writer;
    }

    protected ExecutionContext executor;

    protected AbstractXmlWriter(DatabaseFile connection, ExecutionContext executor) {
        this.connection = connection;
        this.executor = executor;
    }
}
