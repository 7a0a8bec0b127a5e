/*
 * Shared fields for record types: a type code set by subclass constructors, a label, nodes and
 * cached results.
 */
package com.valsalia.sql;

abstract class RecordBase {
    protected int typeCode;
    protected String label;
    protected Node[] columns;
    protected CachedResult[] handles;
}
