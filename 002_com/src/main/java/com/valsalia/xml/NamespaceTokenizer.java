package com.valsalia.xml;

/**
 * Reads the text declaration at the head of an external entity, whose encoding CharsetDecodingReader
 * keeps in a NamespaceBinding2, with the XML declaration's own tokenizer; nextToken gives that
 * tokenizer's result (1 when the declaration was read).
 */
final class NamespaceTokenizer {
	private final NamespaceBinding2 target;
	private final XmlDeclaration declaration = new XmlDeclaration();
	private final XmlTokenizer tokenizer;

	NamespaceTokenizer(NamespaceBinding2 target, char[] chars, int offset, int length) throws XmlException {
		this.target = target;
		tokenizer = new XmlTokenizer(declaration, chars, offset, length);
	}

	int nextToken() throws XmlException {
		int token = tokenizer.nextToken();
		target.namespaceUri = declaration.encoding;
		return token;
	}
}
