/*
 * Page holding two optional export limits, a maximum file size and a maximum record count, each
 * shown as a checkbox beside a text field. Both fields start read-only and no listeners are
 * attached, so the checkboxes do not change the fields here. validateInput always passes and
 * getResult returns null, so the page supplies no values.
 */
package com.valsalia.data.export.ui;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import com.valsalia.data.export.mapping.ExportTask;

public class ExportLimitPanel extends BaseConfigPanel {
	private JCheckBox maxFileSizeCheck;
	private JCheckBox maxRecordCountCheck;
	private JTextField maxFileSizeField;
	private JTextField maxRecordCountField;

	public ExportLimitPanel(ExportTask task) {
		super(task);
		this.initComponents();
	}

	/**
	 * Horizontally, a 19-pixel indent is followed by a checkbox column (the file-size box prefers
	 * 131), a related gap (0), a field column preferring 78, and a trailing gap of at least 70.
	 * Vertically, 39 pixels sit above the first row. Each checkbox is baseline-aligned (3) with
	 * its field, with 20 pixels between the rows and at least 179 below.
	 */
	private void initComponents() {
		this.maxFileSizeCheck = new JCheckBox();
		this.maxRecordCountCheck = new JCheckBox();
		this.maxFileSizeField = new JTextField();
		this.maxRecordCountField = new JTextField();
		this.maxFileSizeCheck.setText("Maxium Export File Size");
		this.maxFileSizeCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.maxFileSizeCheck.setMargin(new Insets(0, 0, 0, 0));
		this.maxRecordCountCheck.setText("Maxium Export Record Count");
		this.maxRecordCountCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.maxRecordCountCheck.setMargin(new Insets(0, 0, 0, 0));
		this.maxFileSizeField.setEditable(false);
		this.maxRecordCountField.setEditable(false);
		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(19, 19, 19)
				.add(layout.createParallelGroup(1, false).add(this.maxRecordCountCheck, -1, -1, 32767)
						.add(this.maxFileSizeCheck, -2, 131, 32767))
				.addPreferredGap(0)
				.add(layout.createParallelGroup(1, false).add(this.maxFileSizeField).add(this.maxRecordCountField, -1,
						78, 32767))
				.addContainerGap(70, 32767)));
		layout.setVerticalGroup(layout.createParallelGroup(1)
				.add(layout
						.createSequentialGroup().add(39, 39, 39).add(layout.createParallelGroup(3)
								.add(this.maxFileSizeCheck).add(this.maxFileSizeField, -2, -1, -2))
						.add(20, 20, 20).add(layout.createParallelGroup(3).add(this.maxRecordCountCheck)
								.add(this.maxRecordCountField, -2, -1, -2))
						.addContainerGap(179, 32767)));
	}

	public String validateInput() {
		return null;
	}

	public Object getResult() {
		return null;
	}

}
