package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A node of a parsed statement or value that carries the code of its kind (typeCode) and hands
 * out the object it stands for through getValue: the null of a NULL, the rows of a keyed row list,
 * the buffered rows of a result, the builder of an expression.
 */
abstract class TypedNode {
    protected int typeCode;

    /** The statement's name, which the parser sets when it reduces the statement. */
    protected Object name;

    /** The statement's type name and its source text, which the parser sets with its name. */
    protected String typeName, sourceText;

    /** The queries nested in the statement; the tree node over the statement writes their rows. */
    protected TreeNode[] children;

    protected abstract Object getValue();

    /** Adds the queries of the list to the statement's nested queries, ahead of those it has. */
    protected void add(ObjectArrayList queries) {
        children = TreeNode.appendChildren(children, queries);
    }

    /**
     * Adds one row per object the statement touches: statement keyword, object kind, object and
     * this statement's name. Kinds that touch objects add their rows.
     */
    protected void writeTo(ObjectArrayList entries) {
    }

    /** Adds one WHERE row per condition: statement keyword, WHERE, condition, statement's name. */
    protected void appendTo(ObjectArrayList entries, ObjectArrayList conditions) {
        if (conditions != null) {
            for (int i = 0; i < conditions.size(); i++) {
                entries.append(new Object[] { getName(), "WHERE", conditions.get(i), name });
            }
        }
    }

    /** The statement's keyword for this node's kind; null for a kind that has none. */
    protected String getName() {
        return getOperationName(typeCode);
    }

    /** The statement's keyword for a kind's code (2 CREATE TABLE, 6 CREATE SEQUENCE...), as the file checks name it; null for none. */
    static String getOperationName(int typeCode) {
        switch (typeCode) {
        case 69: return "SELECT";
        case 68: return "INSERT";
        case 71: return "UPDATE";
        case 72: return "DELETE";
        case 3: return "CREATE VIEW";
        case 2: return "CREATE TABLE";
        case 8: return "CREATE DATABASE";
        case 9: return "CLONE DATABASE";
        case 10: return "COPY DATABASE";
        case 11: return "CLONE TABLE";
        case 12: return "COPY TABLE";
        case 20: return "TRUNCATE DATABASE";
        case 18: return "PACK DATABASE";
        case 22: return "FLUSH DATABASE";
        case 21: return "TRUNCATE TABLE";
        case 19: return "PACK TABLE";
        case 27: return "DROP TABLE";
        case 25: return "DROP VIEW";
        case 23: return "DROP DATABASE";
        case 16: return "LOCK TABLE";
        case 17: return "UNLOCK TABLE";
        case 79: return "SET";
        case 142: return "START TRANSACTION";
        case 141: return "SET TRANSACTION";
        case 151: return "COMMIT";
        case 152: return "ROLLBACK";
        case 154: return "SAVEPOINT";
        case 155: return "RELEASE SAVEPOINT";
        case 5: return "CREATE INDEX";
        case 24: return "DROP INDEX";
        case 120: return "REINDEX";
        case 6: return "CREATE SEQUENCE";
        case 13: return "ALTER SEQUENCE";
        case 26: return "DROP SEQUENCE";
        case 7: return "CREATE CATALOG";
        case 14: return "ALTER TABLE";
        case 156: return "CALL";
        case 161: return "DECLARE";
        case 162: return "COMMENT";
        }
        return null;
    }
}
