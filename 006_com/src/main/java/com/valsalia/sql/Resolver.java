/*
 * Maps a wrapped key to the syntax node it names.
 */
package com.valsalia.sql;

import com.dorlafen.global.KeyWrapper;
import com.dorlafen.syntax.SyntaxNode;

/**
 *
 * <p> 内部数据结构。</p>
 */
public interface Resolver {

    public abstract SyntaxNode resolve(KeyWrapper nw);

}
