package com.valsalia.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.table.DefaultTableModel;
import org.junit.jupiter.api.Test;

class TransposedTableModelTest {
	/** Source rows are shown as columns and source columns as rows. */
	@Test
	void showsTheSourceTransposed() {
		DefaultTableModel source = new DefaultTableModel(new Object[][] {{"a", "b", "c"}, {"d", "e", "f"}}, new Object[] {"x", "y", "z"});
		TransposedTableModel model = new TransposedTableModel(source);
		assertEquals("3 rows, 2 columns, e", model.getRowCount() + " rows, " + model.getColumnCount() + " columns, " + model.getValueAt(1, 1));
	}
}
