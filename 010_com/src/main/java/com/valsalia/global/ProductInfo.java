package com.valsalia.global;

/**
 * The products of the driver family by driver type.
 */
public final class ProductInfo {
    private ProductInfo() {
    }

    /** The product of driver type TYPE: Text for the text drivers (3 to 5). */
    public static String of(int type) {
        switch (type) {
        case 3:
        case 4:
        case 5:
            return "Text";
        case 10:
            return "XML";
        default:
            return "Database";
        }
    }
}
