package com.valsalia.xml;

/**
 * A function declaration that a module import brings in. Written from StaticContext, which reads
 * the imported ones back from its module imports and calls nothing on them.
 */
class FunctionDecl {
}
