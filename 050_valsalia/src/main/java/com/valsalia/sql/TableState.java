package com.valsalia.sql;

/**
 * The stored views of one catalog (DatabaseConnection.loadViewCatalog): the file they are kept
 * in, when it was last read, the view definitions, each view's position among them by name, and
 * the temporary views, all starting empty.
 */
class TableState {
    protected com.valsalia.concurrent.DatabaseFile file;
    protected long     lastModified;
    protected com.valsalia.global.ObjectList     definitions = new com.valsalia.global.ObjectList();
    protected com.valsalia.global.SharedState    positions = new com.valsalia.global.SharedState(16, true);
    protected com.valsalia.global.IndexResolver temporaryViews = new com.valsalia.global.IndexResolver(16, true);
}
