/*
 * Contract for getting content of type T from a parameter of type V.
 */
package com.ellerel.meddream.content.provider;

public interface ContentProvider<T, V> {
    T getContent(V param) throws Exception;
}
