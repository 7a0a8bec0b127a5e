package com.dorlafen.global;

/** Where a statement binds one result value: the value and whether it is set. */
public class ResultBinding {
    public Object value;
    public boolean bound;

    public void bind(Object value) {
        this.value = value;
        this.bound = true;
    }
}
