package com.valsalia.expression;

/**
 * The evaluation context an INSERT's buffered rows (BufferedRows) keep until they are released,
 * written from them: they only hold and drop it, so it has no members yet; the step that builds
 * the rows (StatementSupport.buildInsert) gives it what it carries.
 */
public class Context {
}
