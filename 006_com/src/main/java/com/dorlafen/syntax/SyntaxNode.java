package com.dorlafen.syntax;

/**
 * A node of a parsed statement's expression tree: a column reference, a function call, a value,
 * or the column a reference is bound to.
 */
public interface SyntaxNode {
}
