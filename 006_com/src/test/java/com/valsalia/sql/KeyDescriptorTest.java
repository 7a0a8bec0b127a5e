package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valsalia.data.DbValue;
import com.valsalia.data.RowUtil;
import org.junit.jupiter.api.Test;

/**
 * An index key built from several fields: its text joins the field names with "+", its value
 * joins their text or adds their numbers.
 */
class KeyDescriptorTest {

	@Test
	void keyPartsJoinByPlus() throws Exception {
		DbValue last = new DbValue("LAST");
		DbValue first = new DbValue("FIRST");
		KeyDescriptor key = new KeyDescriptor();
		key.partsBlock = new DbValue[] { last, first };
		key.buildParts();
		assertEquals("LAST+FIRST", key.description);

		last.setValue("Smith");
		first.setValue("Ann");
		assertEquals("SmithAnn", RowUtil.convert(key.partsBlock, 12, null));
		last.setValue(Integer.valueOf(2));
		first.setValue(Integer.valueOf(3));
		assertEquals(5, ((Number) RowUtil.convert(key.partsBlock, 4, null)).intValue());
		first.setValue(null);
		assertNull(RowUtil.convert(key.partsBlock, 4, null));
		key.buildParts(); // already built: left as it is
		assertEquals("LAST+FIRST", key.description);
	}
}
