package com.valsalia.sql;

import com.dorlafen.global.KeyWrapper;
import com.dorlafen.tree.ResolvedNode;

/**
 *
 * <p> 内部数据结构。</p>
 */
public interface Resolver {

    /**
     * Maps a key to its resolved tree node.
     */
    public abstract ResolvedNode resolve(KeyWrapper nw);

}
