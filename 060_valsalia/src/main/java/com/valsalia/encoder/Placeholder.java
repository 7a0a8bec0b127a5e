package com.valsalia.encoder;

/**
 * An expression that may hold statement parameters; one without any counts as resolved.
 */
public interface Placeholder {
    boolean containsParameter();
}
