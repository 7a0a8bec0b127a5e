package com.valsalia.global;

/**
 * An object that tells the name it is cached under.
 */
public interface NamedObject {

    String getName();
}
