package com.valsalia.aggregate;

/**
 * The definition a CREATE DATABASE command carries beside the database's name; CreateDatabase only
 * holds it, and nothing reads members of it yet.
 */
public class Definition {
}
