package com.valsalia.global;

/**
 * The owner of the background work that comes with parsed documents: a workbook's sheets register
 * their row readers with it, and closing it ends that work.
 */
public interface ResourceOwner {
    void register(Runnable task);

    void close();
}
