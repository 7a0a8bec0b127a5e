/*
 * Base for nodes of an index expression tree: each node records its owning command, its parent and
 * a position. The constructor rejects a tree that nests too deep or where a child repeats its
 * parent's position. A static helper computes the next size in a recompute sequence from a
 * per-statement limit.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public abstract class IndexExprNode {
    /**
     * 256 * 3 = 768 levels; a node at depth 769 is refused.
     */
    private final static int MAX_DEPTH = 256 * 3;

    public IndexExprNode parent=null;

    public long position=0;

    protected IndexExprNode(IndexedCommand owner,IndexExprNode parent,long position) throws SQLException {
        this.owner=owner;
        this.parent=parent;
        this.position=position;
        if (parent != null) {
            // A root keeps depth 0 from the field initializer, which runs before this body, so a
            // child of the root is at depth 1.
            this.depth = parent.depth + 1;
            if (this.position == parent.position ||
                    (depth >
                     MAX_DEPTH)) {

                // When both checks fail, the depth message wins because depth is tested first.
                if (depth > MAX_DEPTH)
                    throw SqlErrors.createSqlException("Please reindex index expression " +
                                                       owner.errorText +
                                                       ": Stopped at:" +
                                                       parent.position +
                                                       " for node depth bigger than " +
                                                       MAX_DEPTH,
                                                       143360);
                else
                    throw SqlErrors.createSqlException("Please reindex index expression " +
                                                       owner.errorText +
                                                       ": Found some recursive information at:" +
                                                       parent.position,
                                                       143360);
            }
        }
    }

    protected IndexedCommand owner;

    private int depth = 0;

    /**
     * Example with maxRecomputesPerStatement 9: 0 gives 1, 10 gives 9, 9 gives 8, 7, 8 or anything
     * above 10 gives 6 (9*2/3), 4 to 6 give 4 (9/2), and 1 to 3 give 3 (9/3).
     */
    protected static final int nextSize(int nRecomputes, int
                                        maxRecomputesPerStatement) {
        if (nRecomputes == 0)
            nRecomputes++;
        else if (nRecomputes == maxRecomputesPerStatement + 1)
            nRecomputes--;
        else if (nRecomputes == maxRecomputesPerStatement)
            nRecomputes--;
        else if (nRecomputes > maxRecomputesPerStatement * 2 / 3)
            nRecomputes = maxRecomputesPerStatement * 2 / 3;
        else if (nRecomputes > maxRecomputesPerStatement / 3)
            nRecomputes = maxRecomputesPerStatement / 2;
        else nRecomputes = maxRecomputesPerStatement / 3;
        return nRecomputes;
    }
}
