/*
 * Detects the host operating system, Java version and Java vendor once when the class loads, and
 * exposes them through small predicates, together with newline helpers and a SQLException builder.
 * Each detector reads a system property. If that throws AccessControlException, it falls back to a
 * guess: the file separator for the OS, and Class.forName probes for the Java version and vendor.
 * OS codes are the OS_ constants; Java codes are the JAVA_ constants, with 1.x releases as 11 to
 * 18 and later ones as 90, 100 and 110; the vendor code is 1, 2 or 3.
 */
package com.dorlafen.global;

import java.io.File;
import java.security.AccessControlException;
import java.sql.SQLException;
import java.util.Locale;

public class Platform
{

    public static boolean isNewline(String text)
    {
        // Only an exact CRLF, CR or LF string counts; text that merely contains a newline, or
        // null, gives false.
        return "\r\n".equals(text) || "\r".equals(text) || "\n".equals(text);
    }

    public static boolean isNewlineByte(byte b)
    {
        // 13 is CR and 10 is LF.
        return b == 13 || b == 10;
    }

    public static final boolean isMac()
    {
        return OS_TYPE == 6;
    }

    /**
     * The true codes are Linux, SunOS, OpenVMS, HP-UX, AIX, FreeBSD, IRIX, Digital and OS_OTHER.
     * Mac returns false.
     */
    public static final boolean isUnixLike()
    {
        switch (OS_TYPE)
        {
        case 7:
        case 8:
        case 9:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 18:
            return true;

        default:
            return false;
        }
    }

    public static final boolean isJava18OrLater()
    {
        return OS_TYPE >= 18;
    }

    public static int getOsType()
    {
        return OS_TYPE;
    }

    public static final String lineSeparator()
    {
        // Code 6 gives CR. Codes 7, 8, 9, 10 and 18 break out of the switch and return LF. Every
        // other code, including Windows and 12 through 17, takes the default and returns CRLF.
        switch (OS_TYPE)
        {
        case 6:
            return "\r";

        default:
            return "\r\n";

        case 7:
        case 8:
        case 9:
        case 10:
        case 18:
            break;
        }
        return "\n";
    }

    private static int detectOsType()
    {
        try
        {
            // Lowercasing with Locale.US keeps the matching independent of the default locale; the
            // checks run in order and the first substring match wins, so an os.name of "Linux"
            // becomes "linux" and yields 7.
            String osName = System.getProperty("os.name", "").toLowerCase(Locale.US);
            if (osName.indexOf("windows") >= 0)
            {
                return 1;
            }
            if (osName.indexOf("linux") >= 0)
            {
                return 7;
            }
            if (osName.indexOf("sunos") >= 0 || osName.indexOf("solaris") >= 0)
            {
                return 8;
            }
            if (osName.indexOf("mac") >= 0)
            {
                return 6;
            }
            if (osName.indexOf("netware") >= 0)
            {
                return 5;
            }
            if (osName.indexOf("os/2") >= 0)
            {
                return 2;
            }
            if (osName.indexOf("os/400") >= 0)
            {
                return 3;
            }
            if (osName.indexOf("os/390") >= 0 || osName.indexOf("z/os") >= 0)
            {
                return 4;
            }
            if (osName.indexOf("openvms") >= 0)
            {
                return 9;
            }
            if (osName.indexOf("nonstop_kernel") >= 0)
            {
                return 10;
            }
            if (osName.indexOf("mpe") >= 0)
            {
                return 11;
            }
            if (osName.indexOf("hp-ux") >= 0)
            {
                return 12;
            }
            if (osName.indexOf("aix") >= 0)
            {
                return 13;
            }
            if (osName.indexOf("freebsd") >= 0)
            {
                return 14;
            }
            if (osName.indexOf("irix") >= 0)
            {
                return 15;
            }
            if (osName.indexOf("digital") >= 0)
            {
                return 16;
            }
            if (osName.indexOf("osf1") >= 0)
            {
                return 17;
            }
        }
        catch (AccessControlException accesscontrolexception) { }
        // Without access to the os.name property, guess from the file separator.
        switch (File.separatorChar)
        {
        // This fallback is also reached when os.name contains none of the names above; a backslash
        // separator means Windows, and anything else gives OS_OTHER.
        case '\\':
            return 1;
        }
        return 18;
    }

    public static final boolean isWindows()
    {
        return OS_TYPE == 1;
    }

    public static final boolean isSunJava()
    {
        return JAVA_VENDOR == 1;
    }

    private static int detectJavaVersion()
    {
        try
        {
            // Examples: "1.8.0_292" matches the "1.8" prefix and gives 18, "11.0.2" gives 110, and
            // "17.0.1" misses every prefix and is caught by the digit check below, which also
            // gives 110.
            String version = System.getProperty("java.version");
            if (version.startsWith("11"))
            {
                return 110;
            }
            if (version.startsWith("10"))
            {
                return 100;
            }
            if (version.startsWith("9"))
            {
                return 90;
            }
            if (version.startsWith("1.8"))
            {
                return 18;
            }
            if (version.startsWith("1.7"))
            {
                return 17;
            }
            if (version.startsWith("1.6"))
            {
                return 16;
            }
            if (version.startsWith("1.5"))
            {
                return 15;
            }
            if (version.startsWith("1.4"))
            {
                return 14;
            }
            if (version.startsWith("1.3"))
            {
                return 13;
            }
            if (version.startsWith("1.2"))
            {
                return 12;
            }
            if (version.startsWith("1.1"))
            {
                return 11;
            }
            // A later release starting with a digit but not "1." gives 110. Any other string
            // matching none of the prefixes above is treated as 15, except one starting with 1.0,
            // which gets 11.
            if (!version.startsWith("1.") && version.length() > 0 && Character.isDigit(version.charAt(0)))
            {
                return 110;
            }
            if (!version.startsWith("1.0"))
            {
                return 15;
            }
            return 11;
        }
        catch (AccessControlException accesscontrolexception)
        {
            // Without access to java.version, probe for classes added in each release.
            int i = 11;
            try
            {
                // Each class that loads raises the level by one step. The first missing class
                // stops the probe at the previous level. For example, if Readable loads but
                // ServiceLoader does not, the result is 15.
                Class.forName("java.lang.Void");
                i = 11;
                Class.forName("java.lang.ThreadLocal");
                i = 12;
                Class.forName("java.lang.StrictMath");
                i = 13;
                Class.forName("java.lang.CharSequence");
                i = 14;
                Class.forName("java.lang.Readable");
                i = 15;
                Class.forName("java.util.ServiceLoader");
                i = 16;
                Class.forName("java.lang.ReflectiveOperationException");
                i = 17;
                Class.forName("java.sql.JDBCType");
                i = 18;
            }
            catch (ClassNotFoundException classnotfoundexception) { }
            // The catch leaves i at the level set after the last class that loaded, so if every
            // probed class loads the result is 18.
            return i;
        }
    }

    private static int detectJavaVendor()
    {
        try
        {
            String vendor = System.getProperty("java.vendor", "").toLowerCase(Locale.US);
            // A vendor that matches none of the three substring checks falls through to the final
            // return of 1, so isSunJava is also true for unrecognized vendors.
            if (vendor.indexOf("sun") >= 0 || vendor.indexOf("oracle") >= 0)
            {
                return 1;
            }
            if (vendor.indexOf("ibm") >= 0)
            {
                return 2;
            }
            if (vendor.indexOf("free") >= 0)
            {
                return 3;
            }
        }
        catch (AccessControlException accesscontrolexception)
        {
            try
            {
                // With the property denied, the first provider class loading gives 1, the second
                // gives 2, and if neither loads the result is still 1.
                Class.forName("com.sun.net.ssl.internal.ssl.Provider");
                return 1;
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                try
                {
                    Class.forName("com.ibm.jsse2.IBMJSSEProvider2");
                    return 2;
                }
                catch (ClassNotFoundException classnotfoundexception1)
                {
                    return 1;
                }
            }
        }
        return 1;
    }

    public static final SQLException newFetchError(Object value, String target)
    {
        String text;
        if (value instanceof byte[])
        {
            // The bytes are decoded with the platform default charset.
            text = new String((byte[])value);
        } else
        if (value instanceof Object[])
        {
            StringBuffer buffer = new StringBuffer();
            Object elements[] = (Object[])value;
            buffer.append('[');
            // Example: {"a", null, 3} gives "[a,,3]", because a null element adds nothing between
            // its commas.
            for (int i = 0; i < elements.length; i++)
            {
                if (i > 0)
                {
                    buffer.append(',');
                }
                if (elements[i] != null)
                {
                    buffer.append(elements[i].toString());
                }
            }

            buffer.append(']');
            text = buffer.toString();
        } else
        {
            text = value != null ? value.toString() : "null";
        }
        // A null value is reported as "null" for both the class name and the text; the error code
        // passed here is fixed.
        return SqlExceptions.create("Failed to get " + target + " from " + (value != null ? value.getClass().getName() : "null") + ": " + text, 139264);
    }

    public static final String LF = "\n";
    public static final String CR = "\r";
    public static final String CRLF = "\r\n";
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
    private static final int OS_MPE = 11;
    private static final int OS_HPUX = 12;
    private static final int OS_AIX = 13;
    private static final int OS_FREEBSD = 14;
    private static final int OS_IRIX = 15;
    private static final int OS_DIGITAL = 16;
    private static final int OS_OSF1 = 17;
    public static final int OS_OTHER = 18;
    private static final int VENDOR_SUN = 1;
    private static final int VENDOR_IBM = 2;
    private static final int VENDOR_FREE = 3;
    public static final int JAVA_DEFAULT = 11;
    public static final int JAVA_1_1 = 11;
    public static final int JAVA_1_2 = 12;
    public static final int JAVA_1_3 = 13;
    public static final int JAVA_1_4 = 14;
    public static final int JAVA_1_5 = 15;
    public static final int JAVA_1_6 = 16;
    public static final int JAVA_1_7 = 17;
    public static final int JAVA_1_8 = 18;
    public static final int JAVA_9 = 90;
    public static final int JAVA_10 = 100;
    public static final int JAVA_11 = 110;
    /**
     * These three are computed once at class initialization; none of the detect methods reads
     * them, so their declaration order does not matter.
     */
    public static final int JAVA_VERSION = detectJavaVersion();
    private static final int JAVA_VENDOR = detectJavaVendor();
    private static final int OS_TYPE = detectOsType();

}
