package com.valsalia.data.export.query;

import com.valsalia.data.export.column.Table;

/**
 * A source table given by a query rather than by a schema and name; the export describes it as
 * "dynamic query".
 */
public interface DynamicQuery extends Table {
}
