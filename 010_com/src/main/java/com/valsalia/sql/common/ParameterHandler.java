package com.valsalia.sql.common;

/**
 * What a prepared statement's parameter metadata may be handed to (ParameterMetaDataFactory keeps
 * one, none by default); the part calls none of its members.
 */
public interface ParameterHandler {
}
