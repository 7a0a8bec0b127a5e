package com.valsalia.aggregate;

/**
 * An expression or value of a statement as the engine wraps it; the classes that make it are in
 * no file of this part.
 */
public interface Wrapper {
}
