package com.syvilia.bridges.ea.core.internal.factories;

import org.eclipse.emf.ecore.EObject;

/**
 * Maps objects to URI fragments and back for the schemes a content factory adds to the default
 * ones.
 */
public interface IEAProxyResolver {

	/**
	 * @return the fragment of the object, or <code>null</code> if this resolver has none
	 */
	String getURIFragment(EObject eObject);

	/**
	 * @return the object of the fragment, or <code>null</code> if this resolver doesn't know it
	 */
	EObject resolve(String uriFragment);

	/**
	 * Hands over the resolver of the default schemes.
	 */
	void setMainResolver(IEAMainProxyResolver mainResolver);

	/**
	 * The resolver of the default schemes "factoryId_type_id" and "factoryId_guid".
	 */
	interface IEAMainProxyResolver {

		String getURIFragment_internal(EObject eObject);

		EObject resolve_internal(String uriFragment);
	}
}
