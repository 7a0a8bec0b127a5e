package com.valsalia.data;

/**
 * A part of a larger resource, such as a region of a file: it keeps the resource it belongs to.
 * Written from its subclass FileRegion, which hands the parent resource in.
 */
public class Resource {

    protected final Object resource;

    protected Resource(Object resource) {
        this.resource = resource;
    }
}
