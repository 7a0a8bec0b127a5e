package com.valsalia.sql;

import com.valsalia.data.TableSource;

/**
 * The analyser of a SELECT.
 */
public class SelectAnalyser extends QueryAnalyser {
    public SelectAnalyser(StatementImpl statement, TableSource tables) {
        super(statement, tables);
    }
}
