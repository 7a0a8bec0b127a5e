package com.valsalia.util;

/**
 * An interface through which sequences of integers may be traversed.
 * 
 */
public interface IntSequence extends RecordNavigator
{

    /**
     * Obtains the integer at the current position in the traversal.
     * 
     * @return The current integer.
     */
    int current();

}
