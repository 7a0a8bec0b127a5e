/*
 * Interface with one void callback and two boolean tests, each taking an int.
 */
package com.dorlafen.global;

public interface IntVisitor
{
    public void onEvent(int value);
    public boolean isAccepted(int value);
    public boolean isRejected(int value);
}
