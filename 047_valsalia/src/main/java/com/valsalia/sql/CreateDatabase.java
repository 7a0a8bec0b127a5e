package com.valsalia.sql;

import com.valsalia.aggregate.Definition;
import com.valsalia.global.ObjectArrayList;

class CreateDatabase extends SqlCommand
{
    protected String name;
    protected Boolean ifNotExists;
    protected Definition definition;
    /** The parameter marker whose value is the new database's stream (CREATE DATABASE ... FROM ?), if any. */
    protected com.valsalia.expr.BoundExpression source;

    /**
     * command type 8 tags this node as a create-database statement; describe adds its entry before the
     * base class's.
     */
    protected CreateDatabase( Boolean ifNotExists, String name, Definition definition) {
        this.commandType = 8;
        this.ifNotExists = ifNotExists;
        this.name = name;
        this.definition = definition;
    }

    @Override
    protected void describe( ObjectArrayList stream)
    {
        stream.add(
            new Object[]{ "CREATE DATABASE", "DATABASE", name, detail}
            );
        super.describe( stream);
    }
}
