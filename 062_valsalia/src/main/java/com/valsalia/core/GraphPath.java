package com.valsalia.core;

/**
 * A route between two points of a Graph, as a Graph subclass's buildRoute makes it.
 */
public abstract class GraphPath {
}
