package com.valsalia.data.export.ui;

/**
 * An empty placeholder class.
 */
class EmptyHolder
{

    /**
     * Has no state; creating one has no effect.
     */
    EmptyHolder() 
    {
    }

}
