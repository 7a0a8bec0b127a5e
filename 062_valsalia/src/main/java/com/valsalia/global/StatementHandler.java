package com.valsalia.global;

import java.sql.SQLException;

public interface StatementHandler {
    /**
     * Receives a XmlTextSink, a TextBuffer and a string; failures surface as SQLException.
     */
    void handle(XmlTextSink statement2, TextBuffer textBuffer, String str) throws SQLException;
}
