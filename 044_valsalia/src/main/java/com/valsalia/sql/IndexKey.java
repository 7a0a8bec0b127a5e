/*
 * Key made from three parallel arrays: ids, positions and labels. getKeyName joins them into one
 * string, so keys with equal contents produce equal names.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.Named;

public class IndexKey implements Named {
    public int[] ids = null;
    public int[] positions = null;
    public Object[] labels = null;
    public byte[][][] blocks;

    /**
     * positions and labels must be at least ids.length long, because getKeyName reads all three by the
     * same index.
     */
    public IndexKey(int[] ids, int[] positions, Object[] labels) {
        this.ids = ids;
        this.positions = positions;
        this.labels = labels;
        // blocks gets one slot per id, and the inner arrays start as null.
        this.blocks = new byte[ids.length][][];
    }

    /**
     * Each index adds three parts, each prefixed by '&': ids {3} with positions {0} give "&3&0&"
     * followed by the label's text.
     */
    public String getKeyName() {
        CharBuilder sb = new CharBuilder(100);
        for (int i = 0; i < ids.length; i++) {
            sb.append(String.valueOf("&" + ids[i]));
            sb.append(String.valueOf("&" + positions[i]));
            sb.append(String.valueOf("&" + ExprUtil.toText(labels[i])));
        }
        return sb.toString();
    }
}
