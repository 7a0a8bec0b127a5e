package com.valsalia.sql.cobol;

import com.valsalia.global.ParseList;

/**
 * A declaration the copybook parser reads with its clauses: a name and picture, then its level,
 * OCCURS, REDEFINES, SYNC, VALUE, USAGE, condition names and DEPENDING ON, each as the grammar's
 * reductions set them.
 */
class Declaration {

    String name;
    Object picture;
    String qualifier;
    int level;
    int occurs;
    /** The item it redefines: a data name, or a value reference. */
    Object redefines;
    int sync;
    String value;
    int usage;
    Object[] values;
    /** Condition names, each a triple of name, value or values, and a flag. */
    ParseList conditions;
    DataName dependsOn;

    Declaration(String name, Object picture) {
        this.name = name;
        this.picture = picture;
    }
}
