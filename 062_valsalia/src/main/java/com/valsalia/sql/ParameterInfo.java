package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

/**
 * What HxttParameterMetaData reports of one parameter: its name ("?" when no column is tied to
 * it), its java.sql.Types code and the descriptor of the type it was given, if any.
 */
class ParameterInfo {
    String name;
    int sqlType;
    ColumnDescriptor descriptor;
}
