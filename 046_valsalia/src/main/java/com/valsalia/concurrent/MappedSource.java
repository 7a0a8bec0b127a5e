package com.valsalia.concurrent;

/**
 * A file source that asks to be read from a memory map whatever the open flags say: StoreFactory
 * opens a MappedStore on it.
 */
public abstract class MappedSource extends FileSource{
}
