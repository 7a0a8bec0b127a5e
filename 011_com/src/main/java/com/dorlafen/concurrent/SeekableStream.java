package com.dorlafen.concurrent;

/**
 * A stream over a remote file that can move to any position.
 */
public interface SeekableStream extends StreamHandle {
}
