/*
 * Stores a kind code, lower and upper bound objects and a static context, all assigned once by the
 * constructor.
 */
package com.valsalia.xml;

class LevelSpec {
    protected int kind;
    protected Object lower, upper;
    private StaticContext sourceList = null;

    protected LevelSpec(int kind, Object lower, Object higher, StaticContext sourceList) {
        this.kind = kind;
        this.lower = lower;
        this.upper = higher;
        this.sourceList = sourceList;
    }
}
