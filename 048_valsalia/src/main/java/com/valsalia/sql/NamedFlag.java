/*
 * Pairs a label with a Boolean flag on an AbstractColumns node of kind 2.
 */
package com.valsalia.sql;

class NamedFlag extends AbstractColumns {

    protected String label;
    protected Boolean enabled;

    protected NamedFlag(String label, Boolean enabled) {
        this.kind = 2;
        this.label = label;
        this.enabled = enabled;
    }
}
