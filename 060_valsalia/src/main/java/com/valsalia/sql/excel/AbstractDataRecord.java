/*
 * Abstract record base whose subclasses append their own bytes to a caller-supplied
 * ByteArrayBuilder through writeBody.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

abstract class AbstractDataRecord extends BiffRecord
{

    protected AbstractDataRecord(int sheetCount)
    {
        super(sheetCount);
    }

    protected abstract void writeBody(ByteArrayBuilder bytearraybuilder, BiffContext beffcontext);
}
