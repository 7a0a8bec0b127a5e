/*
 * Declares what an export source exposes: its compatibility format, batch and fetch sizing per
 * column type, auto-commit control, source and target table definitions, and emptiness checks for
 * both.
 */
package com.valsalia.data.export.exporter;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.l.model.ColumnDefinition;

public interface ExportSource {
    CompatibilityLevel getFormat();
    
    void setBatch(final ColumnType type, final int batchSize, final int fetchSize);
    
    /**
     * Implementations may refuse the setting by throwing either of the declared unchecked
     * exceptions.
     */
    void setAutoCommit(final boolean enable) throws IllegalArgumentException, UnsupportedOperationException;
    
    ColumnDefinition getSourceTable();
    
    ColumnDefinition getTargetTable();
    
    boolean isSourceEmpty();
    
    boolean isTargetEmpty();
}
