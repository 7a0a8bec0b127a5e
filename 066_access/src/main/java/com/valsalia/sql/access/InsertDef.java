package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

/**
 * The parts of a saved INSERT query: the columns filled and their values, in pairs.
 */
class InsertDef {
    String name;
    String table;
    ObjectList columns = new ObjectList();
    ObjectList values = new ObjectList();
    String sql;
}
