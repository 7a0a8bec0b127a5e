/*
 * Swing wizard step for editing the data type, size, scale, nullability and default of each target
 * column before export. The left list holds source columns from the session. Selecting one lists
 * its table's column mappings on the right. Selecting a mapping fills the read-only current values
 * from the source column and the editable new values from the target column. The apply button
 * checks the entered numbers with the chosen SqlType, writes them into the target FieldDefinition
 * and repaints the lists so their colors follow. validateStep checks each table reached through a
 * non-fixed source column once, and keeps the user on the step if a column is unmapped or a
 * compatibility prompt is answered No.
 */
package com.valsalia.data.export;

import com.valsalia.common.StepResult;
import com.valsalia.swingutil.ComboBoxUtil;
import com.valsalia.swingutil.ListUtil;
import com.valsalia.sql.column.FieldDefinition;
import com.valsalia.sql.types.SqlType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Holds no state besides its widgets and the session field it reads from BasePanel; the widgets
 * form a grid of property label, source value and target value.
 */
public class ColumnTypeEditor extends BasePanel {
	// 修改列数据类型页面的数据类型兼容性提示
	private static String[] typeCompatChoices = new String[]{"Yes and don't check type compatiable", "Yes and check other type compatiale", "No"};
	/**
	 * Button texts for the precision prompt in validateStep; their order matches YES_OPTION,
	 * NO_OPTION and CANCEL_OPTION (0, 1, 2), so the third entry, also the default, keeps the user
	 * on the step.
	 */
	private static String[] precisionCompatChoices = new String[]{"Yes and don't check Precision/Scale compatiable", "Yes and check other Precision/Scale compatiable", "No"};

	/**
	 * The current* widgets mirror the selected source column and are never edited by the user; the
	 * new* widgets hold the values written to the target column when the apply button is pressed.
	 */
	private JTextField currentDefaultField;

	private JTextField newDefaultField;

	private JTextField currentDimensionField;

	private JTextField newDimensionField;

	private JCheckBox currentAllowNullBox;

	private JCheckBox newAllowNullBox;

	private JTextField currentSizeField;

	private JTextField newSizeField;

	private JComboBox sourceTypeCombo;

	private JComboBox targetTypeCombo;

	private JList sourceColumnList;

	private JButton applyButton;

	private JLabel infoLabel;

	private JLabel columnTypeLabel;

	private JLabel sizeLabel;

	private JLabel dimensionLabel;

	private JLabel allowNullLabel;

	private JLabel defaultValueLabel;

	private JLabel propNameLabel;

	private JLabel oldValueLabel;

	private JLabel newValueLabel;

	private JScrollPane sourceScrollPane;

	private JScrollPane targetScrollPane;

	private JList targetColumnList;

	/**
	 * Only builds and lays out the widgets; the lists and type combos stay empty until loadTable
	 * runs.
	 */
	public ColumnTypeEditor() {
		initComponents();
	}

	/**
	 * Each load rebuilds the renderers, the source list and both type combos from the session,
	 * after the base class has handled the load.
	 */
	protected void loadTable(StatusColors schemas) {
		super.loadTable(schemas);
		initLists();
	}

	private void initLists() {
		// Source entries are colored by the mode of the first table the session returns for the
		// column: 1, 3 and 4 use the error color, 2 the warning color, and any other value keeps
		// the default foreground.
		sourceColumnList.setCellRenderer(new DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				java.awt.Component cmp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				SourceColumn column = (SourceColumn) value;
				int color = ((TableInfo) session.getTablesFor(column).get(0)).getMode();
				switch (color) {
				case 3:
				case 4:
				case 1:
					cmp.setForeground(StatusColors.errorColor);
					break;
				case 2:
					cmp.setForeground(StatusColors.warningColor);
					break;
				default:
					break;
				}

				return cmp;
			}

		});

		// Target entries follow the same color rule as the source list, but read the mapping's own
		// compatibility value.
		targetColumnList.setCellRenderer(new DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				java.awt.Component cmp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ColumnMapping mapping = (ColumnMapping) value;
				int color = mapping.getCompatibility();
				switch (color) {
				case 3:
				case 4:
				case 1:
					cmp.setForeground(StatusColors.errorColor);
					break;
				case 2:
					cmp.setForeground(StatusColors.warningColor);
					break;
				default:
					break;
				}
				return cmp;
			}

		});

		// Clearing first keeps repeated loads from adding the same columns twice.
		ListUtil.removeAllItems(sourceColumnList);

		Iterator it = session.getSourceColumns();
		while (it.hasNext()) {
			SourceColumn column = (SourceColumn) it.next();
			// a fixed column whose status is not 0 is not shown in the list
			if (!column.isFixed() || column.getStatus() == 0) {
				ListUtil.addItem(sourceColumnList, column);
			}
		}

		// Both type combos are emptied and refilled so they match the session's current source and
		// target type lists.
		sourceTypeCombo.removeAllItems();
		targetTypeCombo.removeAllItems();
		ComboBoxUtil.addItems(sourceTypeCombo, session.getSourceTypes());
		ComboBoxUtil.addItems(targetTypeCombo, session.getTargetTypes());

		targetTypeCombo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

	}

	private void initComponents() {
		infoLabel = new JLabel();
		sourceScrollPane = new JScrollPane();
		sourceColumnList = new JList(new DefaultListModel());
		targetScrollPane = new JScrollPane();
		targetColumnList = new JList(new DefaultListModel());
		columnTypeLabel = new JLabel();
		sourceTypeCombo = new JComboBox();
		sizeLabel = new JLabel();
		currentSizeField = new JTextField();
		dimensionLabel = new JLabel();
		currentDimensionField = new JTextField();
		allowNullLabel = new JLabel();
		currentAllowNullBox = new JCheckBox();
		defaultValueLabel = new JLabel();
		currentDefaultField = new JTextField();
		applyButton = new JButton();
		targetTypeCombo = new JComboBox();
		newSizeField = new JTextField();
		newDimensionField = new JTextField();
		newAllowNullBox = new JCheckBox();
		newDefaultField = new JTextField();
		propNameLabel = new JLabel();
		oldValueLabel = new JLabel();
		newValueLabel = new JLabel();

		// HTML text lets the label wrap the long notice over several lines.
		infoLabel
				.setText("<html>Here you can adjust the table structure for exported the target,some table(red color element int the list) you must adjust the table structure for its column type is not supported by the target database</html>");

		// A range can be selected, but the handlers read only getSelectedValue, which returns the
		// first selected item.
		sourceColumnList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		sourceColumnList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				onSourceSelectionChanged(evt);
			}
		});
		sourceScrollPane.setViewportView(sourceColumnList);

		targetColumnList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		targetColumnList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				onTargetColumnSelected(evt);
			}
		});
		targetScrollPane.setViewportView(targetColumnList);

		columnTypeLabel.setText("Column Type");

		// Editable, yet showColumnInfo enables it only when no source type is shown.
		sourceTypeCombo.setEditable(true);

		sizeLabel.setText("Size");

		// Current-value widgets are read-only because they only mirror the source column.
		currentSizeField.setEditable(false);

		dimensionLabel.setText("Dimension");

		currentDimensionField.setEditable(false);

		allowNullLabel.setText("Allow Null?");

		currentAllowNullBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		currentAllowNullBox.setEnabled(false);
		currentAllowNullBox.setMargin(new Insets(0, 0, 0, 0));

		defaultValueLabel.setText("Default Value");

		currentDefaultField.setEditable(false);

		applyButton.setText("Set This Column");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyColumnSettings(evt);
			}
		});

		// Typed text makes the selected item a String, which onTypeChanged and applyColumnSettings
		// ignore because they act only on SqlType items.
		targetTypeCombo.setEditable(true);
		targetTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onTypeChanged(evt);
			}
		});

		newAllowNullBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		newAllowNullBox.setMargin(new Insets(0, 0, 0, 0));

		// The three heading labels share a purple foreground that sets them apart from the
		// property labels.
		propNameLabel.setForeground(new Color(153, 0, 153));
		propNameLabel.setText("Prop Name");

		oldValueLabel.setForeground(new Color(153, 0, 153));
		oldValueLabel.setText("Old Value");

		newValueLabel.setForeground(new Color(153, 0, 153));
		newValueLabel.setText("New Value");

		// Horizontally the source list sits on the left; the right side stacks the target list,
		// then a label column, a current-value column and a new-value column, then the apply
		// button. The numbers are preferred widths in pixels.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
					.add(GroupLayout.LEADING, infoLabel, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, layout.createSequentialGroup()
						.add(sourceScrollPane, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
						.add(9, 9, 9)
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
							.add(targetScrollPane, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)
							.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
									.add(defaultValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(allowNullLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(dimensionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(sizeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(columnTypeLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
									.add(GroupLayout.LEADING, propNameLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.LEADING, false)
									.add(currentDefaultField)
									.add(currentAllowNullBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(currentSizeField)
									.add(sourceTypeCombo, 0, 112, Short.MAX_VALUE)
									.add(oldValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(currentDimensionField)).addPreferredGap(LayoutStyle.RELATED, 18, Short.MAX_VALUE)
								.add(layout.createParallelGroup(GroupLayout.LEADING, false)
									.add(newValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(newAllowNullBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(newDimensionField)
									.add(newSizeField)
									.add(targetTypeCombo, 0, 112, Short.MAX_VALUE)
									.add(newDefaultField, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)))
							.add(GroupLayout.LEADING, layout.createSequentialGroup()
								.add(applyButton, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)))))
				.addContainerGap()));
		// Vertically the right side runs target list, heading row, one baseline-aligned row per
		// property, then the button, while the source list fills the full height beside it.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(infoLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(targetScrollPane, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(propNameLabel)
							.add(oldValueLabel)
							.add(newValueLabel)).addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(sourceTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(targetTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(columnTypeLabel)).addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(currentSizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(newSizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(sizeLabel)).addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(newDimensionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(dimensionLabel)
							.add(currentDimensionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(currentAllowNullBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(newAllowNullBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(allowNullLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(newDefaultField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(defaultValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(currentDefaultField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
						.add(applyButton)
						.addContainerGap(37, Short.MAX_VALUE))
					.add(layout.createSequentialGroup()
						.add(sourceScrollPane, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
						.addContainerGap()))));
	}

	/**
	 * Fits the new-value inputs to the chosen target type: the size and scale fields become
	 * editable only if the type takes them, and a case-insensitive type forces the allow-null box
	 * on and locks it. An item that is not a SqlType, such as typed text or an empty selection,
	 * leaves the inputs unchanged.
	 */
	private void onTypeChanged(ActionEvent evt) {
		ColumnMapping mapping = (ColumnMapping) targetColumnList.getSelectedValue();
		Object item = targetTypeCombo.getSelectedItem();
		SqlType type = item instanceof SqlType ? (SqlType) item : null;

		// At user select target database's data type time,we must check every parameter need to input 
		if (type != null) {
			newSizeField.setEditable(type.acceptsSize());
			newDimensionField.setEditable(type.acceptsScale());
			if (type.isCaseInsensitive()) {
				newAllowNullBox.setSelected(true);
				newAllowNullBox.setEnabled(false);
			} else {
				newAllowNullBox.setEnabled(true);
			}
		}
	}

	/**
	 * Reads the selected mapping's target column and chosen SqlType; if either is missing the
	 * click does nothing. Numbers are parsed only from editable, non-blank fields. For example,
	 * size "12" with a locked scale field gives validate(12, -10000). A parse failure or a message
	 * from validate shows an error and leaves the column untouched.
	 */
	private void applyColumnSettings(ActionEvent evt) {
		ColumnMapping mapping = (ColumnMapping) targetColumnList.getSelectedValue();
		FieldDefinition par = mapping == null ? null : mapping.getTargetColumn();
		Object item = targetTypeCombo.getSelectedItem();
		SqlType type = item instanceof SqlType ? (SqlType) item : null;

		if (par != null && type != null) {
			// check every parameter need to input before call validate function in SqlType
			// -10000 stands for a size or scale that was not entered
			int size = -10000;
			int dimension = -10000;

			// A non-integer such as "12a" makes parseInt throw, which is caught so nothing is
			// written to the column.
			if (newSizeField.isEditable() && newSizeField.getText().trim().length() > 0) {
				try {
					String newSize = newSizeField.getText().trim();
					if (newSize.length() > 0) {
						size = Integer.parseInt(newSize);
					}
				} catch (Exception exx) {
					showError(new Exception("Invalid parameter:please input a integer size"));
					return;
				}

			}

			if (newDimensionField.isEditable() && newDimensionField.getText().trim().length() > 0) {
				try {
					String newDimension = newDimensionField.getText().trim();
					if (newDimension.length() > 0) {
						dimension = Integer.parseInt(newDimension);
					}

				} catch (Exception exx) {
					showError(new Exception("Invalid parameter:please input a integer scale"));
					return;
				}

			}

			// validate returns null when the size and scale pair is accepted, otherwise the text
			// to show the user.
			String msg = type.validate(size, dimension);
			if (msg != null) {
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Type, size, scale, nullability and trimmed default are written in that order; a
			// blank or locked field stores the -10000 value unchanged.
			par.setDataType(type);
			par.setSize(size);

			par.setDecimalDigits(dimension);

			par.setNullable(newAllowNullBox.isSelected());
			par.setDefaultText(newDefaultField.getText().trim());

			// if data has been changed , adjust every show list
			if (mapping.isModified()) {
				targetColumnList.repaint();
				// The source list's colors come from the table mode, so it is repainted only when
				// the table reports itself dirty.
				if (mapping.getTable().isDirty()) {
					sourceColumnList.repaint();
				}
			}

		}

	}

	/**
	 * Fills both value columns for the selected mapping; with no selection only the current-value
	 * side is cleared.
	 */
	private void onTargetColumnSelected(ListSelectionEvent evt) {
		ColumnMapping mapping = (ColumnMapping) targetColumnList.getSelectedValue();
		if (mapping == null) {
			showColumnInfo(null, "", "", false, "");
			return;
		}

		// show the source column's information, then the target column's
		// information if there is one, otherwise clear the new values

		FieldDefinition sc = mapping.getSourceColumn();
		FieldDefinition par = mapping.getTargetColumn();
		if (mapping != null) {
			SqlType type = sc.getDataType();
			boolean nullable = sc.isNullable();

			// showColumnInfo also locks the source type combo whenever the source column has a
			// type.
			showColumnInfo(type, sc.getSizeString(), sc.getDecimalDigitsString(), sc.isNullable(), sc.getDefaultValue());

			if (par != null) {
				// From here nullable holds the target column's flag, and the allow-null logic
				// below reads that value.
				type = par.getDataType();
				nullable = par.isNullable();
				newSizeField.setEditable(type.acceptsSize());
				newDimensionField.setEditable(type.acceptsScale());
				// setSelectedItem fires the combo's action listener, so onTypeChanged runs now and
				// may change the allow-null box; the lines below then set the box again from the
				// column.
				targetTypeCombo.setSelectedItem(type);
				newSizeField.setText(par.getSizeString());
				newDimensionField.setText(par.getDecimalDigitsString());
				newAllowNullBox.setSelected(par.isNullable() && nullable);
				newDefaultField.setText(par.getDefaultValue());

				// A target type reporting isNullable gets an empty, disabled default field; any
				// other type keeps the default field editable.
				if (type.isNullable()) {
					newDefaultField.setEnabled(false);
					newDefaultField.setText("");
				} else {
					newDefaultField.setEnabled(true);
				}

				// A non-nullable target leaves the box unchecked and disabled.
				if (nullable) {
					newAllowNullBox.setEnabled(true);
				} else {
					newAllowNullBox.setSelected(false);
					newAllowNullBox.setEnabled(false);
				}
			} else {
				// Without a target column the new-value side is blanked, and index -1 clears the
				// combo selection.
				targetTypeCombo.setSelectedIndex(-1);
				newSizeField.setText("");
				newDimensionField.setText("");
				newAllowNullBox.setSelected(false);
				newDefaultField.setText("");
			}
		} else {
			showColumnInfo(null, "", "", false, "");
		}
	}

	/**
	 * Writes the source-side values into the read-only widgets and shows a null default as an
	 * empty string. The source type combo is enabled only when type is null, so it can be used
	 * only when no column type is shown.
	 */
	private void showColumnInfo(SqlType type, String size, String dimension, boolean nullable, String newDefault) {
		currentSizeField.setText(size);
		currentDimensionField.setText(dimension);
		currentAllowNullBox.setSelected(nullable);
		currentDefaultField.setText(newDefault == null ? "" : newDefault);
		sourceTypeCombo.setSelectedItem(type);
		sourceTypeCombo.setEnabled(type == null);
	}

	/**
	 * Rebuilds the target list from the table that owns the selected source column, or else from
	 * the first table the session gives for it. The list is cleared first, so an empty selection
	 * leaves it empty.
	 */
	private void onSourceSelectionChanged(ListSelectionEvent evt) {
		ListUtil.removeAllItems(targetColumnList);
		if (sourceColumnList.getSelectedValue() != null) {
			SourceColumn sc = (SourceColumn) sourceColumnList.getSelectedValue();
			TableInfo meta = (TableInfo) sc.getTable();
			if (meta == null) {
				meta = (TableInfo) session.getTablesFor(sc).get(0);

			}
			meta.refresh();
			ListUtil.addItems(targetColumnList, meta.getMappings());
		}

	}

	/**
	 * Adds the column to the source list only if it is not already there, so repeated calls add no
	 * duplicates; the result is always false.
	 */
	public boolean addColumn(TableInfo meta, SourceColumn column) {
		if (ListUtil.indexOf(sourceColumnList, column) < 0) {
			ListUtil.addItem(sourceColumnList, column);
		}

		return false;
	}

	/**
	 * With newTable true, removes the table's list item from the source list; with false it does
	 * nothing. The result is always false.
	 */
	public boolean addTable(TableInfo view, boolean newTable) {
		if (newTable) {
			ListUtil.removeItem(sourceColumnList, view.asListItem());
		}

		return false;
	}

	/**
	 * Finds each table in the same way as the selection handler: the column's own table, or else
	 * the first table the session gives for it.
	 */
	public StepResult validateStep() {
		Iterator it = session.getSourceColumns();
		boolean checkTypeCompatiable = true;
		boolean checkPrecisionCompatiable = true;
		Set checkedTables = new HashSet();
		while (it.hasNext()) {
			SourceColumn col = (SourceColumn) it.next();
			if (col.isFixed())
				continue;

			TableInfo meta = (TableInfo) col.getTable();
			if (meta == null) {
				meta = (TableInfo) session.getTablesFor(col).get(0);

			}
			// HashSet.add returns false for a table already seen, so a table with several source
			// columns is checked only once.
			if (!checkedTables.add(meta))
				continue;
			List mappings = meta.getMappings();

			for (int i = 0; i < mappings.size(); i++) {
				ColumnMapping mapping = (ColumnMapping) mappings.get(i);
				// An unmapped column stops the step at once with an error.
				if (mapping.getTargetColumn() == null) {
					JOptionPane.showMessageDialog(this, " The " + mapping.getSourceColumn().getName() + " field in  " + meta.getName() + " havn't assign data type!",
							"Havn't assign datatype", JOptionPane.ERROR_MESSAGE);
					return StepResult.STAY;
				}

				// A compatibility of 1 prompts with typeCompatChoices. Choice 0 (YES_OPTION)
				// accepts and turns off further type prompts. Choice 1 accepts this column only.
				// Choice 2 (CANCEL_OPTION) keeps the user on the step. Closing the dialog returns
				// -1, which matches neither branch, so checking goes on.
				if (checkTypeCompatiable && mapping.getCompatibility() == 1) {
					int response = JOptionPane.showOptionDialog(this, " The " + mapping.getSourceColumn().getName() + " field in  " + meta.getName()
							+ " has been assigned a uncompatiable data type,would you really to do so?", "Column data type uncompitiable", JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, typeCompatChoices, typeCompatChoices[2]);
					if (response == JOptionPane.CANCEL_OPTION)
						return StepResult.STAY;
					else if (response == JOptionPane.YES_OPTION)
						checkTypeCompatiable = false;
				}

				// A compatibility of 2 gets the same three-way prompt with its own flag, so type
				// prompts and precision prompts are switched off separately.
				if (checkPrecisionCompatiable && mapping.getCompatibility() == 2) {
					int response = JOptionPane.showOptionDialog(this, " The " + mapping.getSourceColumn().getName() + " field in  " + meta.getName()
							+ " has been assigned a data type which havn't enough precision or scale,it maybe lost some data content,would you really to do so?",
							"Column Precision/Scale uncompitiable", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, precisionCompatChoices,
							precisionCompatChoices[2]);
					if (response == JOptionPane.CANCEL_OPTION)
						return StepResult.STAY;
					else if (response == JOptionPane.YES_OPTION)
						checkPrecisionCompatiable = false;
				}
			}
		}

		// Reached only when every checked table has a target column for each mapping and no prompt
		// was answered No.
		return StepResult.PROCEED;
	}

	/**
	 * Produces no result object; changes go straight into the target FieldDefinitions when the
	 * user applies them.
	 */
	public Object getResult() throws Exception {
		return null;
	}

}
