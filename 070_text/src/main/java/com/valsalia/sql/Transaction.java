package com.valsalia.sql;

import java.util.ArrayList;

/**
 * The changes a session makes between commits. mode 0 writes at once and keeps nothing; mode 1
 * writes at once and keeps the changes for undo; modes 2, 4 and 8 hold the changes back until
 * commit. depth counts nested statements, 0 being the outermost.
 */
public class Transaction {
  public int mode;
  public int depth;
  protected final ArrayList<TransactionItem> items = new ArrayList<>();
  protected final ArrayList<Change> lockedChanges = new ArrayList<>();

  public Transaction(int mode) {
    this.mode = mode;
  }

  public void addItem(TransactionItem item) {
    items.add(item);
  }

  /** A change whose record is locked until the transaction ends. */
  public void addLockedChange(Change change) {
    lockedChanges.add(change);
  }
}
