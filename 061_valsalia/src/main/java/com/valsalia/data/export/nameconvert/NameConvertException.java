/*
 * Checked exception for names that cannot be converted; with protected constructors on a final
 * class, only code in this package can create it.
 */
package com.valsalia.data.export.nameconvert;

public final class NameConvertException extends Exception{


    protected NameConvertException() {
    }

    protected NameConvertException(final String msg) {
        super(msg);
    }

}
