package com.a;

/** Listener of table events. */
public interface TableListener
{
    public void a(w tableEvent) throws Exception;
}
