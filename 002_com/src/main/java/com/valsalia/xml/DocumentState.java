package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;

/**
 * One parse of an XML document by ArrayNodeList: the file and buffer it reads, and what the
 * parser's actions gather: the root element once it is made, the DOCTYPE, and the entities, names
 * and document-level declarations of the prolog (each list made on its first value).
 */
class DocumentState {
    final FileNode file;
    final ChunkBuffer buffer;
    final OpenOptions options;
    final String baseUri;
    Element root;
    /** Set once the whole document is parsed. */
    boolean complete;
    DocType pending;
    ObjectList entities;
    ObjectList names;
    ObjectList declarations;

    DocumentState(FileNode file, ChunkBuffer buffer, OpenOptions options, String baseUri) {
        this.file = file;
        this.buffer = buffer;
        this.options = options;
        this.baseUri = baseUri;
    }
}
