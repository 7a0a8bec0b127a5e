/*
 * Builds a fixed form of naming options: three check boxes stacked in an etched panel at the
 * center, and above them a prompt label, an indent label and a two-row grid of four radio buttons
 * joined in one ButtonGroup, so at most one can be chosen. initComponents creates and places every
 * control once, and the constructor calls it after the superclass has the session. getLabel and
 * getValue both return null, and no method in the class reads the state of the controls.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.ExportSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The panel which list the naming options which can be set by users.
 */
public class NamingOptionsPanel extends AbstractMappingPanel
{

    /**
	 * @param exportSession
	 */
	public NamingOptionsPanel(ExportSession exportSession) 
	{
		// The session goes to the superclass before any component exists; initComponents then
		// creates and places every control.
		super(exportSession);
		initComponents();
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Every component is created first, because the layout steps below refer to components
        // that must already exist.
        namingGroup = new ButtonGroup();
        optionsPanel = new JPanel();
        oneToMulti = new JCheckBox();
        multiToOne = new JCheckBox();
        allowCreateSchema = new JCheckBox();
        namingPanel = new JPanel();
        namingLabel = new JLabel();
        namingChoicesPanel = new JPanel();
        defaultNames = new JRadioButton();
        source = new JRadioButton();
        upperCase = new JRadioButton();
        lowerCase = new JRadioButton();
        indentLabel = new JLabel();

        // BorderLayout puts optionsPanel in the center and namingPanel in the north; the string
        // constraints used below equal the BorderLayout constants.
        setLayout(new BorderLayout());

        // Y_AXIS stacks the check boxes from top to bottom in the order they are added.
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        optionsPanel.setBorder(BorderFactory.createEtchedBorder());
        oneToMulti.setText("Allow one table to multi tables");
        // The empty border and zero margin remove the default spacing around each box, so only the
        // fixed 35 pixel height separates them.
        oneToMulti.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        oneToMulti.setMargin(new Insets(0, 0, 0, 0));
        // Equal maximum, minimum and preferred sizes stop BoxLayout from stretching or shrinking
        // the box; both table options use 161 by 35.
        oneToMulti.setMaximumSize(new Dimension(161, 35));
        oneToMulti.setMinimumSize(new Dimension(161, 35));
        oneToMulti.setPreferredSize(new Dimension(161, 35));
        optionsPanel.add(oneToMulti);

        multiToOne.setText("Allow multi tables to one table");
        multiToOne.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        multiToOne.setMargin(new Insets(0, 0, 0, 0));
        multiToOne.setMaximumSize(new Dimension(161, 35));
        multiToOne.setMinimumSize(new Dimension(161, 35));
        multiToOne.setPreferredSize(new Dimension(161, 35));
        optionsPanel.add(multiToOne);

        allowCreateSchema.setText("Allow create new schema or user");
        allowCreateSchema.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        allowCreateSchema.setMargin(new Insets(0, 0, 0, 0));
        // This box gets 183 pixels, wider than the 161 of the two boxes above.
        allowCreateSchema.setMaximumSize(new Dimension(183, 35));
        allowCreateSchema.setMinimumSize(new Dimension(183, 35));
        allowCreateSchema.setPreferredSize(new Dimension(183, 35));
        optionsPanel.add(allowCreateSchema);

        add(optionsPanel, "Center");

        namingPanel.setLayout(new BorderLayout());

        namingLabel.setText("How to convert the object name?");
        namingLabel.setMaximumSize(new Dimension(160, 32));
        namingLabel.setMinimumSize(new Dimension(160, 32));
        namingLabel.setPreferredSize(new Dimension(160, 32));
        namingPanel.add(namingLabel, "North");

        // Two rows and zero columns let GridLayout work out the column count. Four buttons give
        // two columns, filled row by row, so defaultNames and source form the first row and
        // upperCase and lowerCase the second, with 5 pixel gaps.
        namingChoicesPanel.setLayout(new GridLayout(2, 0, 5, 5));

        namingChoicesPanel.setBorder(BorderFactory.createEtchedBorder());
        // Each radio button joins namingGroup, so selecting one deselects the others; none is
        // selected at start.
        namingGroup.add(defaultNames);
        defaultNames.setText("Use original name");
        defaultNames.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        defaultNames.setMargin(new Insets(0, 0, 0, 0));
        defaultNames.setPreferredSize(new Dimension(103, 30));
        namingChoicesPanel.add(defaultNames);

        namingGroup.add(source);
        source.setText("Use database default");
        source.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        source.setMargin(new Insets(0, 0, 0, 0));
        source.setPreferredSize(new Dimension(103, 30));
        namingChoicesPanel.add(source);

        namingGroup.add(upperCase);
        upperCase.setText("To uppercase");
        upperCase.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        upperCase.setMargin(new Insets(0, 0, 0, 0));
        upperCase.setPreferredSize(new Dimension(103, 30));
        namingChoicesPanel.add(upperCase);

        namingGroup.add(lowerCase);
        lowerCase.setText("To Lowercase");
        lowerCase.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        lowerCase.setMargin(new Insets(0, 0, 0, 0));
        lowerCase.setPreferredSize(new Dimension(103, 30));
        namingChoicesPanel.add(lowerCase);

        namingPanel.add(namingChoicesPanel, "Center");

        // A label of four spaces in the west slot indents the choices grid under the prompt label.
        indentLabel.setText("    ");
        namingPanel.add(indentLabel, "West");

        add(namingPanel, "North");

    }
    
    /**
     * @see AbstractMappingPanel#getLabel()
     */
    public String getLabel() 
    {
        // No label is given for this step.
        return null;
    }

    
    /**
     * @see AbstractMappingPanel#getValue()
     */
    public Object getValue() 
    {
        // No value is given for this step.
        return null;
    }

    
    /**
     * Component fields, assigned only in initComponents.
     */
    private JCheckBox allowCreateSchema;
    private ButtonGroup namingGroup;
    private JRadioButton defaultNames;
    private JRadioButton source;
    private JLabel indentLabel;
    private JLabel namingLabel;
    private JPanel namingPanel;
    private JPanel namingChoicesPanel;
    private JPanel optionsPanel;
    private JRadioButton lowerCase;
    private JCheckBox multiToOne;
    private JCheckBox oneToMulti;
    private JRadioButton upperCase;

}
