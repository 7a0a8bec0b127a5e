/*
 * Contract for objects whose integer size can be read and replaced.
 */
package com.dorlafen.json;

public interface Sized {

    int getSize();

    void setSize(int aSize);
}
