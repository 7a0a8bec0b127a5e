package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

/**
 * The parts of a saved UPDATE query: the columns set and their values, in pairs.
 */
class UpdateDef {
    String name;
    String table;
    ObjectList columns = new ObjectList();
    ObjectList values = new ObjectList();
    String condition;
    String sql;
}
