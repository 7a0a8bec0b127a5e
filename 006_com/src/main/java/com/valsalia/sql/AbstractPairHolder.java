/*
 * Adds two untyped public value slots, primary and alternate, to the cursor base.
 */
package com.valsalia.sql;

abstract class AbstractPairHolder extends AbstractCursor {

    public Object primaryValue;
    public Object alternateValue;

}
