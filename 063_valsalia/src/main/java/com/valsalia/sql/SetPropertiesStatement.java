package com.valsalia.sql;

import java.util.Properties;

/**
 * SET of a property list (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class SetPropertiesStatement extends ClauseBase
{
    protected SetPropertiesStatement(Properties properties)
    {
        this.properties = properties;
    }

    Properties properties;
}
