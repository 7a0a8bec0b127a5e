/*
 * Lets LRParser try reductions on the state sequence without touching the real ObjectStack.
 * pushState and skip work on a private IntStack of states; when skip empties it, advance pulls the
 * state of the next lower real node, one node per refill.
 */
package com.dorlafen.parser;

import com.dorlafen.global.IntStack;
import com.dorlafen.global.ObjectStack;

final public class StackWalker {
    private ObjectStack stack;
    private int index;
    private IntStack visited;
    
    public StackWalker(ObjectStack stack) {
        this.stack = stack;
        this.visited = new IntStack();
        // Starts at the top node; advance loads its state so next can read it at once.
        index = stack.getSize() - 1;
        advance();
    }
    
    private void advance() {
        // Refills only when the private stack is empty and real nodes remain; once both are
        // exhausted hasNext is false.
        if (!hasNext() && index >= 0) {
            pushState(((ParseNode) stack.get(index--)).state);
        }
    }
    
    public void pushState(int state) {
        visited.push(state);
    }
    
    public boolean hasNext() {
        return !visited.isEmpty();
    }
    
    public int next() {
        return visited.peek();
    }
    
    public void skip() {
        visited.pop();
        advance();
    }
}
