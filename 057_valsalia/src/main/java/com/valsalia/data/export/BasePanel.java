package com.valsalia.data.export;

import com.valsalia.wizard.StepType;

import javax.swing.JPanel;

/**
 * A step of the export wizard: a panel that tells its mode and hands on its result.
 */
public abstract class BasePanel extends JPanel
{

	public abstract StepType getMode();

	public abstract Object getResult() throws Exception;

}
