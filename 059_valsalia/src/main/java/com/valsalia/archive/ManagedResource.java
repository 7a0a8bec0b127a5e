package com.valsalia.archive;

/**
 * A shared resource that a ResourceRegistry keeps, known by its id.
 */
public interface ManagedResource {

    String getId();
}
