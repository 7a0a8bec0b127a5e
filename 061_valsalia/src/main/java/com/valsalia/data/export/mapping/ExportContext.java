package com.valsalia.data.export.mapping;

import com.valsalia.data.export.meta.ColumnMeta;
import com.valsalia.data.export.model2.DataType;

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

    /**
     * Sets the target column's type, precision and scale, while the target table doesn't exist.
     */
    void setColumnFormat(DataType type, int precision, int scale);
}
