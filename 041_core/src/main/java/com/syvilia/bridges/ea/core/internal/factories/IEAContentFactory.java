package com.syvilia.bridges.ea.core.internal.factories;

import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.internal.utils.EAAdapterFactory;
import com.syvilia.bridges.ea.core.internal.utils.EAFactoryContext;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Creates the contents of an EA resource from its database and writes new contents into it. A
 * content factory is contributed through the 'contentFactory' extension point or registered with
 * EAResourceImpl.initializeContentFactory().
 */
public interface IEAContentFactory {

	/**
	 * The id is the first part of the URI fragments of the objects this factory creates, so it
	 * consists of letters, digits and dots only.
	 */
	String getContentFactoryId();

	/**
	 * The content types (of the resource set's factory registry) this factory serves.
	 */
	Collection<String> getCompatibleContentTypes();

	/**
	 * Called by each new EA resource while the license is valid.
	 */
	void staticInitialize(EAResource resource);

	/**
	 * @return an own proxy resolver for fragments the default schemes don't cover, or
	 *         <code>null</code>
	 */
	IEAProxyResolver getProxyResolver(EAFactoryContext context);

	/**
	 * Loads the resource contents from the database of the context.
	 * 
	 * @return the hash of the data read, 0 for none
	 */
	int createContents(EAFactoryContext context, Map<?, ?> options) throws Exception;

	/**
	 * Writes the given in-memory contents into the new, empty database of the context.
	 * 
	 * @return the hash of the data written, 0 for none
	 */
	int initializeContents(EAFactoryContext context, Map<?, ?> options, EList<EObject> contents) throws Exception;

	/**
	 * @return the hash of the data in the database, 0 for none
	 */
	int computeDataHash(EAFactoryContext context, Map<?, ?> options);

	EAAdapterFactory createAdapterFactory();
}
