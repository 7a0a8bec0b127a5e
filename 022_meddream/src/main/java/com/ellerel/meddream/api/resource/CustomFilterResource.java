/*
 * Pairs an int tag with a string value; unset fields read as 0 and null.
 */
package com.ellerel.meddream.api.resource;

public class CustomFilterResource {

    private int tag;

    private String value;

    public int getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
