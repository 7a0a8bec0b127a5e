package com.dorlafen.concurrent;

/** An open file whose range locks other processes share; ColumnMeta locks such a file shared. */
public interface SharedFile {
}
