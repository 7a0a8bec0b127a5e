package com.valsalia.data.export.schema;

import com.valsalia.data.export.jdbc.util.DbType;
import java.util.List;

/**
 * this Interface class define all Data Schema in this library
 */
public interface Database {
    /**
     * Shared description of a database: its columns, drivers and URL prefix.
     */
    public String getQualifierName();

    public DbType getType();

    public List getDriverClassNames();

    public List getColumns();

    public String getUrlPrefix();
}
