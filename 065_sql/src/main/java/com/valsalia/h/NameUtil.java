package com.valsalia.h;

/**
 * Names of fields and tables.
 */
public final class NameUtil {
    private NameUtil() {
    }

    /**
     * A name starts with a letter or underscore and goes on with letters, digits and underscores.
     */
    public static boolean isValidName(String name) {
        if (name == null || name.length() == 0)
            return false;
        if (!Character.isLetter(name.charAt(0)) && name.charAt(0) != '_')
            return false;
        for (int i = 1; i < name.length(); i++)
            if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_')
                return false;
        return true;
    }
}
