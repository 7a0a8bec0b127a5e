package com.dorlafen.global;

/** Names matched against names or patterns ('*' any text, '?' one char). */
public final class NameMatcher {
    private NameMatcher() {
    }

    public static boolean matchesName(String name, String pattern, boolean ignoreCase) {
        if (name == null || pattern == null) {
            return name == pattern;
        }
        return ignoreCase ? name.equalsIgnoreCase(pattern) : name.equals(pattern);
    }

    /** Whether name matches the pattern; option 0 compares case, anything else ignores it. */
    public static boolean matches(String name, String pattern, int option) {
        if (name == null || pattern == null) {
            return false;
        }
        String n = option == 0 ? name : name.toLowerCase();
        String p = option == 0 ? pattern : pattern.toLowerCase();
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return n.matches(regex.toString());
    }

    public static boolean matches(String name, String pattern, boolean ignoreCase) {
        return matches(name, pattern, ignoreCase ? 1 : 0);
    }
}
