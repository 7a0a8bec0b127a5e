/*
 * Column record built from another record: it reuses that record's name and attributes and keeps a
 * reference to it. It copies the alias only when that alias differs from the name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * ChildQuery表示沿用另一列名称、类型和别名的列。
 * <P>
 */
class ChildQuery extends BaseRecord {

    protected BaseRecord outerQuery;

    ChildQuery(JoinTable node, ColumnMeta meta, int columnIndex, BaseRecord outerQuery) {
        super(node, meta, columnIndex, outerQuery.getName(), outerQuery, outerQuery.getAttributes());
        this.outerQuery = outerQuery;
        if (!outerQuery.getAlias().equals(outerQuery.getName())) {
            setAlias(outerQuery.getAlias());
        }
    }
}
