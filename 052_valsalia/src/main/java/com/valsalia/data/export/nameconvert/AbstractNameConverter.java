/*
 * Turns a source name into an identifier for a target database. convert first rejects names that
 * isValidName refuses, then acts on the current NameConvertType, which starts as WITH_DEFAULT. It
 * returns the name unchanged, upper-cased or lower-cased when the result is simple, and otherwise
 * wrapped in double quotes. Subclasses change the outcome by overriding isValidName,
 * isSimpleIdentifier and convertWithDefault.
 */
package com.valsalia.data.export.nameconvert;

import com.valsalia.data.export.util2.Preconditions;

public abstract class AbstractNameConverter implements NameConverter {
    protected NameConvertType convertType = NameConvertType.WITH_DEFAULT;

    public void setConvertType(NameConvertType convertType) {
        this.convertType = convertType;
    }

    protected boolean isValidName(String name) {
        return true;
    }

    /**
     * A name is simple when every char is an underscore, a dollar sign, an ASCII digit or an ASCII
     * capital letter. The loop stops at the first other char, and an empty name counts as simple.
     */
    protected boolean isSimpleIdentifier(String name) {
        int l = name.length();
        boolean simple = true;
        char ch;

        for (int i = 0; i < l && simple; ++i) {
            ch = name.charAt(i);
            if (!((ch == '_') || (ch == '$') || ('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'Z'))) {
                if (i == 0 && 'A' > ch && ch > 'Z') {
                    return false;
                }
                simple = false;
            }
        }
        return simple;
    }

    protected String convertWithDefault(String sourceName) {
        Preconditions.check(convertType != NameConvertType.WITH_DEFAULT,
                "only NAMECONVERT_WITHDEFAULT type should call this function");
        return quote(sourceName);
    }

    /**
     * Embedded double quotes are not escaped.
     */
    protected String quote(String identifier) {
        return new StringBuffer().append("\"")
                .append(identifier)
                .append("\"")
                .toString();
    }

    /**
     * Modes are compared by reference, which works because NameConvertType has only its four
     * constants. With WITH_UPPER, my_col becomes MY_COL, but my col fails on the space and comes
     * back as the original in quotes. Under this base check a lower-cased name with any letter is
     * never simple, so WITH_LOWER quotes it.
     */
    public final String convert(String sourceName) throws NameConvertException {
        if (!isValidName(sourceName)) {
            throw new NameConvertException(new StringBuffer().append(sourceName)
                    .append(" is not a lagal name in the target database")
                    .toString());
        }
        if (convertType == NameConvertType.WITH_DEFAULT) {
            return convertWithDefault(sourceName);
        } else if (convertType == NameConvertType.WITH_ORIGINAL) {
            return isSimpleIdentifier(sourceName) ?
                    sourceName :
                    quote(sourceName);
        } else if (convertType == NameConvertType.WITH_UPPER) {
            String converted = sourceName.toUpperCase();
            return isSimpleIdentifier(converted) ?
                    converted :
                    quote(sourceName);
        } else if (convertType == NameConvertType.WITH_LOWER) {
            String converted = sourceName.toLowerCase();
            return isSimpleIdentifier(converted) ?
                    converted :
                    quote(sourceName);
        } else {
            Preconditions.check(true, "Error Name Convert Type");
            return null;
        }
    }
}
