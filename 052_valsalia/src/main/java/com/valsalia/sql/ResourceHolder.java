package com.valsalia.sql;

/**
 * The prepared form of one statement of a plan, which the plan keeps for the statement's next
 * run, written from its subclasses and callers (the insert's ResultCache, the delete's
 * TempResult, the select's CursorHandle): the statement resources it holds, released with it.
 */
abstract class ResourceHolder {
    protected transient StatementResources resources;

    protected void release(int ownerId) {
        if (resources != null) {
            resources.release(ownerId);
            resources = null;
        }
    }
}
