/*
 * Clause token of type 66 holding a qualified name and a nullable Boolean flag.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class BoundObjectToken extends ClauseBase
{
    protected BoundObjectToken(QualifiedName fqn, Boolean nullable)
    {
        type = 66;
        target = fqn;
        enabled = nullable;
    }
    protected QualifiedName target;
    protected Boolean enabled;
}
