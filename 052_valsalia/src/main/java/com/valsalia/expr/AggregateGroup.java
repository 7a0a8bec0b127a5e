/*
 * Lays a set of aggregates out as one fixed-width byte row and moves group results between that
 * row and the aggregates. AVG, STD and STDDEV are not stored directly: the constructor rewrites
 * each one into shared SUM and COUNT aggregates, plus a SUM of squares for the deviations, and a
 * Condition that combines them. writeRow encodes one input row as a partial result, readRow adds a
 * stored partial row into the aggregates, and readRowConverted writes the evaluated results.
 * loadRow pins every aggregate, plain and rewritten, to the values of a stored row.
 */
package com.valsalia.expr;

import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.ColumnMeta2;

import java.sql.SQLException;
import java.sql.Types;

public class AggregateGroup {

	/**
	 * The aggregates that are actually stored, in row order, including the helper SUM and COUNT
	 * entries.
	 */
	public AggregateExpr[] aggregates;

	private AggregateExpr[] groupedAggregates;

	/**
	 * aggregateExprs[i] computes groupedAggregates[i] from the stored aggregates.
	 */
	private Condition[] aggregateExprs;

	/**
	 * Holds each stored aggregate's sqlType, which is passed as the type code to writeValue and
	 * readValue.
	 */
	private int[] sizes = null;

	public int[] offsets = null;

	private int[] widths = null;

	public int totalWidth;
	
	public AggregateGroup(ObjectList exprs, int charSet) throws SQLException {
		ObjectList exprs2 = new ObjectList(5);
		ObjectList exprs3 = new ObjectList(5);
		for (int i = 0; i < exprs.size(); i++) {
			AggregateExpr expr = (AggregateExpr) exprs.get(i);
			switch (expr.getType()) {
			case AggregateExpr.TYPE_AVG:
			case AggregateExpr.TYPE_STD:
			case AggregateExpr.TYPE_STDDEV:
				exprs3.add(expr);
				break;
			default:
				exprs2.add(expr);
			}
		}
		if (exprs3.size() > 0) {
			groupedAggregates = new AggregateExpr[exprs3.size()];
			aggregateExprs = new Condition[groupedAggregates.length];
			for (int i = 0; i < exprs3.size(); i++) {
				groupedAggregates[i] = (AggregateExpr) exprs3
						.get(i);
				Object obj = groupedAggregates[i].getValue();
				// getOrAdd shares SUM(x) and COUNT(x) among all aggregates; COUNT(x) serves as the
				// count of non-null values. AVG(x) and STD(x) together add SUM(x), COUNT(x) and
				// SUM(x*x) once each.
				AggregateExpr expr2 = getOrAdd(exprs2,
						AggregateExpr.TYPE_SUM, obj);
				AggregateExpr expr3 = getOrAdd(exprs2,
						AggregateExpr.TYPE_COUNT, obj);
				switch (groupedAggregates[i].getType()) {
				case AggregateExpr.TYPE_AVG:
					aggregateExprs[i] = new Condition(
							19/* '/' */, expr2, expr3);
					break;
				case AggregateExpr.TYPE_STD:
				case AggregateExpr.TYPE_STDDEV:
					// sqrt(COUNT(x) * SUM(x*x) - SUM(x) * SUM(x)) / COUNT(x), the population
					// standard deviation that AggregateExpr.evaluate gives.
					AggregateExpr expr4 = getOrAdd(exprs2,
							AggregateExpr.TYPE_SUM, new Condition(
									15/* '*' */, obj, obj));
					Condition expr5 = new Condition(
							18/* '-' */, new Condition(15/* '*' */, expr3, expr4),
							new Condition(15/* '*' */, expr2, expr2));
					FunctionCall call = new FunctionCall(
							23 /* SQRT */,
							new Object[] { expr5 });
					aggregateExprs[i] = new Condition(
							19/* '/' */, call, expr3);
					break;
				}
			}
		}
		aggregates = new AggregateExpr[exprs2.size()];
		exprs2.toArray(aggregates);
		sizes = new int[aggregates.length];
		offsets = new int[aggregates.length];
		widths = new int[aggregates.length];
		// Columns are packed end to end; widths 8 and 4 give offsets 0 and 8 and a totalWidth of
		// 12.
		for (int i = 0; i < aggregates.length; i++) {
			sizes[i] = aggregates[i].sqlType();
			offsets[i] = totalWidth;
			widths[i] = aggregates[i].estimateSize(charSet);
			totalWidth += widths[i];
		}
	}

	/**
	 * Returns the entry that indexOf finds in list for a new aggregate of this type and argument,
	 * or appends the new one, so each helper is stored once.
	 */
	private static final AggregateExpr getOrAdd(ObjectList list, int type,
			Object obj) {
		AggregateExpr expr = new AggregateExpr(type, obj);
		int index = list.indexOf(expr);
		if (index >= 0) {
			expr = (AggregateExpr) list.get(index);
		} else {
			list.add(expr);
		}
		return expr;
	}

	public void writeRow(byte[] bytes, int offset, int charSet, String charSetName)
			throws SQLException {
		for (int i = 0; i < aggregates.length; i++) {
			Object value;
			// Each row counts as 1 or 0 for COUNT so that readRow can later add the stored counts;
			// other aggregates store the row's own converted argument.
			if (aggregates[i].getType() == AggregateExpr.TYPE_COUNT) {
				if (aggregates[i].getValue() == null ||
						ValueOps.convertValue(aggregates[i].getValue(),
								charSet, charSetName) != null) {
					value = Charsets.valueOf(1);
				} else {
					value = Charsets.valueOf(0);
				}
			} else {
				value = ValueOps.convertValue(
						aggregates[i].getValue(), charSet, charSetName);
			}
			Charsets.writeValue(sizes[i], value,
					bytes, offset + offsets[i], widths[i], charSetName);
		}
	}

	/**
	 * Only stored aggregates are reset; grouped ones keep their override until loadRow sets a new
	 * one.
	 */
	public void resetAll() {
		for (int i = 0; i < aggregates.length; i++) {
			aggregates[i].reset();
		}
	}

	protected void readRow(byte[] bytes, int offset, int charSet, String charSetName)
			throws SQLException {
		for (int i = 0; i < aggregates.length; i++) {
			aggregates[i].accumulateValue(Charsets.readValue(sizes[i], bytes,
							offset + offsets[i], widths[i], charSetName),
					charSet, charSetName);
		}
	}

	protected void readRowConverted(byte[] bytes, int offset, int charSet, String charSetName)
			throws SQLException {
		for (int i = 0; i < aggregates.length; i++) {
			Object obj = aggregates[i].evaluate(charSet, charSetName);
			// A SUM that came out as a Double over a DECIMAL or NUMERIC column is scaled back to
			// that column's scale before it is written.
			if (aggregates[i].getType() == AggregateExpr.TYPE_SUM &&
					obj instanceof Double &&
					aggregates[i].getValue() instanceof ColumnName &&
					((ColumnName) aggregates[i].getValue()).getExpr() instanceof ColumnMeta2) {
				ColumnMeta2 column = (ColumnMeta2) ((ColumnName) aggregates[i].getValue()).getExpr();
				if (column.getSqlType() == Types.DECIMAL ||
						column.getSqlType() == Types.NUMERIC) {
					obj = Charsets.toScaledBigDecimal(
							obj, column.getScale(), charSetName);
				}
			}
			Charsets.writeValue(
					sizes[i], obj, bytes, offset + offsets[i], widths[i], charSetName);
		}
	}

	protected void loadRow(byte[] bytes, int offset, int charSet, String charSetName)
			throws SQLException {
		// Plain aggregates must be pinned first, because the Conditions evaluated next read the
		// same SUM and COUNT objects and so see these stored values.
		for (int i = 0; i < aggregates.length; i++) {
			aggregates[i].setOverride(Charsets.readValue(sizes[i], bytes,
							offset + offsets[i], widths[i], charSetName));
		}
		if (groupedAggregates != null) {
			for (int i = 0; i < groupedAggregates.length; i++) {
				groupedAggregates[i].setOverride(aggregateExprs[i]
						.evaluate(charSet, charSetName));
			}
		}
	}

}
