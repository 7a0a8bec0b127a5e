package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.dorlafen.global.IntList;
import com.valsalia.expr.Operand;

/**
 * A table as the parser reads it in a FROM list: its dotted name as an Operand, which entry of it
 * (an index, a range, a named copy), and the locking, isolation, snapshot and hint options and
 * array dimensions written after it.
 */
public class TableReference extends Operand {
    /** The entry index, or the range's first and last; -1 where none was written. */
    protected int index = -1;
    protected int lastIndex = -1;
    /** The named copy, whether it was written as the other form, and its position (-1 none). */
    protected String copyName;
    protected boolean copyFlag;
    protected int copyPosition = -1;
    protected boolean locked;
    protected boolean exclusive;
    protected boolean noWait;
    protected Object lockOption;
    /** The isolation level the parser sets (1 or 0), -1 where none was written. */
    protected int isolationLevel = -1;
    protected boolean snapshot;
    protected String hint;
    /** The dimensions written after the name, -1 for one given without a size. */
    protected IntList dimensions;

    /** The table named name: its last part the table, the one before it the schema, then the catalog (_CURRENT_ for none). */
    protected TableReference(Identifier name) {
        super(name.size() > 2 && !Operand.isCurrentCatalog(name.part(name.size() - 3)) ? name.part(name.size() - 3) : null,
                name.size() > 1 ? name.part(name.size() - 2) : null, name.getName(), null);
    }

    public static TableReference forTable(Identifier name) {
        return new TableReference(name);
    }

    public static TableReference forTableIndex(Identifier name, int index) {
        TableReference table = new TableReference(name);
        table.index = index;
        return table;
    }

    public static TableReference forTableRange(Identifier name, int first, int last) {
        TableReference table = forTableIndex(name, first);
        table.lastIndex = last;
        return table;
    }

    public static TableReference forTableCopy(Identifier name, String copyName, boolean flag) {
        TableReference table = new TableReference(name);
        table.copyName = copyName;
        table.copyFlag = flag;
        return table;
    }

    public static TableReference forTableCopyAt(Identifier name, String copyName, int position) {
        TableReference table = forTableCopy(name, copyName, false);
        table.copyPosition = position;
        return table;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setNoWait(boolean noWait) {
        this.noWait = noWait;
    }

    public void setLockOption(Object lockOption) {
        this.lockOption = lockOption;
    }

    public void setIsolationLevel(int isolationLevel) {
        this.isolationLevel = isolationLevel;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void addDimension(int size) {
        if (dimensions == null) {
            dimensions = new IntList();
        }
        dimensions.add(size);
    }
}
