package com.valsalia.aggregate;

/**
 * A term that stands for another one (missing from the first commit, written from
 * AggregateFunction, which compares an aggregate with what such a term stands for): the term
 * inside, which may stand for another in turn.
 */
public interface ExpressionWrapper {
    Object unwrap();
}
