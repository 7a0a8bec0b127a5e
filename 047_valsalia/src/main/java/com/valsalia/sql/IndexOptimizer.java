/*
 * Gathers the conditions that fall on an index's key columns: per key column it records whether a
 * condition is present, its type and its operand, while keeping the matched values and each term's
 * operator indices in order. merge appends another optimizer's columns after this builder's own
 * columns. emitBranch turns the gathered state into a RecordMatcher filter plus a Predicate that
 * records the full operator stack and the stack with one operator removed.
 */
package com.valsalia.sql;

import com.valsalia.expr.BooleanExpr;
import com.valsalia.expr.PredicateExpr;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

public class IndexOptimizer {

  protected IndexKey getBuilder() {
    return builder;
  }

  private IndexKey builder;
  protected ObjectArrayList/* <Object> */values;
  /**
   * present, types and operands are parallel arrays indexed by key column slot, all sized
   * exprCount.
   */
  protected boolean[] present;
  protected int[] types = null;
  protected Object[] operands = null;
  protected IntList stack;

  public IndexOptimizer(IndexKey stringBuilder, int exprCount) {
    builder = stringBuilder;
    this.values = new ObjectArrayList();
    this.present = new boolean[exprCount];
    this.types = new int[this.present.length];
    this.operands = new Object[this.present.length];
    this.stack = new IntList(5);
  }

  /**
   * position is the starting key column in key order, mapped to an array slot by
   * getKeyColumnIndex; array values fill consecutive positions, one slot per element.
   */
  protected void addValue(int position, Object value, Predicate info) throws SQLException {
    if (value instanceof PredicateExpr) {
      this.values.add(value);
      PredicateExpr sl = (PredicateExpr) value;
      if (sl.left instanceof Object[] && sl.type != 1081) {
        Object[] parts = (Object[]) sl.right;
        for (int j = 0; j < parts.length; j++) {
          int field = getBuilder().getKeyColumnIndex(position + j);
          this.present[field] = true;
          this.types[field] = sl.type;
          this.operands[field] = parts[j];
        }
      } else {
        int field = getBuilder().getKeyColumnIndex(position);
        this.present[field] = true;
        this.types[field] = sl.type;
        this.operands[field] = sl.right;
      }
    } else if (value instanceof Object[]) {
      Object[] scalars = (Object[]) value;
      for (int j = 0; j < scalars.length; j++) {
        this.values.add(scalars[j]);
        int field = getBuilder().getKeyColumnIndex(position + j);
        this.present[field] = true;
        this.types[field] = 1036;
        this.operands[field] = Boolean.TRUE;
      }
    } else if (value instanceof BooleanExpr) {
      this.values.add(value);
      int field = getBuilder().getKeyColumnIndex(position);
      this.present[field] = true;
      this.types[field] = 1036;
      this.operands[field] = Boolean.TRUE;
    } else {
      // Only predicate, array and boolean values are accepted; anything else raises an error.
      throw ConversionErrors.newException(
          "Inner error on optimize expression " + value, 0x60000);
    }
    // The term's operator indices are appended and closed with endTerm, so each call adds exactly
    // one term to stack.
    this.stack.addAll(info.operators);
    this.stack.endTerm();
  }

  protected void merge(IndexOptimizer optimizer) throws SQLException {
    // The other optimizer's columns land after this builder's columns: with 2 columns here, its
    // column 0 goes to slot 2; a slot already set on both sides raises an error.
    int offset = getBuilder().getColumnCount();
    for (int i = 0; i < optimizer.getBuilder().getColumnCount(); i++) {
      if (optimizer.present[i]) {
        if (this.present[offset + i]) {
          throw ConversionErrors.newException(
              "Inner error on optimize index expression ", 0x60000);
        }
        this.present[offset + i] = true;
        this.types[offset + i] = optimizer.types[i];
        this.operands[offset + i] = optimizer.operands[i];
      }
    }
    this.stack.addAll(optimizer.stack.toArray());
    this.stack.endTerm();
    this.values.addAll(optimizer.values);
  }

  protected void emitBranch(int type, Cursor indexCursor, int operatorIndex,
      ObjectArrayList/* <RecordMatcher> */filters, ObjectArrayList/* <Predicate> */instructions, int op) {
    filters.add(new RecordMatcher(type, 1036, this.values.toArray(), indexCursor,
        this.getBuilder().getKeyName(), op));
    Predicate info = new Predicate();
    info.operators = this.stack.toArray();
    info.targets = new Object[] { this.getBuilder().getKeyName(), indexCursor };
    // The full stack is saved first, then the entry at operatorIndex is removed; an empty
    // remainder gets a single marker value so the second path is never empty.
    this.stack.removeAt(operatorIndex);
    if (this.stack.size() == 0) {
      this.stack.add(-2147483545);
    }
    info.paths = new int[][] { { operatorIndex }, this.stack.toArray() };
    info.columns = new String[] { this.getBuilder().getKeyName(), null };
    info.flags = new int[] { this.builder.getId(), 0 };
    instructions.add(info);
  }
}
