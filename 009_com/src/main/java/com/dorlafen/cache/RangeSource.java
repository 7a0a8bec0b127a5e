package com.dorlafen.cache;

/**
 * A file whose bytes are not on the local file system: they are reached through the channel or
 * store the file opens itself.
 */
public abstract class RangeSource extends VirtualFile {
}
