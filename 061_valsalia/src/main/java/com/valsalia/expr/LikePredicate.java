package com.valsalia.expr;

import com.valsalia.util.LikeMatcher;

/**
 * A LIKE comparison of a value with a pattern, written from its caller (the table registry's
 * wildcard lookup): create takes the value, the pattern, the escape character and the NOT flag;
 * evaluate gives TRUE or FALSE, or null when the value or the pattern is null.
 */
public class LikePredicate {

    private final Object value;
    private final Object pattern;
    private final Character escape;
    private final boolean not;

    private LikePredicate(Object value, Object pattern, Character escape, Boolean not) {
        this.value = value;
        this.pattern = pattern;
        this.escape = escape;
        this.not = Boolean.TRUE.equals(not);
    }

    public static LikePredicate create(Object value, Object pattern, Character escape, Boolean not) {
        return new LikePredicate(value, pattern, escape, not);
    }

    public Boolean evaluate(int row, String charset) {
        if (value == null || pattern == null) {
            return null;
        }
        boolean match = LikeMatcher.matches(value.toString(), pattern.toString(), escape);
        return Boolean.valueOf(match != not);
    }
}
