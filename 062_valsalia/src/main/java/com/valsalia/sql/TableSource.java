package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A FROM-clause source that is no stored table, such as a sub-query (missing from the first
 * commit, written from AliasedColumn, whose columns read their values from one as from any row
 * source, and SelectBuilder, which lists what a statement touches through it): a row source that
 * adds the tables it reads to a statement's descriptor itself.
 */
interface TableSource extends RowSource {
	void appendTargets(ObjectArrayList target, AbstractWriter writer, String cmd, String prefix);
}
