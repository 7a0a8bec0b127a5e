/*
 * Holds an optional string value; initializing the class prints a fixed line to standard output.
 */
package com.valsalia.data.export.mapping;

public class Placeholder {

    static {
        System.out.println("aaaa");
    }

    String value;

    Placeholder() {
    }

    public Placeholder(String str) {
        value = str;
    }

}
