package com.syvilia.bridges.ea.core.internal.adapters;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Adapter of an EA resource that announces elements added in one go.
 */
public class EAResourceAdapter extends AdapterImpl {

	@Override
	public boolean isAdapterForType(Object type) {
		return type == EAResourceAdapter.class;
	}

	/**
	 * Sends one {@link Notification#ADD_MANY} from the resource whose new value is the list of
	 * added elements.
	 */
	public void notifyAddMultipleElements(Map<EObject, EStructuralFeature.Setting> addedElements) {
		final Notifier resource = getTarget();
		resource.eNotify(new NotificationImpl(Notification.ADD_MANY, null, new ArrayList<>(addedElements.keySet())) {
			@Override
			public Object getNotifier() {
				return resource;
			}
		});
	}
}
