package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An object that stands for another one (a table opened through a link): unwrap gives the other.
 */
public interface Wrapper {
    Object unwrap() throws SQLException;
}
