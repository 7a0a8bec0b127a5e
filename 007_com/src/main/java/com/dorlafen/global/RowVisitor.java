package com.dorlafen.global;

/** Is shown each row number an index walk finds. */
public interface RowVisitor {
    void visit(long row) throws java.sql.SQLException;
}
