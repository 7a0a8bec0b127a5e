package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A statement node of a given kind that stands for one object: a table, a column, a name.
 */
class AbstractNode extends TypedNode {
    protected Object value;

    protected AbstractNode(int kind, Object value) {
        this.typeCode = kind;
        this.value = value;
    }

    @Override
    protected Object getValue() {
        return value;
    }

    /** Adds the row of the object this node stands for; subclasses add theirs after it. */
    @Override
    protected void writeTo(ObjectArrayList entries) {
        super.writeTo(entries);
        entries.append(new Object[] { getName(), getIndex(), value, name });
    }

    /** The kind of object this node's statement acts on; null for a kind that has none. */
    protected String getIndex() {
        switch (typeCode) {
        case 69:
            if (value == null) {
                return "EXPRESSION";
            }
            // a SELECT with an object reads a table
        case 68: case 71: case 72: case 2: case 5: case 11: case 12: case 14:
        case 16: case 17: case 19: case 21: case 24: case 27: case 120:
            return "TABLE";
        case 79: case 161:
            return "VARIABLE";
        case 156:
            return "PROCEDURE";
        case 8: case 9: case 10: case 18: case 20: case 22: case 23:
            return "DATABASE";
        case 3: case 25:
            return "VIEW";
        case 141: case 142: case 151:
            return "TRANSACTION";
        case 152: case 154: case 155:
            return "SAVEPOINT";
        case 7:
            return "CATALOG";
        case 6: case 13: case 26:
            return "SEQUENCE";
        }
        return null;
    }
}
