package com.dorlafen.concurrent;

/**
 * An open file locked through a channel; from Java 14 on ColumnMeta locks such a file shared,
 * as a {@link SharedFile}.
 */
public interface NioFile {
}
