package com.valsalia.common;

/**
 * A step's answer when the wizard would leave it: stay on the step or go on.
 */
public enum StepResult
{
	STAY, PROCEED
}
