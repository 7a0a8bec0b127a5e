/*
 * Takes objects one at a time through accept and can be reset.
 */
package com.valsalia.sql;

public interface Sink {
    void accept(Object object);
    void reset();
}
