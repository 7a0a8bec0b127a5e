/*
 * Binary tree node holding an int, two child links, Payload and Meta.
 */
package com.valsalia.time;

class TreeNode {
    int value;
    TreeNode left = null;
    TreeNode right = null;
    Payload payload = null;
    Meta meta=null;

    TreeNode(int v) {
        value = v;
    }
}
