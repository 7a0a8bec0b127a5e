/*
 * Sets a conversion mode, then maps source names, throwing NameConvertException for rejected ones.
 */
package com.valsalia.data.export.nameconvert;

public interface NameConverter {
    void setConvertType(NameConvertType convertType);

    String convert(String sourceName) throws NameConvertException;
}
