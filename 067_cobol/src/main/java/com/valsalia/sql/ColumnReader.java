package com.valsalia.sql;

import com.valsalia.sql.common.BaseField;

/**
 * Reads one column of the rows of a query; it reports the column as metadata does.
 */
public abstract class ColumnReader extends BaseField {
}
