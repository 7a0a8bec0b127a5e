package com.valsalia.sql;

/**
 * A statement of keywords alone (missing from the first commit, written from the parser action that builds it; the
 * connection runs no statement of this kind, so it carries no type code).
 */
class SimpleStatement extends ClauseBase
{
    protected SimpleStatement()
    {
    }
}
