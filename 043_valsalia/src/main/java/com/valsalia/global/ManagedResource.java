package com.valsalia.global;

/**
 * A resource known by name, as the resource managers list it.
 */
public interface ManagedResource {
    String getName();

    StringBuffer appendTo(StringBuffer sb);
}
