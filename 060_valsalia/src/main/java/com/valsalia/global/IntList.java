/*
 * Declares indexed read access to ints, with a size, on top of truncation.
 */
package com.valsalia.global;

public interface IntList extends Truncatable{

    public int size();
    public int get(int idx);

}
