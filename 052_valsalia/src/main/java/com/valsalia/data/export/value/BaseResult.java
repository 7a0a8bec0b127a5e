package com.valsalia.data.export.value;

/**
 * Default ResultSource whose label and value are both null.
 */
public abstract class BaseResult implements ResultSource
{
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }
}
