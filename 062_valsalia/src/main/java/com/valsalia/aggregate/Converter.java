package com.valsalia.aggregate;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * The engine's binary operators on two values. Written from its callers: the comparisons 1031 (&gt;),
 * 1032 (&lt;), 1033 (&gt;=), 1034 (&lt;=), 1035 (&lt;&gt;) and 1036/1037 (=), with the codes the
 * index filters give them. A null operand gives null.
 */
public class Converter {
    public static Object evaluate(int op, Object left, Object right, int flags, Object label) throws SQLException {
        switch (op) {
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036:
        case 1037:
            break;
        default:
            throw ErrorFactory.create("Unsupported operator: " + op, 139264);
        }
        if (left == null || right == null) {
            return null;
        }
        int order = ArrayUtil.compare(left, right, label instanceof String ? (String)label : null);
        boolean result;
        switch (op) {
        case 1031:
            result = order > 0;
            break;
        case 1032:
            result = order < 0;
            break;
        case 1033:
            result = order >= 0;
            break;
        case 1034:
            result = order <= 0;
            break;
        case 1035:
            result = order != 0;
            break;
        default:
            result = order == 0;
        }
        return result ? Boolean.TRUE : Boolean.FALSE;
    }
}
