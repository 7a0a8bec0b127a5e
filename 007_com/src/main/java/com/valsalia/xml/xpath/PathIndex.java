/*
 * Builds a lookup tree from LocationStep paths. Each node maps a path segment either to an
 * Integer, the number of the step ending there, or to a child PathIndex for longer paths. Final
 * attribute segments go to attrMap instead of childMap. build numbers the steps by array position
 * under a root of depth -1.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.IntCache;
import com.dorlafen.global.ObjectMap;

class PathIndex {
    protected int depth;
    protected ObjectMap childMap;
    protected ObjectMap attrMap;
    private String[] names;

    private PathIndex(int depth, boolean ignoreCase) {
        this.depth = depth;
        this.childMap = new ObjectMap(depth >= 0 ? 32 : 16, ignoreCase);
        this.attrMap = new ObjectMap(depth >= 0 ? 32 : 16, ignoreCase);
    }

    protected static PathIndex build(LocationStep[] steps, boolean ignoreCase) {
        PathIndex root = new PathIndex(-1, ignoreCase);
        int i = 0;
        while (i < steps.length) {
            PathIndex.addPath(root, steps[i], i, 0, ignoreCase);
            ++i;
        }
        return root;
    }

    protected static void addPath(PathIndex par, LocationStep ls, int rNo, int i, boolean ignoreCase) {
        if (i == ls.getDepth() - 1) {
            String name = ls.getSegment(i);
            if (ls.isAttribute()) {
                // The attribute segment loses its first character here, and getNames puts "@" back
                // in front.
                par.attrMap.put(name.substring(1), IntCache.valueOf(rNo));
            } else {
                par.childMap.put(name, IntCache.valueOf(rNo));
            }
            par.names = null;
            return;
        }
        String path = PathIndex.joinPath(ls, i + 1, null);
        Object node = par.childMap.get(ls.getSegment(i));
        if (!(node instanceof PathIndex)) {
            // Segments before the last descend, creating a child when none exists or when an
            // Integer leaf sits there. A replaced leaf keeps its number as the new child's depth:
            // adding "a" as step 0 and then "a/b" makes a child of depth 0 that holds b.
            PathIndex childNode = new PathIndex(node == null ? i : ((Integer)node).intValue(), ignoreCase);
            par.childMap.put(ls.getSegment(i), childNode);
            par.names = null;
            node = childNode;
        }
        PathIndex.addPath((PathIndex)node, ls, rNo, i + 1, ignoreCase);
    }

    /**
     * Lists child names first, then each attribute key with "@" in front. The result is cached
     * until addPath clears it.
     */
    protected String[] getNames() {
        if (this.names == null) {
            Object[] cnames = this.childMap.keys();
            Object[] anames = this.attrMap.keys();
            this.names = new String[cnames.length + anames.length];
            System.arraycopy(cnames, 0, this.names, 0, cnames.length);
            int i = 0;
            while (i < anames.length) {
                this.names[cnames.length + i] = new StringBuffer().append("@").append(anames[i]).toString();
                ++i;
            }
        }
        return this.names;
    }

    protected static final String joinPath(ColumnRef ref, int end, String tail) {
        // Returns tail, possibly null, when there is no reference or no prefix, and the prefix
        // path alone when there is no tail. Otherwise it joins prefix, separator and tail.
        if (ref == null || end == 0) {
            return tail;
        }
        if (tail == null) {
            return ref.getPath(end);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(ref.getPath(end));
        sb.append(ref.getSeparator());
        sb.append(tail);
        return sb.toString();
    }
}
