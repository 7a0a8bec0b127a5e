/*
 * Renders a TableMapping as one list row, with four status icons on the left, the mapping's text
 * in the middle and a Modify button on the right. One panel instance is reused for every cell:
 * getListCellRendererComponent stores the mapping, copies the list's colours and font, and sets
 * each icon and tooltip from the mapping's SessionStatus. Because a list only paints its renderer,
 * clicks on the list do not reach the button or the icon-panel listener, so isOverModifyButton
 * offers a way to hit-test a point against the button's horizontal span.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.mapping.Compatibility;
import com.valsalia.data.export.mapping.SessionStatus;
import com.valsalia.data.export.mapping.TableMapping;
import com.valsalia.data.export.model2.TypeRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class TableMappingCellRenderer extends javax.swing.JPanel implements ListCellRenderer {
	final ImageIcon targetMissingIcon = new ImageIcon(
			getClass().getResource("/com/valsalia/data/export/tonotexiststarget.gif"));
	final ImageIcon targetExistsIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/totargetexists.gif"));
	final ImageIcon oneColumnIcon = new ImageIcon(
			getClass().getResource("/com/valsalia/data/export/onecolumntoonecolumn.gif"));
	final ImageIcon multiColumnIcon = new ImageIcon(
			getClass().getResource("/com/valsalia/data/export/multicolumntoonecolumn.gif"));
	final ImageIcon oneToMultiColumnIcon = new ImageIcon(
			getClass().getResource("/com/valsalia/data/export/onecolumntomulticolumn.gif"));
	final ImageIcon singleToSingleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/aonetoone.gif"));
	final ImageIcon singleToMultiIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/conetomulti.gif"));
	final ImageIcon multiToSingleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitoone.gif"));
	final ImageIcon multiToMultiIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/cmultitomulti.gif"));
	final ImageIcon fullyCompatibleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/fc.gif"));
	final ImageIcon partlyCompatibleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tc.gif"));
	final ImageIcon incompatibleIcon = new ImageIcon(getClass().getResource("/com/valsalia/data/export/tnc.gif"));
	/**
	 * Set by paintImmediately; once true, isOverModifyButton uses buttonBounds as recorded then
	 * instead of the button's current bounds.
	 */
	boolean painted = false;
	Rectangle buttonBounds = null;
	private TableMapping currentMapping = null;
	private TypeRegistry context;

	TableMappingCellRenderer(TypeRegistry context) {
		this.context = context;
		initComponents();
	}

	private void initComponents() {
		iconPanel = new JPanel();
		existsLabel = new JLabel();
		typeLabel = new JLabel();
		columnsLabel = new JLabel();
		compatibilityLabel = new JLabel();
		nameLabel = new JLabel();
		modifyButton = new JButton();
		setLayout(new BorderLayout());
		setAlignmentX(0.0F);
		setAlignmentY(0.0F);
		// A JList without a fixed cell height takes each row's height from this preferred size, so
		// rows are 24 pixels high.
		setPreferredSize(new Dimension(46, 24));
		// One row of four equal-width cells in the order added below: existence, mapping kind,
		// columns and compatibility.
		iconPanel.setLayout(new GridLayout(1, 4));
		iconPanel.setPreferredSize(new Dimension(70, 100));
		iconPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onIconClick(e);
			}

		});
		existsLabel.setOpaque(true);
		iconPanel.add(existsLabel);
		typeLabel.setOpaque(true);
		iconPanel.add(typeLabel);
		columnsLabel.setOpaque(true);
		iconPanel.add(columnsLabel);
		compatibilityLabel.setOpaque(true);
		iconPanel.add(compatibilityLabel);
		add(iconPanel, BorderLayout.WEST);
		nameLabel.setText("AA");
		add(nameLabel, BorderLayout.CENTER);
		modifyButton.setText("Modify");
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onModify(evt);
			}
		});
		add(modifyButton, BorderLayout.EAST);
	}

	private void onIconClick(MouseEvent e) {
		System.out.println();
	}

	private void onModify(ActionEvent evt) {
	}

	/**
	 * Records the button bounds after painting, when the layout has placed it.
	 */
	public void paintImmediately(int x, int y, int width, int height) {
		super.paintImmediately(x, y, width, height);
		painted = true;
		buttonBounds = modifyButton.getBounds();
	}

	/**
	 * Checks only the x coordinate against the button's left and right edges, both inclusive, in
	 * this panel's coordinates; with bounds spanning x 200 to 260, x=260 counts as over the button
	 * and x=261 does not.
	 */
	boolean isOverModifyButton(Point point) {
		double px = point.getX();
		double py = -1;
		double leftX = -1;
		double rightX = -1;
		// once painted, use the button bounds recorded at paint time
		if (painted) {
			leftX = buttonBounds.getMinX();
			rightX = buttonBounds.getMaxX();
		} else {
			leftX = modifyButton.getBounds().getMinX();
			rightX = modifyButton.getBounds().getMaxX();
		}
		return (leftX <= px) && (rightX >= px);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The value must be a TableMapping. currentMapping is overwritten on every call, so it
		// holds the most recently rendered row, which need not be the selected one.
		TableMapping mapping = (TableMapping) value;
		this.currentMapping = mapping;
		SessionStatus status = mapping.getColumnState();
		nameLabel.setText(mapping.toString());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			nameLabel.setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			nameLabel.setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		updateIcons(status);
		return this;
	}

	/**
	 * Maps the status flags to icons and tooltips. isActive picks the existence icon. For the kind
	 * icon, isValid and isEmpty both true give multi-to-multi, only isEmpty gives multi-to-one,
	 * only isValid gives one-to-multi, and neither gives one-to-one.
	 */
	private void updateIcons(SessionStatus status) {
		boolean exists = status.isActive();
		boolean oneToMulti = status.isValid();
		boolean multiToOne = status.isEmpty();
		if (exists) {
			existsLabel.setIcon(targetExistsIcon);
			existsLabel.setToolTipText(" table has exists in target database");
		} else {
			existsLabel.setIcon(targetMissingIcon);
			existsLabel.setToolTipText(" table will be created in target database");
		}
		if (oneToMulti && multiToOne) {
			typeLabel.setIcon(multiToMultiIcon);
			typeLabel.setToolTipText("table will exported to multi tables, and multi tables will exported to the table");
		} else if (multiToOne) {
			typeLabel.setIcon(multiToSingleIcon);
			typeLabel.setToolTipText(" multi tables will exported to the table");
		} else if (oneToMulti) {
			typeLabel.setIcon(singleToMultiIcon);
			typeLabel.setToolTipText("table will exported to multi tables");
		} else {
			typeLabel.setIcon(singleToSingleIcon);
			typeLabel.setToolTipText("table will exported to one table");
		}
		// isDirty is tested before isNew, so when both are true the multi-column icon wins.
		if (status.isDirty()) {
			columnsLabel.setIcon(multiColumnIcon);
			columnsLabel.setToolTipText("target table exists and has more columns than source table");
		} else if (status.isNew()) {
			columnsLabel.setIcon(oneToMultiColumnIcon);
			columnsLabel.setToolTipText("target table exists and has litter columns than source table");
		} else {
			columnsLabel.setIcon(oneColumnIcon);
			columnsLabel.setToolTipText("target table has same columns than source table");
		}
		// Only fullCompatible and columnSizeIncompatible get their own icons; any other result,
		// null included, shows the incompatible icon.
		Compatibility compatibility = status.getResult();
		if (compatibility == Compatibility.fullCompatible) {
			compatibilityLabel.setIcon(fullyCompatibleIcon);
			compatibilityLabel.setToolTipText("target table has is compatiable with source table");
		} else if (compatibility == Compatibility.columnSizeIncompatible) {
			compatibilityLabel.setIcon(partlyCompatibleIcon);
			compatibilityLabel
					.setToolTipText("target table has is compatiable with source table but some column size is too small");
		} else {
			compatibilityLabel.setIcon(incompatibleIcon);
			compatibilityLabel.setToolTipText("target table has is uncompatiable with source table");
		}

	}

	private JLabel compatibilityLabel;
	private JLabel existsLabel;
	private JLabel nameLabel;
	protected JButton modifyButton;
	private JPanel iconPanel;
	private JLabel typeLabel;
	private JLabel columnsLabel;

}
