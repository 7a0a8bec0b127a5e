package com.syvilia.bridges.ea.core.internal.adapters;

import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;

import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;

/**
 * The adapter that links a model object to its EA database record.
 */
public interface EAAdapter extends Adapter {

	/**
	 * @return whether the adapted object is registered in the EA context of its resource.
	 */
	boolean isEAConnected();

	/**
	 * @return the type, id and GUID the adapted object is registered with.
	 */
	IDs getIDs();

	/**
	 * Records a further GUID and/or id that the adapted object is registered under.
	 */
	void addRedundantID(String guid, Integer id, EAObjectType type);

	Collection<IDs> getRedundantIDs();
}
