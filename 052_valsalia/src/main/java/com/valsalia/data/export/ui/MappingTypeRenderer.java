/*
 * Draws each ExportSource in a JList as a panel with an icon label on the west and the item's text
 * in the centre. One renderer instance is reused for every cell, so each call overwrites the item,
 * text, colours and icon before returning itself. updateIcon chooses the icon from whether the
 * source or target is empty and then from the compatibility level. The renderer loads the same
 * icon set as AbstractMappingPanel, but only five of those icons are used here.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.CompatibilityLevel;
import com.valsalia.data.export.exporter.ExportSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * List cell renderer that shows an item's text with an icon for its compatibility state.
 */
class MappingTypeRenderer extends JPanel implements ListCellRenderer {
	/**
	 * Value of the cell now being drawn. updateIcon reads it, so it must be set before that call.
	 */
	private ExportSource item = null;
	private JLabel iconLabel;
	private JLabel textLabel;

	final ImageIcon noTargetIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tonotexiststarget.gif"));
	final ImageIcon targetExistsIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/totargetexists.gif"));
	final ImageIcon oneToOneIcon =
		new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntoonecolumn.gif"));
	final ImageIcon multiToOneIcon =
		new ImageIcon(getClass().getResource("/com/valsalia/data/export/multicolumntoonecolumn.gif"));
	final ImageIcon oneToMultiIcon =
		new ImageIcon(getClass().getResource("/com/valsalia/data/export/onecolumntomulticolumn.gif"));

	final ImageIcon oneToOneAltIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/aonetoone.gif"));
	final ImageIcon cOneToMultiIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/conetomulti.gif"));
	final ImageIcon cMultiToOneIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitoone.gif"));
	final ImageIcon cMultiToMultiIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitomulti.gif"));

	final ImageIcon fcIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/fc.gif"));
	final ImageIcon tcIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tc.gif"));
	final ImageIcon tncIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tnc.gif"));

MappingTypeRenderer() {
	super();
	initLayout();
}

	private void initLayout() {
		textLabel = new JLabel();
		iconLabel = new JLabel();
		setLayout(new BorderLayout());
		setAlignmentX(0.0F);
		setAlignmentY(0.0F);
		// The whole cell prefers a 46x24 size. The icon label asks for 20 pixels of width, and
		// BorderLayout stretches it to the cell's height.
		setPreferredSize(new Dimension(46, 24));
		textLabel.setText("AA");
		add(textLabel, BorderLayout.CENTER);
		iconLabel.setPreferredSize(new java.awt.Dimension(20, 0));
		add(iconLabel, BorderLayout.WEST);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
												  boolean cellHasFocus)
	{
		// Every list value must be an ExportSource, or the cast throws ClassCastException. A null
		// value fails at toString.
		item = (ExportSource)value;
		textLabel.setText(item.toString());
		// The text label gets its foreground set separately because it keeps its own colour and
		// does not take the panel's.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			textLabel.setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			textLabel.setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());

		// Called after item is set, since the icon depends on it. Returning this means the same
		// panel paints every cell.
		updateIcon();
		return this;
	}

	/**
	 * Chooses the icon from the current item's state and compatibility level.
	 */
	private void updateIcon() {
		// Check order decides ties. An empty source wins even when the target is also empty: a
		// source-empty, FULL_COMPATIBLE item gets multiToOneIcon. After the empty checks,
		// FULL_COMPATIBLE maps to fcIcon and COLUMNSIZE_INCOMPATIBLE to tcIcon. Any other level,
		// null included, falls to tncIcon.
		CompatibilityLevel level = item.getFormat();
		if (item.isSourceEmpty())
		{
			iconLabel.setIcon(multiToOneIcon);
		} else if (item.isTargetEmpty())
		{
			iconLabel.setIcon(noTargetIcon);
		}
		else if (level == CompatibilityLevel.FULL_COMPATIBLE) {
			iconLabel.setIcon(fcIcon);

		} else if (level == CompatibilityLevel.COLUMNSIZE_INCOMPATIBLE) {
			iconLabel.setIcon(tcIcon);

		} else {
			iconLabel.setIcon(tncIcon);
		}
	}
}
