/*
 * Mutable pair of ints set by the constructor.
 */
package com.valsalia.storage;

class IntPair
{
    int first;

    int second;

    IntPair (final int a, final int b)
    {
        first = a;

        second = b;
    }
}
