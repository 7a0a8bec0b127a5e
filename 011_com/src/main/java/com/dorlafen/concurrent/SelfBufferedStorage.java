package com.dorlafen.concurrent;

/**
 * Marks a storage that buffers its own reads, so the stream factory doesn't wrap it in another
 * buffer.
 */
public interface SelfBufferedStorage {
}
