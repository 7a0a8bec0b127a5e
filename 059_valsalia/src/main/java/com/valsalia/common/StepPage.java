package com.valsalia.common;

/**
 * A page of a wizard: whether it may be left, and the value it yields when it is.
 */
public interface StepPage {

    CheckResult checkReady();

    Object getValue() throws Exception;
}
