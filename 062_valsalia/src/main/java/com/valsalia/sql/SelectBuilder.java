/*
 * Records the parts of a SELECT statement and lists the objects it touches as target entries. The
 * first constructor takes the table, the columns, and either a list or an output file name. setup
 * then fills the select list, row values and the remaining lists, and may hand the builder to a
 * single pivot or sequence source that returns a replacement. The second constructor wraps a query
 * clause, which appends its own targets.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.aggregate.Converter;
import com.valsalia.global.ObjectArrayList;

class SelectBuilder extends AbstractWriter {

	protected ObjectArrayList selectList;

	protected Object table;

	protected Object alias;

	protected ObjectArrayList columns;

	protected ObjectArrayList groupBy;

	protected String outFile;

	protected ObjectArrayList rowValues;

	protected Object[] params;

	protected ObjectArrayList limit;

	protected Boolean distinct;

	protected ObjectArrayList whereValues;

	protected ObjectArrayList orderValues;

	protected Object[] sortKeys;

	protected QueryClause options;

	protected SelectBuilder(Object selectList, Object table, ObjectArrayList columns, Object row) {
		this.commandType = 62;

		this.table = table;

		// The constructor's selectList argument is stored in alias; the selectList field is set
		// only by setup.
		this.alias = selectList;

		this.columns = columns;

		// The type of row decides the field: a list goes to groupBy, a string to outFile, and
		// anything else is dropped.
		if ((row instanceof ObjectArrayList)) {
			this.groupBy = ((ObjectArrayList) row);
		} else if ((row instanceof String)) {
			this.outFile = ((String) row);
		}
	}

	protected SelectBuilder setup(ObjectArrayList row, Object rowValue, Object[] distinct, ObjectArrayList where, Boolean params,
			Object rowValues) throws SQLException {
		this.selectList = row;

		this.rowValues = Converter.toList(rowValue, 1042);

		this.params = distinct;

		this.limit = where;
		// distinct and whereValues are set only when where is non-null; otherwise they stay null.
		if (where != null) {
			this.distinct = params;

			this.whereValues = Converter.toList(rowValues, 1042);
		}
		// row must be non-null; when its only entry is a pivot or sequence source, that source
		// returns the builder to use instead of this one.
		if (row.size() == 1) {
			Object c = row.get(0);
			if ((c instanceof PivotStatement)) {
				return ((PivotStatement) c).rewriteQuery(this);
			}
			if ((c instanceof SequenceResultSet)) {
				return ((SequenceResultSet) c).buildColumns(this);
			}
		}
		return this;
	}

	protected SelectBuilder(QueryClause clause) {
		this.commandType = 62;

		this.options = clause;
	}

	protected static void appendTarget(ObjectArrayList target, AbstractWriter writer, String cmd, Object element, String prefix,
			String suffix) {
		// Each source kind becomes one TABLE entry of command, kind, text, prefix and suffix,
		// except TableSource, which appends its own entries.
		if ((element instanceof TableReference)) {
			TableReference rn = (TableReference) element;
			TreeNode q = writer.nodes[rn.nodeIndex];
			// An unnamed reference uses its tree node's target text; a named one uses its own text
			// and puts the node text in the suffix slot instead.
			if (rn.asText() == null)
				target.add((Object) new Object[] { cmd, "TABLE", q.target.text, prefix, suffix });
			else
				target.add((Object) new Object[] { cmd, "TABLE", rn.asText(), prefix, q.target.text });
		} else if ((element instanceof ValuesStatement)) {
			target.add((Object) new Object[] { cmd, "TABLE", ((ValuesStatement) element).asText(), prefix, suffix });
		} else if ((element instanceof TableSource)) {
			((TableSource) element).appendTargets(target, writer, cmd, prefix);
		} else if ((element instanceof PivotStatement)) {
			target.add((Object) new Object[] { cmd, "TABLE", ((PivotStatement) element).asText(), prefix, suffix });
		} else if ((element instanceof SequenceResultSet)) {
			target.add((Object) new Object[] { cmd, "TABLE", ((SequenceResultSet) element).asText(), prefix, suffix });
		} else {
			// Any other element is listed as the object itself.
			target.add((Object) new Object[] { cmd, "TABLE", element, prefix, suffix });
		}
	}

	protected void appendTo(ObjectArrayList target) {
		if (this.selectList != null) {
			for (int i = 0; i < this.selectList.size(); i++) {
				// Select list entries take this statement's text as the prefix and have no suffix.
				appendTarget(target, this, "SELECT", this.selectList.get(i), this.text, null);
			}
		}
		if (this.columns != null) {
			for (int i = 0; i < this.columns.size(); i++) {
				Object e = this.columns.get(i);
				// A string array entry is listed as *.
				if ((e instanceof String[]))
					e = "*";
				target.add((Object) new Object[] { "SELECT", "COLUMN", e, this.text });
			}
		}
		if (this.outFile != null) {
			target.add((Object) new Object[] { "SELECT", "OUTFILE", this.outFile, this.text });
		}
		if (this.options != null) {
			this.options.appendTargets(target, this.text);
		}
		// The parent's entries come after this statement's own.
		super.appendTo(target);
	}
}
