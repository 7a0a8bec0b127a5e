package com.valsalia.xml.xpath;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlafen.global.ThreadPool;
import com.valsalia.sql.XmlReaderPool;
import com.valsalia.xml.ExprNode;
import com.valsalia.xml.XmlNode;
import com.valsalia.xml.parse.XmlStreamParser;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/** Paths of steps read from and written into documents. */
class XPathUtilsTest {
	final EvalContext ctx = new EvalContext("", 100, true);

	/** A walk over a parsed JSON document gives the value at a path, and a listed value's items one by one. */
	@Test
	void walksStepsOfParsedDocument() throws SQLException {
		XmlReaderPool pool = new XmlReaderPool(new ThreadPool(1, 2), null);
		XmlNode root = ((XmlStreamParser) pool.borrowParser(false)).resolveEntity("{\"a\": {\"b\": 1, \"c\": [2, 3]}}").getDelegate();
		XmlNode b = XPathUtils.evaluatePath(root, new ExprNode[] { OpExpr.create(32, new LocationStep("a")),
				OpExpr.create(32, new LocationStep("b")) }, ctx, pool, false);
		assertEquals(1L, b.get2(0));
		assertEquals(1, b.size());
		XmlNode c = XPathUtils.evaluatePath(root, new ExprNode[] { OpExpr.create(32, new LocationStep("a")),
				OpExpr.create(32, new LocationStep("c")) }, ctx, pool, false);
		assertEquals(2, c.size());
		assertEquals(3L, c.get2(1));
	}

	/** Writing a path makes the elements on it, and an attribute step sets the attribute's text. */
	@Test
	void setPathMakesElementsAndAttribute() throws SQLException {
		XmlNode row = new XmlNode("row");
		LocationStep path = new LocationStep("a");
		path.add("b");
		XPathUtils.setPath(row, path, "v", ctx, 0);
		LocationStep id = new LocationStep("a");
		id.add("@id");
		XPathUtils.setPath(row, id, 7, ctx, 0);
		XmlNode a = (XmlNode) row.getContent();
		assertEquals("a", a.getName());
		assertEquals("7", a.getStringAttribute("id", 0, ctx));
		assertEquals("v", ((XmlNode) a.getContent()).getContent());
	}

	/** An operand joined by the same operator goes into the n-ary expression, after it or before it. */
	@Test
	void sameOperatorJoinsNaryExpression() {
		NaryExpr ab = new NaryExpr(12, new Object[] { new LocationStep("a"), new LocationStep("b") });
		assertSame(ab, BinaryExpr.create(12, ab, new LocationStep("c")));
		assertSame(ab, BinaryExpr.create(12, new LocationStep("z"), ab));
		assertEquals("z OR a OR b OR c", ab.toString());
	}
}
