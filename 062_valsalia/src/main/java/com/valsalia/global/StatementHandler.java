package com.valsalia.global;

import java.sql.SQLException;

public interface StatementHandler {
    /**
     * Receives a Statement2, a TextBuffer and a string; failures surface as SQLException.
     */
    void handle(Statement2 statement2, TextBuffer textBuffer, String str) throws SQLException;
}
