/*
 * Sorts the row indexes of a key table by one or more fields, with a binary tree for each field.
 * Rows tied on a field go into a nested KeyIndex for the next field, and rows tied on every field
 * queue on their node in insertion order. collect's in-order walk yields the sorted indexes, and
 * filter reorders a parallel value list by them.
 */
package com.valsalia.util;

import java.sql.SQLException;

// Referenced classes of package com.valsalia.util:
//            TreeNode, IntQueue, ByteUtils

public final class KeyIndex
{

    private int count;
    private TreeNode root;

    private KeyIndex()
    {
        root = null;
    }

    private void insert(int inNewNodeIndex, boolean fieldCaseSensitive[], ObjectList inValues, int fieldSequence, String language)
        throws SQLException
    {
        if(root == null)
            root = new TreeNode(inNewNodeIndex);
        else
            insertNode(root, inNewNodeIndex, fieldCaseSensitive, inValues, fieldSequence, language);
    }

    private void insertNode(TreeNode treeNode, int newNodeIndex, boolean fieldCaseSensitive[], ObjectList values, int fieldSequence, String language)
        throws SQLException
    {
        // Compares field fieldSequence of the new row with the same field of the node's row; each
        // row is an Object array held in values.
        int compareResult = ByteUtils.compareObjects(((Object[])values.get(newNodeIndex))[fieldSequence], ((Object[])values.get(treeNode.value))[fieldSequence], language);
        if(compareResult == 0)
        {
            fieldSequence++;
            // Past the last field the new row queues behind the node, which keeps equal rows in
            // insertion order.
            if(fieldSequence >= fieldCaseSensitive.length)
            {
                if(treeNode.attribute == null)
                    treeNode.attribute = new IntQueue();
                treeNode.attribute.add(newNodeIndex);
            } else
            {
                if(treeNode.metadata == null)
                {
                    // The nested index first takes the node's own row, so that both rows are
                    // ordered on the next field.
                    treeNode.metadata = new KeyIndex();
                    treeNode.metadata.insert(treeNode.value, fieldCaseSensitive, values, fieldSequence, language);
                }
                treeNode.metadata.insert(newNodeIndex, fieldCaseSensitive, values, fieldSequence, language);
            }
        } else
        if(fieldCaseSensitive[fieldSequence])
        {
            if(compareResult > 0)
            {
                if(treeNode.left != null)
                    insertNode(treeNode.left, newNodeIndex, fieldCaseSensitive, values, fieldSequence, language);
                else
                    treeNode.left = new TreeNode(newNodeIndex);
            } else
            if(treeNode.right != null)
                insertNode(treeNode.right, newNodeIndex, fieldCaseSensitive, values, fieldSequence, language);
            else
                treeNode.right = new TreeNode(newNodeIndex);
        } else
        if(compareResult < 0)
        {
            if(treeNode.left != null)
                insertNode(treeNode.left, newNodeIndex, fieldCaseSensitive, values, fieldSequence, language);
            else
                treeNode.left = new TreeNode(newNodeIndex);
        } else
        if(treeNode.right != null)
            insertNode(treeNode.right, newNodeIndex, fieldCaseSensitive, values, fieldSequence, language);
        else
            treeNode.right = new TreeNode(newNodeIndex);
        count++;
    }

    public static final ObjectList filter(ObjectList inVals, boolean fieldCaseSensitive[], ObjectList inKeyTable, String language)
        throws SQLException
    {
        // Zero or one row needs no sorting, and the same list is returned.
        if(inVals.size() <= 1)
            return inVals;
        int aIdxAry[] = buildIndex(fieldCaseSensitive, inKeyTable, language);
        ObjectList outKeyTbl = ObjectList.createList(aIdxAry.length);
        // inVals and inKeyTable must be parallel, since row i of the key table selects element i
        // of inVals.
        for(int i = 0; i < aIdxAry.length; i++)
            outKeyTbl.append(inVals.get(aIdxAry[i]));

        return outKeyTbl;
    }

    private int collect(TreeNode treeNode, int destArray[], int array_idx)
    {
        if(treeNode.left != null)
            array_idx = collect(treeNode.left, destArray, array_idx);
        // A node with a nested index contributes its rows through that index, which already holds
        // the node's own row; otherwise the node writes its row and then its queued ties.
        if(treeNode.metadata == null)
        {
            destArray[array_idx++] = treeNode.value;
            if(treeNode.attribute != null)
            {
                for(int i = 0; i < treeNode.attribute.size(); i++)
                    destArray[array_idx++] = treeNode.attribute.getAt(i);

            }
        } else
        {
            array_idx = collect(treeNode.metadata.root, destArray, array_idx);
        }
        if(treeNode.right != null)
            array_idx = collect(treeNode.right, destArray, array_idx);
        return array_idx;
    }

    private int getCount()
    {
        return count;
    }

    private static final int[] buildIndex(boolean fieldCaseSensitive[], ObjectList keyTable, String language)
        throws SQLException
    {
        KeyIndex ki = new KeyIndex();
        int n_rows = keyTable.size();
        for(int i = 0; i < n_rows; i++)
            ki.insert(i, fieldCaseSensitive, keyTable, 0, language);

        int orderTbl[] = new int[n_rows];
        // Each row is inserted once, so the in-order walk fills all n_rows slots.
        ki.collect(ki.root, orderTbl, 0);
        return orderTbl;
    }

}
