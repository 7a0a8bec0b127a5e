package com.valsalia.sql;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The table layouts a connection defined: by a table file's key, and by path patterns with
 * wildcards ('*' any characters, '?' one) that give every matching file the layout.
 */
public class SchemaRegistry {
    private final Map<String, Object> layouts = new LinkedHashMap<>();
    private final Map<String, Object> patterns = new LinkedHashMap<>();

    public static boolean hasWildcard(String name) {
        return name != null && (name.indexOf('*') >= 0 || name.indexOf('?') >= 0);
    }

    /** Whether the name matches the pattern, ignoring case. */
    public static boolean matches(String name, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }

    public synchronized Object lookup(String key) {
        return layouts.get(key);
    }

    /**
     * Keeps the layout of a key; with ifAbsent a layout already kept stays. Gives 1 when the
     * layout was kept, 0 otherwise.
     */
    public synchronized int put(boolean ifAbsent, String key, Object layout) {
        if (ifAbsent && layouts.containsKey(key)) {
            return 0;
        }
        layouts.put(key, layout);
        return 1;
    }

    /** Keeps the layout of a path pattern, as put does. */
    public synchronized int register(boolean ifAbsent, String pattern, Object layout) {
        if (ifAbsent && patterns.containsKey(pattern)) {
            return 0;
        }
        patterns.put(pattern, layout);
        return 1;
    }

    /** The layout of the first pattern the path matches, or null. */
    public synchronized Object getByPath(String path) {
        for (Map.Entry<String, Object> e : patterns.entrySet()) {
            if (matches(path, e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Forgets a pattern; gives 1 when it was kept, else 0 (or an error unless ifExists). */
    public synchronized int drop(boolean ifExists, String pattern) throws java.sql.SQLException {
        for (String p : patterns.keySet()) {
            if (p.endsWith("/" + pattern) || p.equalsIgnoreCase(pattern)) {
                patterns.remove(p);
                return 1;
            }
        }
        if (!ifExists) {
            throw com.dorlafen.global.SqlErrors.create("No table view " + pattern + " is defined.", 212992);
        }
        return 0;
    }
}
