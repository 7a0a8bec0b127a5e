package com.a;

/** Listener of table events. */
public interface ao
{
    public void a(w tableEvent) throws Exception;
}
