/*
 * Codec base that can keep recently used TreeNodes in an LRU cache keyed by block number (a file
 * position divided by getBlockSize()), and that compares encoded keys as byte ranges. Caching is
 * active only when the constructor flag is true; otherwise each cache method does nothing and
 * lookups return null.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.valsalia.global.LruCache;
import java.sql.SQLException;

/**
 *
 * <p> 内部数据结构。</p>
 */
public abstract class CachedCodec extends IndexField {

    public abstract byte[] encode(Object param1, int param2, String param3) throws SQLException;

    private static final int CACHE_SIZE = 400;
    /**
     * Null when caching is off.
     */
    private LruCache cache;

    // 为 true 时启用节点缓存
    protected CachedCodec(boolean initialHeight) {
        if (initialHeight) {
            int size = 553;
            cache = new LruCache(size, CACHE_SIZE);
        }
    }

    protected abstract int getBlockSize();

    /**
     * Looks up the block containing fh; for example, fh 8192 with block size 4096 gives key 2. A
     * node cached under a different parent object is relinked to node when both parents have the
     * same position, and is otherwise treated as a miss.
     */
    public TreeNode lookupCached(TreeNode node, long fh) {
        if (cache != null) {
            TreeNode rn = (TreeNode) cache.get((int) (fh / getBlockSize()));
            if (rn != null &&
                rn.parent != node)
            {
                if (rn.parent.position == node.position)
                {
                    rn.parent = node;
                } else {
                    rn = null;
                }
            }
            return rn;
        }
        return null;
    }

    public void putCached(TreeNode node) {
        if (cache != null) {
            cache.put((int) (node.position / getBlockSize()), node);
        }
    }

    public void removeCached(TreeNode node) {
        if (cache != null) {
            cache.remove((int) (node.position / getBlockSize()));
        }
    }

    public void removeCachedAt(long fh) {
        if (cache != null) {
            cache.remove((int) (fh / getBlockSize()));
        }
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public int compareRange(byte l[], int fs, int width, byte right[]) {
        return ByteArrayUtil.compare(l, fs, width, right);
    }

    /**
     * Compares as many bytes of l, starting at idx, as right holds.
     */
    public int compareFrom(byte l[], int idx, byte right[]) {
        return compareRange(l, idx, right.length, right);
    }

    /**
     * The same reference (including two nulls) gives 0; a null left gives Integer.MIN_VALUE and a
     * null right gives Integer.MAX_VALUE; otherwise all of l is compared with right.
     */
    public int compareArrays(byte l[], byte right[]) {
        if (l == right) return 0;
        if (l == null) return Integer.MIN_VALUE;
        if (right == null) return Integer.MAX_VALUE;
        return compareRange(l, 0, l.length, right);
    }

}
