package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Parsed request 8, DESCRIBE: the table, with an option when set.
 */
class DescribeRequest extends BaseNode {
    protected Object option;
    protected QualifiedName target;

    protected DescribeRequest() {
        nodeType = 8;
    }
}
