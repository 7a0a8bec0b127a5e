/*
 * Groups two ObjectList references; the constructor stores them as passed.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

class NamePair {
    ObjectList first;
    ObjectList second;

    protected NamePair(ObjectList first, ObjectList second) {
        this.first = first;
        this.second = second;
    }
}
