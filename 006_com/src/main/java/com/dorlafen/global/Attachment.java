package com.dorlafen.global;

/**
 * What a spilling list's loader is attached to; copies of the list share it.
 */
public interface Attachment {
}
