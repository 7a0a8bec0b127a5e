/*
 * Gives the recovery dry run its own state stack layered over the real parse stack, copying a
 * node's reduction from the real stack only when the local stack runs empty. For a real stack with
 * reductions 0, 5, 9, the cursor starts as [9]; after push 12, two restarts pop 12 and 9, and then
 * pull 5.
 */
package com.valsalia.parser;

import com.valsalia.util.IntStack;
import com.valsalia.util.ObjectStack;

public final class StackCursor {

    private ObjectStack stack;
    private IntStack state;
    private int index;

    public StackCursor(ObjectStack stack) {
        this.stack = stack;
        this.state = new IntStack();
        this.index = stack.size() - 1;
        advance();
    }

    private void advance() {
        if (hasNext() && index >= 0) {
            ParseNode node = (ParseNode) stack.get(index);
            --index;
            push(node.reduction);
        }
    }

    public void push(int newState) {
        state.push(newState);
    }

    /**
     * Returns true when the local stack is empty, which is the case where advance pulls the next
     * lower node from the real stack.
     */
    public boolean hasNext() {
        return state.isEmpty();
    }

    public int current() {
        return state.peek();
    }

    public void restart() {
        state.pop();
        advance();
    }
}
