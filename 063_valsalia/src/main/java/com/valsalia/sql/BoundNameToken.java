/*
 * Clause token of type 8 holding a qualified name and a nullable Boolean flag.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class BoundNameToken extends ClauseBase
{
    protected BoundNameToken(QualifiedName fqn, Boolean nullable)
    {
        type = 8;
        target = fqn;
        enabled = nullable;
    }
    protected QualifiedName target;
    protected Boolean enabled;
}
