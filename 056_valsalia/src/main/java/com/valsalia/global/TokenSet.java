package com.valsalia.global;

/**
 * A set of int tokens in the order they were first added.
 */
public class TokenSet {

    private int[] tokens = new int[8];
    private int count;

    public void add(int token) {
        if (contains(token))
            return;
        if (count == tokens.length)
            tokens = java.util.Arrays.copyOf(tokens, count * 2);
        tokens[count++] = token;
    }

    public void addAll(int[] all) {
        for (int t : all)
            add(t);
    }

    public boolean contains(int token) {
        for (int i = 0; i < count; i++)
            if (tokens[i] == token)
                return true;
        return false;
    }

    public int size() {
        return count;
    }

    public int get(int i) {
        return tokens[i];
    }
}
