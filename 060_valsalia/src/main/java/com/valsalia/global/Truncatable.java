package com.valsalia.global;

/**
 * Declares a single operation that cuts a sequence down to a given length.
 */
public interface Truncatable{

    public void truncate(int pos);

}
