package com.syvilia.bridges.ea.core.internal.adapters;

import com.syvilia.bridges.ea.core.internal.utils.EAFactoryContext;
import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Default {@link EAAdapter}; it reads the ids of its target from the factory context.
 */
public class EAAdapterImpl extends AdapterImpl implements EAAdapter {

	protected final EAFactoryContext context;
	private final List<IDs> redundantIDs = new ArrayList<>(0);
	private boolean addNotificationEnabled = true;

	public EAAdapterImpl(EAFactoryContext context) {
		this.context = context;
	}

	/**
	 * @return the EA adapter of the object, or <code>null</code> if it has none.
	 */
	public static EAAdapter adapt(EObject object) {
		return object == null ? null : (EAAdapter) EcoreUtil.getExistingAdapter(object, EAAdapter.class);
	}

	@Override
	public boolean isAdapterForType(Object type) {
		return type == EAAdapter.class;
	}

	@Override
	public boolean isEAConnected() {
		return context != null && getTarget() instanceof EObject && context.getGuidForElement((EObject) getTarget()) != null;
	}

	@Override
	public IDs getIDs() {
		EObject element = (EObject) getTarget();
		EAObjectType type = context.getObjectType(element);
		return new IDs(type, context.getIdFor(element, type), context.getGuidForElement(element));
	}

	@Override
	public void addRedundantID(String guid, Integer id, EAObjectType type) {
		redundantIDs.add(new IDs(type, id, guid));
	}

	@Override
	public Collection<IDs> getRedundantIDs() {
		return Collections.unmodifiableList(redundantIDs);
	}

	/**
	 * Adds to the target are not handled one by one until {@link #enableAddNotification()}; the
	 * caller notifies them together.
	 */
	public void disableAddNotification() {
		addNotificationEnabled = false;
	}

	public void enableAddNotification() {
		addNotificationEnabled = true;
	}

	protected boolean isAddNotificationEnabled() {
		return addNotificationEnabled;
	}
}
