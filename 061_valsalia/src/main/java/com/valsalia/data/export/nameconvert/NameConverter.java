package com.valsalia.data.export.nameconvert;

/**
 * NameConvert
 */
public interface NameConverter {

    /**
     * 应该根据传进来的字符转换方式转换成不同的名字。
     * @param srcName String
     * @return String
     */
    public String convert(String srcName) throws NameConvertException;

    /**
     * 设置名字转换类型
     * @param convertType NameConvertType
     */
    public void setConvertType(NameConvertType convertType);

}
