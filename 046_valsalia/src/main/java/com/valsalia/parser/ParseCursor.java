package com.valsalia.parser;

import com.valsalia.global.ObjectStack;
import com.valsalia.global.IntStack;

/**
 * Simulates stack states over a parse stack without changing it, copying lower states only when
 * popping reaches them.
 */
public final class ParseCursor
{
  private ObjectStack stack;
  private int index;
  private IntStack tracker;

  public ParseCursor(ObjectStack parseStack)
  {
    this.stack = parseStack;
    this.tracker = new IntStack();
    this.index = (parseStack.size() - 1);
    advance();
  }

  // Pulls the next state from the underlying parse stack once the local states are used up.
  private void advance() {
    if ((!this.tracker.isEmpty()) || (this.index < 0)) {
      return;
    }

    ParseNode node = (ParseNode)this.stack.elementAt(this.index);

    this.index -= 1;

    push(node.parseState);
  }

  public void push(int state) {
    this.tracker.push(state);
  }

  /**
   * Returns true while local states are left; advance refills only once they are empty.
   */
  public boolean hasMore() {
    return !this.tracker.isEmpty();
  }

  public int current() {
    return this.tracker.peek();
  }

  public void pop() {
    this.tracker.pop();

    advance();
  }
}
