/*
 * Joins two operand nodes under an integer operator code. evaluate computes the left operand and
 * then the right one, using the same arguments for both, and passes the two results and op to
 * ar.if__6. a(targetOp) gathers matches from both sides, with left's matches first, and reset
 * forwards to both operands.
 */
package com.a;

import java.util.Vector;

class Combination {

  static final int goto_ = -2;
  static final int long_ = -1;
  static final int for_ = 0;
  static final int char_ = 1;
  static final int a = 2;
  static final int do_ = 3;


  static final int try_ = 4;
  static final int byte_ = 5;
  static final int if_ = 6;
  static final int else_ = 7;

  t left;
  t right;
  int op;

  Combination() {
  }
  Combination(t left, t right, int op) {
    this.left = left;
    this.right = right;
    this.op = op;
  }

  void reset() {
    left.a();
    right.a();
  }
  
  Vector a(int targetOp) {
    // The right side's matches are appended to the vector that left returned, not to a copy.
    Vector res = left.a(targetOp);
    Vector second = right.a(targetOp);
    for (int i=0;i<second.size();i++) {
      res.add(second.get(i));
    }
    return res;
  }
  Boolean evaluate(b g, p p) throws Exception{
    int i = 0;
    return ar.if__6(left.a(g, p),
                        right.a(g, p),
                        this.op);

  }

  public static void main(String[] args) {
  }
}
