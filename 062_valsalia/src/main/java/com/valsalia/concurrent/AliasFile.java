package com.valsalia.concurrent;

/**
 * Another name for target. FileOpener opens the target under the alias's path; a plain alias
 * is nothing more, any other is opened through an AliasAccess.
 */
public abstract class AliasFile extends VirtualFile {
    public VirtualFile target;

    public abstract boolean isPlain();
}
