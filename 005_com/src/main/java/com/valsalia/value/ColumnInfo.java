package com.valsalia.value;

/**
 * Reports whether an expression is valid and the priority of its operator.
 */
public interface ColumnInfo{

    public boolean isValid();
    public int getPriority();

}
