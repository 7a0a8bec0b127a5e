package com.syvilia.bridges.ea.core;

import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.lic.LHelper;
import com.syvilia.bridges.ea.core.internal.resource.EAResourceImpl;
import com.syvilia.bridges.ea.core.internal.utils.SqlClient;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * What the program that loads the bundle provides, set up for the tests: the extension registry
 * with the bundle's plugin.xml, a content factory and the EMF resource factory of the model files.
 * The tests begin behind the license check: its verdict is set as if a license had been accepted.
 */
public final class EAHost {

	private static boolean started;

	private EAHost() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		try (InputStream in = EAHost.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(EABridgeActivator.PLUGIN_ID), false, "plugin.xml", null, token);
		}
		Field checked = LHelper.class.getDeclaredField("checked");
		checked.setAccessible(true);
		checked.set(null, true);

		EAResourceImpl.initializeContentFactory(new TestContentFactory());
		for (String extension : EAResource.FILE_EXTENSIONS) {
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(extension, (Resource.Factory) EAResourceImpl::new);
		}
		started = true;
	}

	/**
	 * Creates the model file through the library: package "Library" with the classes "Book" and
	 * "Author", saved into a new file.
	 */
	public static EAResource buildModel(File file) throws Exception {
		start();
		ResourceSet resourceSet = new ResourceSetImpl();
		EAResource resource = (EAResource) resourceSet.createResource(URI.createFileURI(file.getAbsolutePath()));
		EPackage library = EcoreFactory.eINSTANCE.createEPackage();
		library.setName("Library");
		for (String name : new String[] { "Book", "Author" }) {
			EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			library.getEClassifiers().add(eClass);
		}
		resource.getContents().add(library);
		resource.save(Map.of(EAResource.OPTION_READONLY, false));
		return resource;
	}

	/** Starts the SQL console behind the license check. */
	public static void main(String[] args) throws Exception {
		start();
		SqlClient.main(args);
	}
}
