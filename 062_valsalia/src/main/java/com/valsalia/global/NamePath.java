package com.valsalia.global;

/**
 * Marks the objects that a statement reaches by name: lockable tables and files, row sets and
 * statement parameters. No caller asks anything of the type itself.
 */
public interface NamePath {
}
