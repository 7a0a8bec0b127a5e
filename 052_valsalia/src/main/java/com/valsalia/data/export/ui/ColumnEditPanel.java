/*
 * Lets the user pick an entry from a list of export sources and give it a new column type, size
 * and scale. setSchema stores the table descriptor and fills both the type combo and the list.
 * Selecting an entry copies the source column's name, type, precision and scale into read-only
 * labels and preloads the editors from the target column. Changing the combo's type enables or
 * disables the two number fields and shows or hides the required marks. The button validates the
 * entries and passes them to setBatch on the selected entry, while two flags mute the list and
 * combo handlers while refreshView fills them.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.swing.ComboBoxUtil;
import com.valsalia.data.export.exporter.ExportSource;
import com.valsalia.data.export.exporter.TableDescriptor;
import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.TypeRegistry;
import com.valsalia.data.export.jdbc.types.TypeRules;
import com.valsalia.data.export.l.model.ColumnDefinition;
import com.valsalia.data.export.swing.ListUtil;
import com.valsalia.data.export.util2.Preconditions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ColumnEditPanel
	extends ExceptionReportingPanel
{
	/**
	 * Supplies the types offered in the combo. The constructor rejects null, so this field is
	 * never null.
	 */
	private TypeRegistry typeRegistry;
	/**
	 * Stays null until setSchema runs. onColumnSelected and onSetColumnClicked read it, so
	 * setSchema must be called before the user can select or press the button.
	 */
	private TableDescriptor schema;
	/**
	 * When false, onColumnSelected returns at once, so list changes made by refreshView are
	 * ignored.
	 */
	private boolean listenersEnabled = true;
	/**
	 * When false, onNewTypeChanged returns at once, so combo changes made by refreshView leave the
	 * fields untouched.
	 */
	private boolean typeListenersEnabled = true;
	/**
	 * The list entry being edited, or null when nothing is selected. onSetColumnClicked does
	 * nothing while it is null.
	 */
	private ExportSource selectedColumn;

	public ColumnEditPanel(TypeRegistry typeRegistry)
	{
		// The check runs before initComponents, so a null registry fails before any widget is
		// built.
		Preconditions.check(typeRegistry != null, "Iellegal parameter");
		this.typeRegistry = typeRegistry;
		initComponents();
	}

	public ColumnEditPanel(TableDescriptor schema, TypeRegistry typeRegistry)
	{
		// Delegating first builds every widget before setSchema fills the combo and the list.
		this(typeRegistry);
		this.setSchema(schema);
	}

	void setSchema(TableDescriptor schema)
	{
		Preconditions.check(schema != null, "Iellegal parameter");
		this.schema = schema;
		this.refreshView();
	}

	/**
	 * Both flags are cleared before any item is added and set again only at the end. Otherwise
	 * each added item could run the selection and type handlers against a half-filled view.
	 */
	private void refreshView()
	{
		listenersEnabled = false;
		typeListenersEnabled = false;
		ComboBoxUtil.addItems(this.newTypeCombo, this.typeRegistry.getSupportedTypes());
		this.tableNameLabel.setText(this.schema.toString());
		// onColumnSelected casts the selected value to ExportSource, so the list must hold only
		// such objects.
		java.util.List list = this.schema.getTables();
		this.columnList.setCellRenderer(new MappingTypeRenderer());
		ListUtil.addItems(this.columnList, list);
		listenersEnabled = true;
		typeListenersEnabled = true;
	}

	/**
	 * The detail panel has no layout manager, so each widget there is placed by hand with
	 * setBounds. Rows sit at y 8, 36, 64 and 92 for name, type, size and scale. Current values go
	 * at x 96 and the editors at x 340.
	 */
	private void initComponents()
	{
		listScrollPane = new JScrollPane();
		columnList = new JList<>(new DefaultListModel());
		tableNameLabel = new JLabel();
		detailPanel = new JPanel();
		nameLabel = new JLabel();
		columnNameLabel = new JLabel();
		typeLabel = new JLabel();
		spacerLabel = new JLabel();
		newTypeLabel = new JLabel();
		newTypeCombo = new JComboBox<>();
		sizeLabel = new JLabel();
		columnTypeLabel = new JLabel();
		newSizeLabel = new JLabel();
		newSizeField = new JTextField();
		scaleLabel = new JLabel();
		columnScaleLabel = new JLabel();
		newScaleLabel = new JLabel();
		sizeField = new JTextField();
		setButton = new JButton();
		columnSizeLabel = new JLabel();
		sizeRequiredMark = new JLabel();
		scaleRequiredMark = new JLabel();

		setLayout(new BorderLayout());

		columnList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				onColumnSelected(event);
			}
		});
		listScrollPane.setViewportView(columnList);

		add(listScrollPane, BorderLayout.CENTER);

		tableNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		tableNameLabel.setPreferredSize(new Dimension(48,
			20));
		add(tableNameLabel, BorderLayout.NORTH);

		// With a null layout, a widget added without setBounds keeps a zero size and stays
		// invisible.
		detailPanel.setLayout(null);

		// The positions are absolute, so this preferred height is what the SOUTH slot of the
		// BorderLayout gives the panel.
		detailPanel.setPreferredSize(new Dimension(100, 136));
		nameLabel.setText("Column Name:");
		detailPanel.add(nameLabel);
		nameLabel.setBounds(15, 8, 72, 15);

		detailPanel.add(columnNameLabel);
		columnNameLabel.setBounds(96, 8, 128, 20);

		typeLabel.setText("Column Type:");
		detailPanel.add(typeLabel);
		typeLabel.setBounds(15, 36, 72, 15);

		detailPanel.add(spacerLabel);
		spacerLabel.setBounds(96, 92, 0, 0);

		newTypeLabel.setText("New Column Type:");
		detailPanel.add(newTypeLabel);
		newTypeLabel.setBounds(235, 36, 96, 15);

		newTypeCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onNewTypeChanged(event);
			}
		});
		detailPanel.add(newTypeCombo);
		newTypeCombo.setBounds(340, 36, 180, 23);

		sizeLabel.setText("Column Size:");
		detailPanel.add(sizeLabel);
		sizeLabel.setBounds(15, 64, 72, 15);

		detailPanel.add(columnTypeLabel);
		columnTypeLabel.setBounds(96, 36, 128, 20);

		newSizeLabel.setText("New Column Size:");
		detailPanel.add(newSizeLabel);
		newSizeLabel.setBounds(235, 64, 96, 15);

		// newSizeField is placed in the scale row (y 92), and onSetColumnClicked reads it as the
		// scale.
		detailPanel.add(newSizeField);
		newSizeField.setBounds(340, 92, 56, 21);

		scaleLabel.setText("Column Scale:");
		detailPanel.add(scaleLabel);
		scaleLabel.setBounds(15, 92, 78, 15);

		detailPanel.add(columnScaleLabel);
		columnScaleLabel.setBounds(96, 64, 52, 20);

		newScaleLabel.setText("New Column Scale:");
		detailPanel.add(newScaleLabel);
		newScaleLabel.setBounds(235, 92, 102, 15);

		// sizeField is placed in the size row (y 64) and holds the size.
		detailPanel.add(sizeField);
		sizeField.setBounds(340, 64, 56, 21);

		setButton.setText("Set This Column");
		setButton.setMargin(new Insets(2, 0, 2, 0));
		setButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				onSetColumnClicked(event);
			}
		});
		detailPanel.add(setButton);
		setButton.setBounds(420, 90, 100, 25);

		detailPanel.add(columnSizeLabel);
		columnSizeLabel.setBounds(96, 92, 52, 20);

		// onNewTypeChanged shows or hides the two marks to match the rules of the chosen type.
		sizeRequiredMark.setForeground(new Color(255, 0, 102));
		sizeRequiredMark.setText("*");
		detailPanel.add(sizeRequiredMark);
		sizeRequiredMark.setBounds(400, 68, 6, 15);

		scaleRequiredMark.setForeground(new Color(255, 0, 102));
		scaleRequiredMark.setText("*");
		detailPanel.add(scaleRequiredMark);
		scaleRequiredMark.setBounds(400, 96, 12, 15);

		add(detailPanel,
			BorderLayout.SOUTH);
	}

	/**
	 * Checks run in a fixed order: schema, then number parsing, then required size and scale, then the type
	 * rules. Each failure shows a dialog and returns, so the column is never changed by a partly
	 * valid entry.
	 */
	private void onSetColumnClicked(ActionEvent event)
	{
		// The button can be pressed with no list selection. In that case nothing happens and no
		// dialog is shown.
		if(this.selectedColumn == null)
		{
			return;
		}

		// onColumnSelected sets the combo to index -1 when the target type is not offered, and
		// that makes this value null.
		ColumnType newType = (ColumnType)this.newTypeCombo.getSelectedItem();
		if(newType == null)
		{
			return;
		}

		// buildSql returns an error text or null. A non-null result stops the method before either
		// field is read.
		String buildError = schema.buildSql(selectedColumn, newType);
		if(buildError != null)
		{
			JOptionPane.showMessageDialog(this, buildError, "ERROR", JOptionPane.ERROR_MESSAGE);
			return;
		}

		String ERROR = "ERROR";

		// -1234567 marks a value the user left empty
		int newSize = -1234567;
		int newScale = -1234567;

		// The size comes from sizeField and the scale from newSizeField, the field in the scale
		// row. Both are trimmed, so " 12 " parses to 12.
		String sizeStr = sizeField.getText().trim();
		String scaleStr = newSizeField.getText().trim();

		if(sizeStr.length() > 0)
		{
			try
			{
				// parseInt rejects text that is not a plain int, such as "12a" or "3000000000".
				// The user then sees the typed text in the dialog. A typed -1234567 cannot be told
				// apart from an empty field.
				newSize = Integer.parseInt(sizeStr);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(
					this,
					"Sorry, "+sizeStr+" is not a valid integer",
					ERROR,
					JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if(scaleStr.length() > 0)
		{
			try
			{
				newScale = Integer.parseInt(scaleStr);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(
					this,
					"Sorry, "+scaleStr+" is not a valid integer",
					ERROR,
					JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// Both required checks use the rules of the new type, not those of the column's current
		// type.
		TypeRules rules = newType.getTypeSpec();
		// A size is required when the rules report isCaseSensitive(), and a scale when they report isFixedWidth().
		if(newSize == -1234567 && rules.isCaseSensitive())
		{
			JOptionPane.showMessageDialog(
				this,
				"Sorry, you should supply the size for the data type you selected",
				ERROR,
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		if(newScale == -1234567 && rules.isFixedWidth())
		{
			JOptionPane.showMessageDialog(
				this,
				"Sorry, you should supply the scale for the data type you selected",
				ERROR,
				JOptionPane.ERROR_MESSAGE
			);
			return;
		}

		// validate gets -1234567 for any optional value the user left empty, and returns an error
		// text or null.
		String error = rules.validate(newSize, newScale);
		if(error != null)
		{
			JOptionPane.showMessageDialog(this, error, ERROR, JOptionPane.ERROR_MESSAGE);
			return;
		}

		try
		{
			// setBatch also receives -1234567 for empty values. Its exceptions go to reportError
			// and do not escape the event handler.
			this.selectedColumn.setBatch(newType, newSize, newScale);
		}
		catch (Exception e)
		{
			reportError(e);
		}

	}

	/**
	 * This handler also runs when onColumnSelected sets the combo from code, because that flag is
	 * true by then. That is how the field states follow each newly selected column.
	 */
	private void onNewTypeChanged(ActionEvent event)
	{
		if(!this.typeListenersEnabled)
		{
			return;
		}

		Object obj = this.newTypeCombo.getSelectedItem();
		// A selection of -1 returns here, so the fields keep the enabled states of the last type.
		if(obj == null)
		{
			return;
		}

		ColumnType columnType = (ColumnType)obj;

		TypeRules spec = columnType.getTypeSpec();

		// The size field follows isSigned() and the scale-row field follows isBounded(). Neither
		// follows the rules that make a value required.
		this.sizeField.setEnabled(spec.isSigned());
		this.newSizeField.setEnabled(spec.isBounded());
		this.sizeRequiredMark.setVisible(spec.isCaseSensitive());
		this.scaleRequiredMark.setVisible(spec.isFixedWidth());
	}

	/**
	 * Steps run in this order: source labels, then the combo selection (which runs
	 * onNewTypeChanged), then the pending check. The pending check must come last so its disabling
	 * is not undone by onNewTypeChanged.
	 */
	private void onColumnSelected(ListSelectionEvent event)
	{
		if(!listenersEnabled)
		{
			return;
		}

		// getSelectedValue returns null when the selection is cleared. The button is then disabled
		// and the labels keep their old text.
		selectedColumn = (ExportSource)this.columnList.getSelectedValue();
		if(selectedColumn == null)
		{
			this.setButton.setEnabled(false);
			return;
		}
		this.setButton.setEnabled(true);

		ColumnDefinition column =
			selectedColumn.getSourceTable();

		ColumnDefinition mapped =
			selectedColumn.getTargetTable();

		boolean hasSource = column != null;

		// Without a source column all four labels are blanked. The size-row label gets the
		// precision text and the scale-row label gets the scale text.
		this.columnNameLabel.setText(hasSource ? column.getName() : "");
		this.columnTypeLabel.setText(hasSource ? column.getType().getTypeName() : "");
		this.columnScaleLabel.setText(hasSource ? column.getPrecisionText() : "");
		this.columnSizeLabel.setText(hasSource ? column.getScaleText() : "");

		boolean hasTarget = mapped != null;

		// The mapped type is only selected if the combo offers it. Otherwise index -1 clears the
		// choice.
		if(hasTarget && ComboBoxUtil.containsItem(this.newTypeCombo, mapped.getType()))
		{
			this.newTypeCombo.setSelectedItem(mapped.getType());
		}
		else
		{
			this.newTypeCombo.setSelectedIndex(-1);
		}

		this.sizeField.setText(hasTarget ? mapped.getPrecisionText() : "");
		this.newSizeField.setText(hasTarget ? mapped.getScaleText() : "");

		// While the schema's create options are pending, everything is locked. Otherwise only the
		// combo is re-enabled, since the button was enabled above and the number fields follow the
		// type rules.
		if(this.schema.getCreateOptions().isPending())
		{
			this.setButton.setEnabled(false);
			this.newTypeCombo.setEnabled(false);
			this.sizeField.setEnabled(false);
			this.newSizeField.setEnabled(false);
		}
		else
		{
			this.newTypeCombo.setEnabled(true);
		}
	}

	private JLabel spacerLabel;
	private JButton setButton;
	private JTextField newSizeField;
	private JLabel newSizeLabel;
	private JLabel newScaleLabel;
	private JLabel sizeLabel, scaleLabel, columnScaleLabel, columnSizeLabel, columnTypeLabel;
	private JPanel detailPanel;
	private JTextField sizeField;
	private JLabel newTypeLabel;
	private JLabel nameLabel;
	private JLabel typeLabel;
	private JComboBox newTypeCombo;
	private JLabel sizeRequiredMark;
	private JLabel scaleRequiredMark;
	private JLabel columnNameLabel;
	private JScrollPane listScrollPane;
	private JLabel tableNameLabel;
	private JList columnList;
}
