/*
 * Behaviorless holder of a type code, value, nullable marker and PairSwapper owner.
 */
package com.valsalia.sql;

class ColumnDescriptor {
    String typeCode;
    Object value;
    Object nullable;
    PairSwapper owner;
}
