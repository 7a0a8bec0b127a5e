package com.valsalia.concurrent;

/**
 * A file that exists without being a regular file or a folder (a device, a pipe); its type tells
 * which. FileFactory of this release makes none.
 */
public interface SpecialFile {
    int getType();
}
