/*
 * Read-only view of one source-to-target property pairing inside a mapping set, together with the
 * conversion model built for it.
 */
package com.valsalia.data.export.dbtype;

import com.valsalia.data.export.plan.DbModel;

public  interface DbMapping{

    public DbMappingSet getGroup();

    public DbProperty getSourceProperty();

    public DbProperty getTargetProperty();

    public DbType getSourceType();

    public DbType getTargetType();

    public String getSourceName();

    public String getTargetName();

    public DbModel getPlan();
}
