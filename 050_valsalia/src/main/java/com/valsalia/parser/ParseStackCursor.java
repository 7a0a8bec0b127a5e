package com.valsalia.parser;

import com.valsalia.global.IntStack;
import com.valsalia.global.ObjectStack;

// Walks the parse stack backwards from its top without changing it;
// the state numbers met so far are kept on a separate stack.
public final class ParseStackCursor {
 
  // Reference to the parse stack:
  private ObjectStack stack;
  
  // Stack for tracking descriptor item numbers
  // encountered so far:
  private IntStack cursorStack;

  // Index of current stack item:
  private int index;

  /**
   * Starts with the top entry's state on the cursor stack.
   */
  public ParseStackCursor(ObjectStack parseStack) {
 
    this.stack = parseStack;
    this.cursorStack = new IntStack();
   
    // Mark index at top of stack:
    index = parseStack.size() - 1;
    advance();
  }

  // takes the next state from the parse stack once the cursor stack is empty
  private void advance() {

    if (hasNext() && index >= 0) {
      
      Symbol state = (Symbol)stack.elementAt(index);

      --index;
      push(state.state);
    }
  }

  public void push(int item) { cursorStack.push(item); }

  /**
   * True when the cursor stack is empty, which is the only time advance() reads a deeper real
   * entry.
   */
  public boolean hasNext() { return cursorStack.isEmpty(); }
  
  public int next() { return cursorStack.peek(); }
  
  /**
   * Drops one state. When the cursor stack runs empty, the next real entry below is loaded.
   */
  public void pop() {
  
    cursorStack.pop();
    advance();
  }
}
