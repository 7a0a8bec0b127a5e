/*
 * Checks serial strings by their shape. Camera serials are 12 or 13 characters with no dash and
 * hold numeric week, year and site fields plus a module code. Other serials have four
 * dash-separated parts, and the first part ends in a check character. Each check first turns null
 * into an empty string and trims it.
 */
package com.ellerel.license.util;

public final class SerialUtils {

    private SerialUtils() {
    }

    public static boolean isCameraSerial(String serial) {
        serial = CommonUtils.getString(serial).trim();
        if (serial.isEmpty()) {
            return false;
        }
        int len = serial.length();
        return (len == 12 || len == 13) && !serial.contains("-");
    }

    public static boolean validSerial(String serial) {
        serial = CommonUtils.getString(serial).trim();
        if (serial.isEmpty()) {
            return false;
        }
        // split drops trailing empty parts, so "AB-C-D-" has three parts and is rejected.
        String[] parts = serial.split("-");
        if (parts.length == 4 && !parts[0].isEmpty()) {

            int sum = 0;
            String tokens = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            // Each character in parts 1 to 3 adds its index in tokens, and any character outside
            // tokens, lowercase letters included, adds 100. The sum modulo 36 picks the expected
            // last character of part 0. For "XD-A-B-C", A+B+C is 0+1+2=3, which is D, so the
            // serial is valid.
            for (int i = 1; i < parts.length; i++) {
                int len = parts[i].length();
                for (int j = 0; j < len; j++) {
                    String value = parts[i].substring(j, j + 1);
                    if (!"-".equals(value)) {
                        int index = tokens.indexOf(value);
                        if (index < 0) {
                            index = 100;
                        }
                        sum = sum + index;
                    }
                }
            }

            sum = (sum % 36);
            return sum < tokens.length() && tokens.charAt(sum) == parts[0].charAt(parts[0].length() - 1);

        }
        return false;
    }

    public static boolean validSerialCamera(String serial) {
        serial = CommonUtils.getString(serial).trim();
        int len = serial.length();
        if (len == 12 || len == 13) {

            // Non-numeric text in a numeric field is logged by getInt and reads as 0. That still
            // passes the week and site checks but fails year > 0. For "0520301...", week is 5,
            // year 20, site 3 and module "01".
            int week = CommonUtils.getInt(serial.substring(0, 2));
            //2 chars
            int year = CommonUtils.getInt(serial.substring(2, 4));
            //1char
            int site = CommonUtils.getInt(serial.substring(4, 5));
            if (week >= 0 && week <= 53
                    && year > 0
                    && site >= 0 && site <= 5
            ) {
                // accepted two-char module codes
                String module = serial.substring(5, 7);
                return "01".equals(module)
                        || "02".equals(module)
                        || "04".equals(module)
                        || "11".equals(module)
                        || "81".equals(module);
            }
        }
        return false;
    }
}
