package com.valsalia.sql;

import com.dorlafen.sql.Column;

/**
 * The column type description that the engine's typed columns extend: a column with its SQL type,
 * precision, nullability and kind.
 */
public class BaseType extends Column {
}
