package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * What the parser keeps while it reads one SQL text, as its actions read it: the text and the
 * position reached in it, the connection context the statements are read in, the value mode and
 * encoding constant operators are evaluated with, its flags, and the lists its actions collect
 * per statement (clauses, items), per query level (column references, merges), per parameter
 * level (parameter markers) and per subquery depth.
 */
class ParserState {
    Object context;
    String sqlText;
    int position;
    int flags;
    int mode;
    String encoding;
    int statementIndex;
    ObjectList clauseLists = new ObjectList();
    ObjectList itemLists = new ObjectList();
    int queryLevel;
    ObjectList columnRefLists = new ObjectList();
    ObjectList mergeLists = new ObjectList();
    int paramLevel;
    ObjectList paramLists = new ObjectList();
    int subqueryDepth;
    ObjectList subqueryRefs = new ObjectList();
    ObjectList subquerySpecs = new ObjectList();

    Object getContext() {
        return context;
    }

    String getSql() {
        return sqlText;
    }

    int getPosition() {
        return position;
    }

    int getFlags() {
        return flags;
    }

    /** The value mode constant operators are evaluated with. */
    int operatorContext() {
        return mode;
    }

    /** The encoding constant operators are evaluated with. */
    String operatorOptions() {
        return encoding;
    }
}
