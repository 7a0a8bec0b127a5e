/*
 * Detects the JVM vendor, the operating system and the Java version once, at class initialisation,
 * and stores each as an int code in a static field. The is... methods and lineSeparator only
 * compare or switch on those stored codes. Each detector reads a system property and, if a
 * security manager denies it with AccessControlException, falls back to probing for classes or to
 * the file separator. The class also offers newline tests and constants, and builds the
 * SQLException used when a value cannot be converted.
 */
package com.dorlafen.global;

import java.io.File;
import java.security.AccessControlException;
import java.sql.SQLException;
import java.util.Locale;

public class PlatformInfo {
    private static final int MAJOR_CODE_16 = 16;
    /**
     * Computed once at class initialisation: 1 for sun or oracle and for anything unrecognised, 2
     * for ibm, 3 for a vendor name containing "free".
     */
    private static final int VENDOR_CODE = detectVendor();
    public static final int JAVA_CODE_11 = 11;
    public static final int JAVA_CODE_12 = 12;
    public static final int JAVA_CODE_90 = 90;
    private static final int MAJOR_CODE_1 = 1;
    public static final int JAVA_CODE_11_ALT = 11;
    public static final int VENDOR_SUN = 1;
    private static final int JAVA_CODE_9 = 9;
    public static final String LF = "\n";
    private static final int JAVA_CODE_10 = 10;
    private static final int JAVA_CODE_12_ALT = 12;
    public static final int OS_CODE_6 = 6;
    private static final int OS_CODE_8 = 8;
    private static final int OS_CODE_3 = 3;
    private static final int OS_CODE_11 = 11;
    private static final int OS_CODE_4 = 4;
    private static final int OS_CODE_15 = 15;
    private static final int OS_CODE_14 = 14;
    public static final int JAVA_CODE_100 = 100;
    public static final int JAVA_CODE_17 = 17;
    private static final int JAVA_CODE_17_ALT = 17;
    public static final int JAVA_CODE_110 = 110;
    public static final int JAVA_CODE_18 = 18;
    public static final int OS_CODE_15_ALT = 15;
    private static final int OS_CODE_5 = 5;
    public static final String CR = "\r";
    private static final int VENDOR_CODE_3 = 3;
    public static final int OS_CODE_7 = 7;
    public static final int OS_CODE_16 = 16;
    /**
     * OS code from detectOs; isOsCodeSix, isLegacyPlatform, lineSeparator, isWindows,
     * isJava18OrLater and getPlatformCode all read this field.
     */
    private static final int PLATFORM_CODE = detectOs();
    public static final int JAVA_CODE_13 = 13;
    public static final int JAVA_CODE_18_ALT = 18;
    private static final int VENDOR_CODE_2 = 2;
    /**
     * Version code from detectJavaVersion, for example 18 for a "1.8" release and 110 for "11".
     */
    public static final int JAVA_VERSION_CODE = detectJavaVersion();
    public static final String CRLF = "\r\n";
    private static final int JAVA_CODE_13_ALT = 13;
    public static final int VENDOR_CODE_2_ALT = 2;
    public static final int JAVA_CODE_14 = 14;

    public static boolean isNewlineString(String value) {
        return "\r\n".equals(value) || "\r".equals(value) || "\n".equals(value);
    }

    public static boolean isNewlineByte(byte value) {
        // 13 and 10 are the ASCII codes of carriage return and line feed.
        return value ==13 || value == 10;
    }

    public static final boolean isOsCodeSix() {
        if (PLATFORM_CODE == OS_CODE_6) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isSunVendor() {
        // 1 is what detectVendor returns for sun or oracle and also as its default, so this is
        // true as well when the vendor was not recognised.
        return (VENDOR_CODE == 1);
    }

    private static int detectVendor() {
        try {
            // Lower-casing with Locale.US keeps the substring tests independent of the default
            // locale.
            String vendorName = System.getProperty("java.vendor", "").toLowerCase(Locale.US);
            if (vendorName.indexOf("sun") >= 0 || vendorName.indexOf("oracle") >= 0) {
                return 1;
            }

            if (vendorName.indexOf("ibm") >= 0) {
                return 2;
            }

            if (vendorName.indexOf("free") >= 0) {
                return 3;
            }
            return 1;

        } catch (AccessControlException e) {
            // When the vendor property cannot be read, whether a vendor-specific JSSE provider
            // class loads stands in for it; if neither class loads, the default 1 is returned.
            try {
                Class.forName("com.sun.net.ssl.internal.ssl.Provider");
                return 1;
            } catch (ClassNotFoundException e1) {
                try {
                    Class.forName("com.ibm.jsse2.IBMJSSEProvider2");
                    return 2;
                } catch (ClassNotFoundException e2) {
                }
            }

            return 1;
        }
    }

    public static final boolean isLegacyPlatform() {
        // True for the codes detectOs assigns to linux, sunos/solaris, openvms, hp-ux, aix, irix,
        // digital and the non-Windows fallback 18.
        switch (PLATFORM_CODE) {
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 15:
            case 16:
            case 18:
                return true;
            default:
                return false;
        }
    }

    private static int detectJavaVersion() {
        try {
            String javaVersion = System.getProperty("java.version");
            // Prefixes are tested in this order and a string matching none of them reaches the
            // final branch, so "17.0.2" yields 15 and "1.0.2" yields 11.
            if (javaVersion.startsWith("11")) {
                return 110;
            } else if (javaVersion.startsWith("10")) {
                return 100;
            } else if (javaVersion.startsWith("9")) {
                return 90;
            } else if (javaVersion.startsWith("1.8")) {
                return 18;
            } else if (javaVersion.startsWith("1.7")) {
                return 17;
            } else if (javaVersion.startsWith("1.6")) {
                return 16;
            } else if (javaVersion.startsWith("1.5")) {
                return 15;
            } else if (javaVersion.startsWith("1.4")) {
                return 14;
            } else if (javaVersion.startsWith("1.3")) {
                return 13;
            } else if (javaVersion.startsWith("1.2")) {
                return 12;
            } else if (javaVersion.startsWith("1.1")) {
                return 11;
            } else
                return javaVersion.startsWith("1.0") ? 11 : 15;
        } catch (AccessControlException e) {
            // Each probe raises the code only after the previous class loaded, so the first
            // missing class stops the climb; a runtime with ReflectiveOperationException but
            // without java.sql.JDBCType gives 17.
            int javaVersion = 11;
            try {
                Class.forName("java.lang.Void");
                javaVersion = 11;
                Class.forName("java.lang.ThreadLocal");
                javaVersion = 12;
                Class.forName("java.lang.StrictMath");
                javaVersion = 13;
                Class.forName("java.lang.CharSequence");
                javaVersion = 14;
                Class.forName("java.lang.Readable");
                javaVersion = 15;
                Class.forName("java.util.ServiceLoader");
                javaVersion = 16;
                Class.forName("java.lang.ReflectiveOperationException");
                javaVersion = 17;
                Class.forName("java.sql.JDBCType");
                javaVersion = 18;
            } catch (ClassNotFoundException e1) {
            }

            return javaVersion;
        }
    }

    public static final boolean isJava18OrLater() {
        return (PLATFORM_CODE >= 18);
    }

    public static int getPlatformCode() {
        return PLATFORM_CODE;
    }

    public static final String lineSeparator() {
        // Linux, sunos/solaris, openvms, nonstop_kernel and the fallback 18 get "\n", mac (6) gets
        // "\r", and every other code, including Windows (1) and aix (13), gets "\r\n".
        switch (PLATFORM_CODE) {
            case 10:
            case 18:
                return "\n";
            case 6:
                return "\r";
            case 7:
            case 8:
            case 9:
                return "\n";
            default:
                return "\r\n";
        }
    }

    private static int detectOs() {
        try {
            // Tests run top to bottom and the first substring found wins, so a name containing
            // "windows" is coded 1 whatever else it contains.
            String os_name = System.getProperty("os.name", "").toLowerCase(Locale.US);
            if (os_name.indexOf("windows") >= 0) {
                return 1;
            } else if (os_name.indexOf("linux") >= 0) {
                return 7;
            } else if (os_name.indexOf("sunos") >= 0 || os_name.indexOf("solaris") >= 0) {
                return 8;
            } else if (os_name.indexOf("mac") >= 0) {
                return 6;
            } else if (os_name.indexOf("netware") >= 0) {
                return 5;
            } else if (os_name.indexOf("os/2") >= 0) {
                return 2;
            } else if (os_name.indexOf("os/400") >= 0) {
                return 3;
            } else if (os_name.indexOf("os/390") >= 0 || os_name.indexOf("z/os") >= 0) {
                return 4;
            } else if (os_name.indexOf("openvms") >= 0) {
                return 9;
            } else if (os_name.indexOf("nonstop_kernel") >= 0) {
                return 10;
            } else if (os_name.indexOf("mpe") >= 0) {
                return 11;
            } else if (os_name.indexOf("hp-ux") >= 0) {
                return 12;
            } else if (os_name.indexOf("aix") >= 0) {
                return 13;
            } else if (os_name.indexOf("freebsd") >= 0) {
                return 14;
            } else if (os_name.indexOf("irix") >= 0) {
                return 15;
            } else if (os_name.indexOf("digital") >= 0) {
                return 16;
            } else if (os_name.indexOf("osf1") >= 0) {
                return 17;
            }

        } catch (AccessControlException accessControlException) {
        }

        // Reached when no name matched or the property was denied: a backslash separator is taken
        // as Windows (1), any other separator gives 18.
        switch (File.separatorChar) {
            case '\\':
                return 1;
            case '/':
                break;
        }

        return 18;
    }

    public static final boolean isWindows() {
        if (PLATFORM_CODE == 1) {
            return true;
        }
        return false;
    }

    public static final SQLException buildFailure(Object value, String message) {
        String text = null;
        if (value instanceof byte[]) {
            // A byte array becomes text through the String constructor, which uses the default
            // charset.
            text = new String((byte[]) value);
        } else if (value instanceof Object[]) {
            StringBuffer buf = new StringBuffer();
            Object[] objs = (Object[]) value;
            buf.append('[');
            // Elements are comma-joined inside brackets and a null element adds nothing, so {1,
            // null, "x"} gives "[1,,x]".
            for (int i = 0; i < objs.length; i++) {
                if (i > 0) {
                    buf.append(',');
                }
                if (objs[i] != null)
                    buf.append(objs[i].toString());
            }
            buf.append(']');
            text = buf.toString();

        } else {
            text = (value == null) ? "null" : value.toString();
        }
        // The exception is returned rather than thrown, leaving the throw to the caller; the text
        // reads "Failed to get <message> from <class name>: <text>", with "null" for both class
        // name and text when value is null.
        return SqlErrors.createSqlException("Failed to get " + message + " from " +
                ((value == null) ? null : value.getClass().getName()) + ": " + text, 139264);
    }
}
