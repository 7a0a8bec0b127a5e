/*
 * Collects parsed COBOL data description entries from one copybook into a tree ordered by level
 * number. addStatements feeds each entry to addStatement, which files level-66 entries in side
 * lists, discards 77 and 88, and hangs every other entry under the nearest preceding entry with a
 * lower level.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ParseList;

import java.sql.SQLException;

class CopybookSource {
    protected transient CopybookSource parentParser;
    protected transient String sourceName;
    protected transient String copyName;
    /**
     * Roots of the tree; deeper entries hang off each item's children list and point back through
     * parent.
     */
    protected transient ParseList topLevelStatements = new ParseList();
    /**
     * Level-66 entries that rename more than one item; both side lists stay null until the first
     * matching entry arrives.
     */
    protected transient ParseList multiStatements;
    protected transient ParseList singleStatements;

    protected transient CobolFileAttributes context;

    protected CopybookSource() {
    }

    /**
     * Only a clause tagged 29 has an effect: it sets copyName, and a later one overwrites an
     * earlier one.
     */
    protected void applyOptions(ParseList options) throws SQLException {
        for (int i = 0; i < options.size(); i++) {
            CobolClause operand = (CobolClause) options.get(i);
            switch (operand.tag) {
                case 29:
                    this.copyName = CobolConstants.normalizeName((String) operand.data);
                    break;
            }
        }
    }

    protected void addStatements(ParseList statements) throws SQLException {
        for (int i = 0; i < statements.size(); i++) {
            addStatement((CobolDataItem) statements.get(i));
        }
    }

    protected void addStatement(CobolDataItem item) throws SQLException {
        // levels 66, 77 and 88 are not placed in the level hierarchy
        switch (item.level) {
            case 66:
                // A RENAMES clause naming exactly one item goes to singleStatements; any other
                // count goes to multiStatements.
                if (((DataName[]) item.renamesClause.data).length == 1) {
                    if (this.singleStatements == null) {
                        this.singleStatements = new ParseList();
                    }
                    this.singleStatements.add(item);
                } else {
                    if (this.multiStatements == null) {
                        this.multiStatements = new ParseList();
                    }
                    this.multiStatements.add(item);
                }
                return;
            case 77:
            case 88:
                return;
        }
        // walk down the last entries to find the nearest item with a lower level
        CobolDataItem candidate = topLevelStatements.size() == 0
                ? null
                : (CobolDataItem) this.topLevelStatements.get(this.topLevelStatements.size() - 1);
        // Descends the rightmost branch while the node has a lower level and has children; a child
        // whose level is not lower sends the search back to its parent. Example: with 01 A > 05 B,
        // adding 05 D visits A, then B (05 is not below 05), returns to A, so D becomes B's
        // sibling; a later 10 E stops at D, which has no children, and becomes D's child.
        while (candidate != null && candidate.level < item.level && candidate.children != null) {
            candidate = (CobolDataItem) candidate.children.get(candidate.children.size() - 1);
            if (candidate.level >= item.level) {
                candidate = candidate.parent;
                break;
            }
        }
        // An entry whose level is not above the last root's level, such as a second 01, starts a
        // new root.
        if (candidate != null && candidate.level < item.level) {
            if (candidate.children == null) {
                candidate.children = new ParseList();
            }
            candidate.children.add(item);
            item.parent = candidate;
        } else {
            topLevelStatements.add(item);
        }
    }
}
