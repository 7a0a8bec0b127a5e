package com.valsalia.data.export.mapping3;

/**
 * Returns null when the pair is acceptable and the error text otherwise. PrecisionRules stops at
 * the first error.
 */
interface PrecisionChecker {
    /**
     * 检查precision, scale 值是否符合类型的定义
     * @param precision int
     * @param scale int
     * @return String
     */
    String validate(int precision, int scale);
}
