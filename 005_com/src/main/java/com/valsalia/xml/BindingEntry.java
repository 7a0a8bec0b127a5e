/*
 * Pairs a StaticContext key with a Scope value in two plain fields.
 */
package com.valsalia.xml;

class BindingEntry {

    protected StaticContext key;
    protected Scope value;
}
