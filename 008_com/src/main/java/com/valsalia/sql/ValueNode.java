/*
 * Node created with code 72 that converts its value into a list once, at construction, through
 * ValueConverter.toList with code 1042.
 */
package com.valsalia.sql;

class ValueNode extends AbstractNode {

    protected com.dorlafen.global.ObjectArrayList result;

    protected ValueNode(final com.dorlafen.global.QualifiedName qn, final Object value) {
        super(72, qn);
        this.result = com.dorlafen.global.ValueConverter.toList(value, 1042);
    }

}
