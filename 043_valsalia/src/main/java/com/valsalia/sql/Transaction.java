package com.valsalia.sql;

import java.util.ArrayList;

/**
 * A connection's transaction: its status (0 while it runs), its mode (0 auto-commit, 1 keeps undo
 * records for a rollback) and the undo records of the changes made in it, in order.
 */
public class Transaction {
    public int status;
    public int mode;
    private final ArrayList<UndoEntry> undos = new ArrayList<UndoEntry>();

    public void addUndo(UndoEntry undo) {
        undos.add(undo);
    }
}
