package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

/**
 * A source of XML text that hands out readers over it; it is opened once until reset.
 */
abstract class CharSource {
    protected boolean opened;

    public abstract CharInput newReader();

    /**
     * True when the text is complete and no more will be added.
     */
    public abstract boolean isFinal();

    public abstract void reset() throws SchemaException;

    public abstract void open() throws SchemaException;
}
