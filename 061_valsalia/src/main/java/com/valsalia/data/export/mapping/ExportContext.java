package com.valsalia.data.export.mapping;

import com.valsalia.data.export.meta.ColumnMeta;

/**
 * One column pair of a table mapping: the source column and the target column it goes to.
 */
public interface ExportContext {

    ColumnMeta getSourceTables();

    ColumnMeta getTargetTables();

    /**
     * How well the target column takes the source column's values.
     */
    Compatibility getFilter();
}
