package com.valsalia.wizard;

/**
 * How the wizard treats a step. The steps of this release all answer NORMAL.
 */
public enum StepType
{
	NORMAL
}
