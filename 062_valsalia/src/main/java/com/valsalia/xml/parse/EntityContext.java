package com.valsalia.xml.parse;

/**
 * The document an entity declaration is read in; its system ids resolve against that document's
 * file.
 */
public class EntityContext {
    public FileSource source;

    public EntityContext(FileSource source) {
        this.source = source;
    }
}
