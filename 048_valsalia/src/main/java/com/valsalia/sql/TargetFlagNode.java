/*
 * Statement node of kind 61 that holds a target FileInfo and a Boolean flag, which may be null.
 */
package com.valsalia.sql;

class TargetFlagNode extends AbstractColumns {
    protected FileInfo target;

    protected Boolean flag;

    protected TargetFlagNode(FileInfo target, Boolean flag) {
        this.kind = 61;
        this.target = target;
        this.flag = flag;
    }
}
