/*
 * Base for commands; each subclass constructor sets type and fills its own fields.
 */
package com.valsalia.sql;

abstract class Command {
    protected int type;
    
    protected String text;
    protected SourceList[] parts;
    protected SubqueryResult[] bindings;
    protected String name;
}
