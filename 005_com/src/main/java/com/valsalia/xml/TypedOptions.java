/*
 * Pairs an int kind with a list of options, keeping the given list reference.
 */
package com.valsalia.xml;

public class TypedOptions{
    protected int kind;
    protected com.dorlafen.global.ObjectList options;
    
    public TypedOptions(int kind, com.dorlafen.global.ObjectList options){
        this.kind = kind;
        this.options = options;
    }
}
