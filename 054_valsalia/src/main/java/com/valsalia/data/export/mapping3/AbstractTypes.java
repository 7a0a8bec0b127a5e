/*
 * Registry base whose constructor calls the subclass initialize hook, so types are registered as
 * the object is built.
 */
package com.valsalia.data.export.mapping3;

abstract class AbstractTypes extends TypeRegistry {
    protected AbstractTypes(){
        initialize();
    }

    protected abstract void initialize();
}
