package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valsalia.common.StepResult;
import com.valsalia.sql.types.OracleTypeSet;

class ExportStepsTest {

	@TempDir
	Path folder;

	@Test
	void contextMapsSourceTablesAndTheColumnStepChecksThem() throws Exception {
		Files.createDirectories(folder.resolve("in"));
		Files.createDirectories(folder.resolve("out"));
		Files.write(folder.resolve("in/people.csv"), Arrays.asList("id,name", "1,Ann"));
		Files.write(folder.resolve("in/orders.csv"), Arrays.asList("order_no,amount", "17,250.5"));
		Class.forName("com.valsalia.sql.text.TextDriver");
		try (Connection source = DriverManager.getConnection("jdbc:csv:" + folder.resolve("in"));
				Connection target = DriverManager.getConnection("jdbc:csv:" + folder.resolve("out"))) {
			StatusColors context = new StatusColors(source, target);
			Iterator sources = context.getSourceColumns();
			SourceColumn orders = (SourceColumn) sources.next();
			assertEquals("orders", orders.toString());
			assertEquals("people", sources.next().toString());
			assertFalse(sources.hasNext());
			TableInfo table = orders.getTable();
			ColumnMapping amount = (ColumnMapping) table.getMappings().get(1);
			assertEquals("amount", amount.getTargetColumn().getName());
			assertEquals(0, table.getMode());

			ColumnTypeEditor step = new ColumnTypeEditor();
			step.bindData(context);
			assertEquals(StepResult.PROCEED, step.validateStep());

			amount.getTargetColumn().setDataType(OracleTypeSet.bfileType);
			assertEquals(1, amount.getCompatibility());
			assertTrue(amount.isModified());
			assertTrue(table.isDirty());
			assertFalse(amount.isModified());
			assertEquals(1, orders.getStatus());
			assertSame(orders, table.asListItem());

			// The export stops where the text driver needs its SQL parser, table by table when asked to go on.
			StringBuilder log = new StringBuilder();
			assertThrows(SQLException.class, () -> context.export(log::append));
			context.setContinueOptions(true, true);
			context.export(log::append);
			assertEquals(3, log.toString().split("failed").length - 1);
		}
	}

	@Test
	void settingANotNullColumnKeepsItNotNull() throws Exception {
		try (Connection source = DriverManager.getConnection("jdbc:h2:mem:steps057");
				Connection target = DriverManager.getConnection("jdbc:h2:mem:stepsout057")) {
			source.createStatement().execute("CREATE TABLE ITEMS (ID INTEGER NOT NULL)");
			StatusColors context = new StatusColors(source, target);
			ColumnTypeEditor step = new ColumnTypeEditor();
			step.bindData(context);
			// The source list comes first, and selecting its table fills the mapping list.
			for (Component component : step.getComponents()) {
				if (component instanceof JScrollPane)
					((JList) ((JScrollPane) component).getViewport().getView()).setSelectedIndex(0);
				else if (component instanceof JButton)
					((JButton) component).doClick();
			}
			ColumnMapping id = (ColumnMapping) ((SourceColumn) context.getSourceColumns().next()).getTable().getMappings().get(0);
			assertFalse(id.getTargetColumn().isNullable());
		}
	}
}
