/*
 * Field definition of kind 6 that also carries a map of sequence attributes keyed by int.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.QualifiedName;

class SequenceDef extends FieldDef {
    protected IntKeyHashMap attributes;

    protected SequenceDef(Boolean function, QualifiedName name, IntKeyHashMap attributes) {
        super(6, function, name);
        this.attributes = attributes;
    }

}
