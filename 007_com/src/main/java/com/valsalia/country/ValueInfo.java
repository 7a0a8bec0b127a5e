/*
 * Declares an int size and a validity test for implementers to supply.
 */
package com.valsalia.country;

public interface ValueInfo
{

    public int getSize();

    public boolean isValid();
}
