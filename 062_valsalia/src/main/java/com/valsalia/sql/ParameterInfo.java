package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

/**
 * What HxttParameterMetaData reports of one parameter: its name ("?" when no column is tied to
 * it), its java.sql.Types code, the descriptor of the type it was given, if any, and its mode (a
 * statement's ? markers are IN parameters).
 */
class ParameterInfo {
    String name;
    int sqlType;
    ColumnDescriptor descriptor;
    int mode = java.sql.ParameterMetaData.parameterModeIn;
}
