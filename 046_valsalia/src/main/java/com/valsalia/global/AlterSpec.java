package com.valsalia.global;

/**
 * What an ALTER TABLE statement asks for, as the SQL parser hands it on. The text tables refuse
 * every ALTER TABLE, so none is read.
 */
public class AlterSpec {
}
