/*
 * Mutable holder for two int values, assignable after construction.
 */
package com.valsalia.storage;

class IntPair
{
    int first, second;

    IntPair(int first, int second)
    {
	this.first = first;
	this.second = second;
    }
}
