package com.dorlafen.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.sql.BaseNode;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.FileTable;
import com.valsalia.sql.IndexTag;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexFileTest {

	/** A compound index file written with two tags lists them again, by name and key expression, when it is opened. */
	@Test
	void compoundFileListsItsTags(@TempDir Path dir) throws Exception {
		ConnectionSettings settings = new ConnectionSettings(0, null, null, null);
		AbstractLobStream file = new LocalFileStorage("t.cdx", new File(dir.toFile(), "t.cdx"), 3, 1000);
		ColumnDef[] tags = { tag("NAME", "UPPER(NAME)", 20), tag("CITY", "CITY", 30) };
		IndexTag.createTable(0, file, false, tags, settings, null);

		BaseNode[] read = IndexTag.loadChildren(new AbstractLobStream[] { file }, 0, (short) 48, settings, null);
		assertEquals(2, read.length);
		assertEquals("NAME", read[0].getExpressionText(null));
		assertEquals("CITY", read[1].getExpressionText(null));
		assertEquals("UPPER(NAME)", read[0].expression);
		assertEquals(30, read[1].length);
	}

	/** A tag whose two stored key expression lengths differ opens with the expression its terminator ends. */
	@Test
	void tagWithDisagreeingExpressionLengthsOpens(@TempDir Path dir) throws Exception {
		ConnectionSettings settings = new ConnectionSettings(0, null, null, null);
		AbstractLobStream file = new LocalFileStorage("t.cdx", new File(dir.toFile(), "t.cdx"), 3, 1000);
		IndexTag.createTable(0, file, false, new ColumnDef[] { tag("CITY", "CITY", 30) }, settings, null);
		// the tag's header follows the 1024-byte file header and its 512-byte name page; its length at 0x1f8 becomes 3
		file.writeByteAt(1536 + 0x1f9, 3);

		BaseNode[] read = IndexTag.loadChildren(new AbstractLobStream[] { file }, 0, (short) 48, settings, null);
		assertEquals("CITY", read[0].expression);
	}

	/** A file of one index opens as a FileTable that reads back its key expression and length. */
	@Test
	void singleIndexFileReadsItsHeader(@TempDir Path dir) throws Exception {
		ConnectionSettings settings = new ConnectionSettings(0, null, null, null);
		AbstractLobStream file = new LocalFileStorage("t.idx", new File(dir.toFile(), "t.idx"), 3, 1000);
		FileTable.createHeader(true, file, false, tag(null, "CITY", 30), null);

		BaseNode[] read = IndexTag.loadChildren(new AbstractLobStream[] { file }, 0, (short) 48, settings, null);
		assertEquals(1, read.length);
		assertEquals("CITY", read[0].expression);
		assertEquals(30, read[0].length);
		assertEquals(512, read[0].getPageSize());
	}

	private static ColumnDef tag(String name, String expression, int length) throws Exception {
		ColumnDef def = new ColumnDef();
		def.setIndexName(name);
		def.expression = expression;
		def.length = length;
		def.descending = new boolean[] { false };
		return def;
	}
}
