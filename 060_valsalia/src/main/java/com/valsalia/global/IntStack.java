/*
 * Provides stack operations on the inherited size, get, setSize and truncate methods, where the
 * top of the stack is the element at the last index.
 */
package com.valsalia.global;

public class IntStack extends IntSet{

    public void truncateTo(int pos){
        truncate(pos);
    }

    public int pop(){
        // The top is read before the size shrinks, while its index is still in range.
        int v=peek();
        setSize(size()-1);
        return v;
    }

    public int peek(){
        return get(size()-1);
    }

    public boolean isEmpty(){
        return size()<=0;
    }

}
