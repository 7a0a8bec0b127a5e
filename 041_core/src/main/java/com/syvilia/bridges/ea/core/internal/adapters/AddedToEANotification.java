package com.syvilia.bridges.ea.core.internal.adapters;

import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Sent by an element once it is registered in the EA context; the new value is its {@link IDs}.
 */
public class AddedToEANotification extends NotificationImpl {

	public static final int ADDED_TO_EA = Notification.EVENT_TYPE_COUNT + 1;

	private final EObject element;

	public AddedToEANotification(EObject element, EAObjectType type, Integer id, String guid) {
		super(ADDED_TO_EA, null, new IDs(type, id, guid));
		this.element = element;
	}

	@Override
	public Object getNotifier() {
		return element;
	}
}
