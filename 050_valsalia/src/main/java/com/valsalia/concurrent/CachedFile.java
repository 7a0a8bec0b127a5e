package com.valsalia.concurrent;

/** A file whose backend keeps its own cache: the file opener adds no buffer layer over it. */
public interface CachedFile {
}
