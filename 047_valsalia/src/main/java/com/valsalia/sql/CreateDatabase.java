package com.valsalia.sql;

import com.valsalia.aggregate.Definition;
import com.valsalia.global.ObjectArrayList;

class CreateDatabase extends StatementNode
{
    protected String name;
    protected Boolean ifNotExists;
    protected Definition definition;

    /**
     * kind 8 tags this node as a create-database statement; appendSql adds its entry before the
     * base class's.
     */
    protected CreateDatabase( Boolean ifNotExists, String name, Definition definition) {
        this.kind = 8;
        this.ifNotExists = ifNotExists;
        this.name = name;
        this.definition = definition;
    }

    @Override
    protected void appendSql( ObjectArrayList stream)
    {
        stream.add(
            new Object[]{ "CREATE DATABASE", "DATABASE", name, detail}
            );
        super.appendSql( stream);
    }
}
