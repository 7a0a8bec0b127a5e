/*
 * Command with opcode 7 that holds a sequence identifier, an optional if-exists flag and an option
 * map, all set by its constructor.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.sql.common.ObjectId;

class SequenceCommand extends SqlCommand {
    protected ObjectId target = null;
    protected Boolean ifExists = null;
    protected IntHashMap options = null;

    protected SequenceCommand(ObjectId target, Boolean ifExists, IntHashMap options) {
        this.opcode = 7;
        this.target = target;
        this.ifExists = ifExists;
        this.options = options;
    }
}
