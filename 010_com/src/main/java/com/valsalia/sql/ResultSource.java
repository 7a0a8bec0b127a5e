/*
 * Declares how a source builds a BaseResult for a comparison expression and value, given a name, a
 * start value, the storage config and a locale.
 */
package com.valsalia.sql;

import com.valsalia.storage.StorageConfig;
import java.sql.SQLException;

public interface ResultSource {
    public BaseResult createResult(BaseTable table,
                                       ComparisonNode expr, Object value,
                                       String name, int start,
                                       StorageConfig conf,
                                       String locale) throws SQLException;
}
