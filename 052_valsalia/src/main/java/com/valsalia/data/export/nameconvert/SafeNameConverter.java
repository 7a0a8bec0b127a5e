/*
 * Rejects names containing a backslash, slash, colon, asterisk, question mark, double quote, angle
 * bracket or pipe. It judges simplicity without regard to case.
 */
package com.valsalia.data.export.nameconvert;

import com.valsalia.data.export.util2.Preconditions;

public class SafeNameConverter extends AbstractNameConverter {
    protected boolean isValidName(String name) {
        if (name.indexOf("\\") >= 0 || name.indexOf("/") >= 0 ||
                name.indexOf(":") >= 0 || name.indexOf("*") >= 0 ||
                name.indexOf("?") >= 0 || name.indexOf("\"") >= 0 ||
                name.indexOf("<") >= 0 || name.indexOf(">") >= 0 ||
                name.indexOf("|") >= 0) {
            return false;
        }
        return true;
    }

    protected boolean isSimpleIdentifier(String name) {
        if (name.indexOf(" ") >= 0) {
            return false;
        } else if (name.indexOf("[") >= 0 || name.indexOf("]") >= 0) {
            return false;
        } else {
            // Upper-casing first lets lowercase letters pass. So in WITH_ORIGINAL mode orderId
            // stays unquoted, and in WITH_LOWER mode OrderId becomes orderid.
            return super.isSimpleIdentifier(name.toUpperCase());
        }
    }

    protected String convertWithDefault(String sourceName) {
        Preconditions.check(convertType != NameConvertType.WITH_DEFAULT,
                "only NAMECONVERT_WITHDEFAULT type should call this function");
        return quote(sourceName);
    }

}
