/*
 * Registry base class whose constructor calls the subclass's init hook.
 */
package com.valsalia.data.export.jdbc.types;

abstract class DefaultTypeBase extends AbstractTypeRegistry
{
    protected abstract void init();
    
    protected DefaultTypeBase()
    {
        init();
    }
}
