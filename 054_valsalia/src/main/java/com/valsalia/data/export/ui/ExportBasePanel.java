package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping2.ExportJob;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel of the export window, working on the export job the window builds.
 */
abstract class ExportBasePanel extends JPanel {
	protected ExportJob job;

	ExportBasePanel(ExportJob job) {
		this.job = job;
	}

	protected void showError(Exception e) {
		JOptionPane.showMessageDialog(this, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
	}
}
