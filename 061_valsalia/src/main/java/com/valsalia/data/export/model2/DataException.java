package com.valsalia.data.export.model2;

/**
 * 数据异常信息，处理数据时，在一些数据异常中，会抛出此异常。
 */
public final class DataException extends UnsupportedOperationException
{

    /**
     * Constructor DataException
     *
     * @param s 异常信息
     */
    DataException(String s)
    {
        // The constructor is package-private, so only classes in model2 create this exception.
        // Because it extends UnsupportedOperationException it is unchecked.
        super(s);
    }
}
