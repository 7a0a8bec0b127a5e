/*
 * Declares the one method through which an implementor reports its name.
 */
package com.valsalia.global;

public interface NamedSource {
    public String getName();
}
