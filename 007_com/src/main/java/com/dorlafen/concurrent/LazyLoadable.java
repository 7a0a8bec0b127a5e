package com.dorlafen.concurrent;

/** A node whose content can be dropped and read again from its source. */
public interface LazyLoadable {
    boolean detach();

    Object load();
}
