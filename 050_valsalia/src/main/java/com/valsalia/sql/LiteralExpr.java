/*
 * Command node of type 6 holding literal text and a Boolean flag.
 */
package com.valsalia.sql;

/**
 * 常数表达式，保存常数文本和布尔标志
 */
class LiteralExpr extends Command {
	/** 常数文本 */
	protected String text2;
	/** 布尔标志 */
	protected Boolean flag;
	protected LiteralExpr(String text,Boolean fg) {
		type=6;
		text2=text;
		flag=fg;
	}
}
