package com.valsalia.expression;

/**
 * A built-in function written with keywords, as SqlParseActions builds it (missing from the first
 * commit, written from it): its code (-2, 103 and 246 as the parser gives them, 0 for one given by
 * name), its name, its arguments, and the keyword, type, trim mode or pattern it is written with.
 */
public class SqlFunction {
	public int code;
	public String name;
	public Object[] args;
	public String keyword;

	public SqlFunction(int code, Object[] args) {
		this.code = code;
		this.args = args;
	}

	/** A function called by its name, as Converter.invoke makes one that is no aggregate. */
	public SqlFunction(String name, Object[] args, String keyword) {
		this(0, args);
		this.name = name;
		this.keyword = keyword;
	}

	/** A function of two arguments with a keyword between them, e.g. name(a FROM b). */
	public static SqlFunction createWithKeyword(String name, Object first, Object second, String keyword) {
		return new SqlFunction(name, new Object[] { first, second }, keyword);
	}

	public static SqlFunction createTernary(String name, Object first, Object second, Object third) {
		return new SqlFunction(name, new Object[] { first, second, third }, null);
	}

	public static SqlFunction createBinary(String name, Object first, Object second) {
		return new SqlFunction(name, new Object[] { first, second }, null);
	}

	/** CAST(value AS type[(precision[, scale])]): the type's name is the keyword. */
	public static SqlFunction createCast(Object value, String type, int precision, int scale) {
		return new SqlFunction("CAST", new Object[] { value, Integer.valueOf(precision), Integer.valueOf(scale) }, type);
	}

	/** TRIM([mode] [characters] FROM value): the mode (BOTH, LEADING, TRAILING) is the keyword. */
	public static SqlFunction createTrim(Object value, String characters, String mode) {
		return new SqlFunction("TRIM", new Object[] { value, characters }, mode);
	}

	/** A select-list term under its alias. */
	public static Object withAlias(Object term, String alias) {
		return new AliasedExpression(term, alias);
	}

	/** A pattern with the escape character it is written with, or null. */
	public static Object ofPattern(String pattern, Object escape) {
		return new SqlFunction("ESCAPE", new Object[] { pattern, escape }, null);
	}
}
