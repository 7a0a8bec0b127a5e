package com.valsalia.syntax;

/**
 * A node of the parsed statement that the parser hands to the command it builds (CreateTableCommand):
 * scope is non-zero for a temporary (session-scoped) object. Written from its caller; the parser
 * that fills it runs on the parser tables, empty in the first commit.
 */
public class SyntaxNode {
	public int scope;
}
