package com.valsalia.sql.access;

/**
 * The table-type lists that select catalog entries: the procedure list picks the saved queries
 * that are procedures (action queries among them), apart from the views.
 */
final class AccessTableTypes {
    static final String[] PROCEDURE_TYPES = { "PROCEDURE" };

    private AccessTableTypes() {
    }
}
