package com.valsalia.sql;

import java.util.Properties;

/**
 * RESET of a property list, or of every property where the list is null (missing from the first commit, written from
 * the parser actions that build it; the connection runs no statement of this kind, so it carries no type code).
 */
class ResetPropertiesStatement extends ClauseBase
{
    protected ResetPropertiesStatement(Properties properties)
    {
        this.properties = properties;
    }

    Properties properties;
}
