/*
 * Abstract base for pages where one of several labels is picked as the current choice. selectIndex
 * moves the highlight, a bold font and a rounded magenta border, from the previous label to the
 * new one. It then calls the subclass hook onSelectionChanged. selectedIndex stays -1 until the
 * first pick, and labels must be set before selectIndex is called with an index inside it.
 */
package com.valsalia.data.export.ui;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import com.valsalia.data.export.mapping.ExportTask;
import com.valsalia.data.export.mapping.ProductInfo;

abstract class SelectionPanel extends BaseConfigPanel implements Page {
	static Font regularFont, boldFont;
	static Border selectedBorder, emptyBorder;

	static {
		// Shared styles: plain and bold 12-point fonts, a 2-pixel rounded border in (204,0,204)
		// for the selected label, and an empty border.
		SelectionPanel.regularFont = new Font("宋体", 0, 12);
		SelectionPanel.boldFont = new Font("宋体", 1, 12);
		SelectionPanel.selectedBorder = new LineBorder(new Color(204, 0, 204), 2, true);
		SelectionPanel.emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
	}

	JLabel[] labels;
	int selectedIndex;
	List items;
	final ProductInfo settings;

	{
		this.labels = null;
		this.selectedIndex = -1;
		this.items = null;
	}

	SelectionPanel(final ExportTask exportTask, final ProductInfo productInfo) {
		super(exportTask);
		this.settings = productInfo;
	}

	/**
	 * Cancels the shared ExportTask; the method is final so subclasses cannot change it.
	 */
	public final void reset() {
		task.cancel();
	}

	protected final void selectIndex(final int selectedIndex) {
		if (this.selectedIndex >= 0) {
			this.labels[this.selectedIndex].setFont(SelectionPanel.regularFont);
			this.labels[this.selectedIndex].setBorder(null);
		}
		this.selectedIndex = selectedIndex;
		this.labels[this.selectedIndex].setFont(SelectionPanel.boldFont);
		this.labels[this.selectedIndex].setBorder(SelectionPanel.selectedBorder);
		this.onSelectionChanged();
	}

	protected final int firstIndex() {
		return 0;
	}

	protected final int lastIndex() {
		// Gives 0 both when labels is null and when there is a single label.
		return (this.labels == null) ? 0 : (this.labels.length - 1);
	}

	abstract void onSelectionChanged();
}
