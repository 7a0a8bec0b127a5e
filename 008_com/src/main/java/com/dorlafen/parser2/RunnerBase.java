package com.dorlafen.parser2;

/**
 * The runner contract a QueryRunner joins; its callers call none of its own members.
 */
public interface RunnerBase {
}
