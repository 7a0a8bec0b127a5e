package com.syvilia.bridges.ea.core;

import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A problem found while loading or saving an EA model: a resource diagnostic and a status for the
 * error log at once.
 */
public class EAModelError extends Status implements Resource.Diagnostic {

	private final EObject element;
	private final EStructuralFeature failedFeature;
	private final EAObjectType objectType;
	private final Integer id;
	private final String location;
	private final List<String> quickFixes;
	private final boolean loadIssue;

	/**
	 * @param element       the model object concerned, if any
	 * @param failedFeature its feature that failed, if any
	 * @param objectType    the EA type of the record concerned, if any
	 * @param id            the EA id of the record concerned, if any
	 * @param location      the URI of the resource
	 * @param quickFixes    hints how to fix the problem, if any
	 * @param severity      an {@link IStatus} severity
	 * @param loadIssue     whether the problem arose while loading (it is dropped on save)
	 */
	public EAModelError(EObject element, EStructuralFeature failedFeature, EAObjectType objectType, Integer id, String location,
			List<String> quickFixes, int severity, boolean loadIssue, String message, Throwable exception) {
		super(severity, EAResource.EA_PREFERENCES_NODE, message, exception);
		this.element = element;
		this.failedFeature = failedFeature;
		this.objectType = objectType;
		this.id = id;
		this.location = location;
		this.quickFixes = quickFixes == null ? Collections.emptyList() : quickFixes;
		this.loadIssue = loadIssue;
	}

	public boolean isError() {
		return getSeverity() == IStatus.ERROR;
	}

	public boolean isLoadIssue() {
		return loadIssue;
	}

	public EStructuralFeature getFailedFeature() {
		return failedFeature;
	}

	public List<String> getQuickFixes() {
		return quickFixes;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public int getColumn() {
		return 0;
	}

	@Override
	public String toString() {
		return super.toString() + " [" + location + (objectType == null ? "" : ", " + objectType + " " + id)
				+ (element == null ? "" : ", " + element) + "]";
	}
}
