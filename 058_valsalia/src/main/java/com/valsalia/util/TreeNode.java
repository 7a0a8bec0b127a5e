/*
 * Binary tree node holding an int, with two child links and two extra slots, all starting as null.
 */
package com.valsalia.util;

class TreeNode
{
    int value;

    TreeNode(int value)
    {
        this.value = value;
    }

    TreeNode left = null;

    IntQueue attribute = null;

    TreeNode right = null;

    KeyIndex metadata = null;
}
