package com.valsalia.wizard;

import com.valsalia.common.CheckResult;

/**
 * The answers of a step that asks the user: go on, or stay without a further message.
 */
public class StepResult extends CheckResult {

    public static final StepResult ACCEPTED = new StepResult(true);

    public static final StepResult CONTINUE = ACCEPTED;

    public static final StepResult REJECTED = new StepResult(false);

    public static final StepResult CANCEL = REJECTED;

    private StepResult(boolean valid) {
        super(valid, null);
    }
}
