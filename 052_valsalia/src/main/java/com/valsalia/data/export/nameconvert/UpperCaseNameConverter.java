/*
 * In its default mode it upper-cases a name when the result is simple and quotes the original
 * otherwise. It rejects any name containing a double quote.
 */
package com.valsalia.data.export.nameconvert;

import com.valsalia.data.export.util2.Preconditions;

public class UpperCaseNameConverter extends AbstractNameConverter {
    protected boolean isValidName(String name) {
        if (name.indexOf("\"") >= 0) {
            return false;
        }
        return true;
    }

    protected String convertWithDefault(String sourceName) {
        Preconditions.check(convertType != NameConvertType.WITH_DEFAULT,
                "only NAMECONVERT_WITHDEFAULT type should call this function");
        String converted = sourceName.toUpperCase();
        // For example, orders gives ORDERS, while order date gives the original in quotes.
        return isSimpleIdentifier(converted) ? converted :
               super.convertWithDefault(sourceName);
    }
}
