/*
 * Page with no inputs for an export task: validateInput always passes and getResult returns null.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping.ExportTask;

class BlankPanel extends BaseConfigPanel {
	BlankPanel(final ExportTask exportTask) {
		super(exportTask);

	}

	public String validateInput() {
		return null;
	}

	public Object getResult() throws Exception {
		return null;
	}
}
