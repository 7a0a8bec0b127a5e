/*
 * Base panel that routes errors to the user: a UserVisibleException shows its message in a plain
 * error dialog, any other Exception goes to the shared ErrorReporter, and arguments that are not
 * Exceptions are ignored.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exception.UserVisibleException;
import com.valsalia.data.export.ui.dialog.ErrorReporter;

import javax.swing.JOptionPane;

abstract class ErrorAwarePanel extends javax.swing.JPanel {
	public void showError(Object error) {
		if (error instanceof Exception) {
			Exception e = (Exception) error;
			if (e instanceof UserVisibleException) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				ErrorReporter.getInstance().report(this, (Exception) error);
			}
		}
	}

}
