/*
 * Detects the JVM vendor, Java version and operating system once, in a static initializer, from
 * system properties, falling back to probing for classes or the file separator when reading a
 * property throws AccessControlException. The results sit in static fields that the is methods,
 * getOsId and getLineSeparator read without recomputing. It also offers exact newline tests, a
 * builder for SQLException failures that render the offending value, and a free memory query.
 */
package com.dorlafen.global;

import java.io.File;
import java.security.AccessControlException;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Provides utility methods for platform-dependent operations
 */
public class Platform {

    /**
     * Ids are two digits up to 1.8 and three digits from 9 on, so numeric comparison keeps release
     * order: 18 < 90 < 100 < 110.
     */
    public static final int JAVA_1_1 = 11;
    public static final int JAVA_1_2 = 12;
    public static final int JAVA_1_3 = 13;
    public static final int JAVA_1_4 = 14;
    public static final int JAVA_1_5 = 15;
    private static final int JAVA_1_6 = 16;
    private static final int JAVA_1_7 = 17;
    public static final int JAVA_1_8 = 18;
    public static final int JAVA_9 = 90;
    public static final int JAVA_10 = 100;
    public static final int JAVA_11 = 110;
    private static final int JAVA_11_ID = 11;

    /**
     * Set once in the static block from detectJavaVersion, which only returns one of the JAVA_
     * constants.
     */
    public static final int javaVersionId;

    private static final int VENDOR_SUN = 1;
    private static final int VENDOR_IBM = 2;
    private static final int VENDOR_FREE = 3;

    private static final int vendorId;

    public static final int OS_WINDOWS = 1;
    public static final int OS_OS2 = 2;
    private static final int OS_OS400 = 3;
    private static final int OS_OS390 = 4;
    private static final int OS_NETWARE = 5;
    public static final int OS_MAC = 6;
    public static final int OS_LINUX = 7;
    private static final int OS_SUNOS = 8;
    private static final int OS_OPENVMS = 9;
    private static final int OS_NONSTOP = 10;
    public static final int OS_MPE = 11;
    private static final int OS_HPUX = 12;
    private static final int OS_AIX = 13;
    private static final int OS_FREEBSD = 14;
    private static final int OS_IRIX = 15;
    public static final int OS_DIGITAL = 16;
    public static final int OS_OSF1 = 17;
    public static final int OS_OTHER = 18;

    /**
     * Holds one of the OS_ constants returned by detectOs.
     */
    private static final int osId;

    public static final String NEWLINE = "\n";

    public static final String CR = "\r";

    public static final String CRLF = "\r\n";

    static {
        // Runs once when the class is first initialized; the three ids never change afterwards.
        vendorId  = detectVendor();
        javaVersionId = detectJavaVersion();
        osId      = detectOs();
    }

    /**
     * True only for an exact match of \r\n, \r or \n; text that merely contains a line break gives
     * false.
     */
    public static boolean isNewLine(String s) {
        return CRLF.equals(s) || CR.equals(s) || NEWLINE.equals(s);
    }

    public static boolean isNewLineByte(byte b) {
        // Matches the carriage return (13) and line feed (10) bytes.
        return b == 13 || b == 10;
    }

    public static final boolean isWindows() {
        return (osId == OS_WINDOWS);
    }

    public static final boolean isSunVendor() {
        return (vendorId == VENDOR_SUN);
    }

    public static final boolean isMacOs() {
        return (osId == OS_MAC);
    }

    public static final boolean isModernJava() {
        return (osId >= OS_OTHER);
    }

    /**
     * OS_OTHER counts as Unix-like, so a JVM whose os.name matched no keyword but uses / as the
     * separator is treated as Unix; Mac, Windows and NetWare are not.
     */
    public static final boolean isUnixLike() {
        return (osId == OS_LINUX)
                || (osId == OS_SUNOS)
                || (osId == OS_OPENVMS)
                || (osId == OS_HPUX)
                || (osId == OS_AIX)
                || (osId == OS_FREEBSD)
                || (osId == OS_IRIX)
                || (osId == OS_DIGITAL)
                || (osId == OS_OTHER);
    }

    public static int getOsId() {
        return osId;
    }

    /**
     * Get the vendor for this system.
     */
    private static int detectVendor() {
        try {
            // Substring tests on the lower-cased vendor; Locale.US keeps lower-casing independent
            // of the default locale. Oracle counts as Sun, and an unrecognised or empty vendor
            // also defaults to Sun.
            String vendor = System.getProperty("java.vendor","").toLowerCase(Locale.US);

            if (vendor.indexOf("sun") >= 0) {
                return VENDOR_SUN;
            } else if (vendor.indexOf("oracle") >= 0) {
                return VENDOR_SUN;
            } else if (vendor.indexOf("ibm") >= 0) {
                return VENDOR_IBM;
            } else if (vendor.indexOf("free") >= 0) {
                return VENDOR_FREE;
            } else {
                return VENDOR_SUN;
            }
        } catch (AccessControlException e) {
            // the property is not readable: guess from the available providers
            try {
                // Loading this JSSE provider class is taken as a Sun JVM; if neither probed class
                // loads, the result is still Sun.
                Class.forName("com.sun.net.ssl.internal.ssl.Provider");

                return VENDOR_SUN;
            } catch (ClassNotFoundException f) {
            }

            try {
                Class.forName("com.ibm.jsse2.IBMJSSEProvider2");

                return VENDOR_IBM;
            } catch (ClassNotFoundException f) {
            }

            return VENDOR_SUN;
        }
    }

    /**
     * Find out which operating system we run on, from the os.name property
     * or, failing that, from the file separator.
     *
     * @see #isWindows()  
     * @see #isMacOs()
     *
     */
    private static int detectOs() {
        try {
            // The tests run in order and the first substring match wins, so a name containing
            // windows is Windows whatever else it contains; solaris maps to SunOS and z/os to
            // OS/390.
            String operatingsystem = System.getProperty("os.name", "").toLowerCase(Locale.US);

            if (operatingsystem.indexOf("windows") >= 0) {
                return OS_WINDOWS;
            } else if (operatingsystem.indexOf("linux") >= 0) {
                return OS_LINUX;
            } else if (operatingsystem.indexOf("sunos") >= 0) {
                return OS_SUNOS;
            } else if (operatingsystem.indexOf("solaris") >= 0) {
                return OS_SUNOS;
            } else if (operatingsystem.indexOf("mac") >= 0) {
                return OS_MAC;
            } else if (operatingsystem.indexOf("netware") >= 0) {
                return OS_NETWARE;
            } else if (operatingsystem.indexOf("os/2") >= 0) {
                return OS_OS2;
            } else if (operatingsystem.indexOf("os/400") >= 0) {
                return OS_OS400;
            } else if (operatingsystem.indexOf("os/390") >= 0) {
                return OS_OS390;
            } else if (operatingsystem.indexOf("z/os") >= 0) {
                return OS_OS390;
            } else if (operatingsystem.indexOf("openvms") >= 0) {
                return OS_OPENVMS;
            } else if (operatingsystem.indexOf("nonstop_kernel") >= 0) {
                return OS_NONSTOP;
            } else if (operatingsystem.indexOf("mpe") >= 0) {
                return OS_MPE;
            } else if (operatingsystem.indexOf("hp-ux") >= 0) {
                return OS_HPUX;
            } else if (operatingsystem.indexOf("aix") >= 0) {
                return OS_AIX;
            } else if (operatingsystem.indexOf("freebsd") >= 0) {
                return OS_FREEBSD;
            } else if (operatingsystem.indexOf("irix") >= 0) {
                return OS_IRIX;
            } else if (operatingsystem.indexOf("digital") >= 0) {
                return OS_DIGITAL;
            } else if (operatingsystem.indexOf("osf1") >= 0) {
                return OS_OSF1;
            }
        } catch (AccessControlException e) {
            // continue on and give the best guess we can.
        }
        // Reached when os.name matched no keyword or could not be read: a backslash separator
        // means Windows, anything else OS_OTHER.
        switch (File.separatorChar) {
            case '\\':
                return OS_WINDOWS;
            case '/':
                return OS_OTHER;
            default:
                return OS_OTHER;
        }
    }

    public static final String getLineSeparator() {
        String lineSeparator = null;

        // Mac gets \r; Linux, SunOS, OpenVMS, NonStop and OS_OTHER get \n; every other id, Windows
        // but also AIX, HP-UX or FreeBSD, gets \r\n.
        switch (osId) {
            case OS_MAC:
                lineSeparator = CR;
                break;
            case OS_LINUX:
            case OS_SUNOS:
            case OS_OPENVMS:
            case OS_NONSTOP:
            case OS_OTHER:
                lineSeparator = NEWLINE;
                break;
            default:
                lineSeparator = CRLF;
                break;
        }

        return lineSeparator;
    }

    private static int detectJavaVersion() {

        // use the java.version property to detect the Java version
        try {
            String javaVersion = System.getProperty("java.version");

            // Prefix tests on java.version. "1.0" counts as 1.1, a later release starting with a
            // digit but not "1." gives JAVA_11, and any other string matching no prefix gives
            // JAVA_1_5.
            if (javaVersion.startsWith("11")) {
                return JAVA_11;
            }

            if (javaVersion.startsWith("10")) {
                return JAVA_10;
            }

            if (javaVersion.startsWith("9")) {
                return JAVA_9;
            }

            if (javaVersion.startsWith("1.8")) {
                return JAVA_1_8;
            }

            if (javaVersion.startsWith("1.7")) {
                return JAVA_1_7;
            }

            if (javaVersion.startsWith("1.6")) {
                return JAVA_1_6;
            }

            if (javaVersion.startsWith("1.5")) {
                return JAVA_1_5;
            }

            if (javaVersion.startsWith("1.4")) {
                return JAVA_1_4;
            }

            if (javaVersion.startsWith("1.3")) {
                return JAVA_1_3;
            }

            if (javaVersion.startsWith("1.2")) {
                return JAVA_1_2;
            }

            if (javaVersion.startsWith("1.1")) {
                return JAVA_1_1;
            }

            if (javaVersion.startsWith("1.0")) {
                return JAVA_1_1;
            }

            if (!javaVersion.startsWith("1.") && javaVersion.length() > 0
                    && Character.isDigit(javaVersion.charAt(0))) {
                return JAVA_11;
            }

            return JAVA_1_5;
        }
        // the property is not readable: guess the version from the
        // classes that are available
        catch (AccessControlException e) {
            // Each probed class first appeared in a later Java release; the version rises after
            // each successful load and the first missing class stops the chain, so a JVM without
            // java.util.ServiceLoader reports JAVA_1_5 and one with all of them reports JAVA_1_8,
            // never a later id.
            int version = JAVA_1_1;

            try {
                Class.forName("java.lang.Void");
                version = JAVA_1_1;

                Class.forName("java.lang.ThreadLocal");
                version = JAVA_1_2;

                Class.forName("java.lang.StrictMath");
                version = JAVA_1_3;

                Class.forName("java.lang.CharSequence");
                version = JAVA_1_4;

                Class.forName("java.lang.Readable");
                version = JAVA_1_5;

                Class.forName("java.util.ServiceLoader");
                version = JAVA_1_6;

                Class.forName("java.lang.ReflectiveOperationException");
                version = JAVA_1_7;

                Class.forName("java.sql.JDBCType");
                version = JAVA_1_8;
            } catch (ClassNotFoundException ce) {
                // keep the last version found
            }

            return version;
        }
    }

    /**
     * Builds an SQLException through SqlErrors.create whose message names requestor, the value's
     * class and a text form of the value. A byte[] is decoded with the platform default charset,
     * an Object[] is shown as [a,,c] with null elements left empty, and null shows as null.
     */
    public static final SQLException newFailure(Object val, String requestor) {
        String sval;
        if (val instanceof byte[])
            sval = new String((byte[]) val);
        else if (val instanceof Object[]) {
            StringBuffer sb = new StringBuffer();
            Object[] arr = (Object[]) val;
            sb.append('[');

            for (int i=0;i<arr.length;i++) {
                if (i>0)
                    sb.append(',');
                if (arr[i]!=null)
                    sb.append(arr[i].toString());
            }
            sb.append(']');
            sval = sb.toString();
        }
        else
            sval = val==null?"null": val.toString();

        // For a null val the class part reads null as well, e.g. Failed to get x from null: null.
        return SqlErrors.create("Failed to get "+
                requestor+" from "+(val==null? null: val.getClass().getName() ) + ": " +
                sval, 139264);
    }
    private static long totalMemory = 0L;
    private static long lastFreeMemory;
    public static long freeMemory() {
        if (0 == totalMemory)
            totalMemory = Runtime.getRuntime().totalMemory();
        return totalMemory - totalMemory + Runtime.getRuntime().freeMemory();
    }
}
