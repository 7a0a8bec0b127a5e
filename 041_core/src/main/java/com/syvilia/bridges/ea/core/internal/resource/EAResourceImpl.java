/*
 * Adapts a model database file to an EMF resource: loading opens the database and lets one
 * registered content factory build the EMF contents, and saving commits the database. During load,
 * doLoad merges options, initializeDB opens the database and decides read-only mode, and
 * initializeContentFactories creates the shared factory context and fills the contents. The
 * database handle, factory context, factory id and proxy resolver are per-instance state that
 * exists only between a successful load or save and close. Content factories and DB drivers are
 * static and shared by all instances. If the file cannot be opened, explanatory placeholder EClass
 * nodes are added as contents instead of throwing.
 */
package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.EAModelError;
import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.InEANotSupportedException;
import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.adapters.EAAdapterImpl;
import com.syvilia.bridges.ea.core.internal.extensions.EAExtensionManager;
import com.syvilia.bridges.ea.core.internal.extensions.ExtensionLoader;
import com.syvilia.bridges.ea.core.internal.factories.IEAContentFactory;
import com.syvilia.bridges.ea.core.internal.factories.IEAProxyCreator;
import com.syvilia.bridges.ea.core.internal.factories.IEAProxyResolver;
import com.syvilia.bridges.ea.core.internal.jdbc.IDatabaseControl;
import com.syvilia.bridges.ea.core.internal.lic.LHelper;
import com.syvilia.bridges.ea.core.internal.utils.EAAdapterFactory;
import com.syvilia.bridges.ea.core.internal.utils.EAFactoryContext;
import com.syvilia.bridges.ea.core.internal.utils.EAFileUtils;
import com.syvilia.bridges.ea.core.internal.utils.EAMarkerHelper;
import com.syvilia.bridges.ea.core.internal.utils.IDumpDatabase;
import com.syvilia.bridges.ea.core.internal.utils.ProgressMonitorHelper;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.EAResourceUtils;
import com.syvilia.bridges.ea.core.utils.JoinStr;
import com.syvilia.bridges.ea.core.utils.URIToOSPathConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * Implementation of the EMF model resource for Sparx Systems' Enterprise
 * Architect projects, which loads the contents of the model inside the file.
 * 
 */
@SuppressWarnings({ "restriction", "serial" })
public final class EAResourceImpl extends ResourceImpl implements EAResource, IEAResourceMessages, IAdaptable {
	// Key under which the content data hash is stored as a workspace session property; adapt also
	// compares the context argument to this exact object (by identity) to select hash computation.
	public static final QualifiedName HASH_PROPERTY_KEY = new QualifiedName("com.syvilia.bridges.ea.core", "hash");

	// The first call fixes the driver map as an unmodifiable view; later calls are accepted only
	// with an equal map, and any other map throws IllegalStateException.
	static void setDBDrivers(Map<String, String> drivers) {
		if (dbDrivers == null) {
			dbDrivers = Collections.unmodifiableMap(drivers);
		} else if (!dbDrivers.equals(drivers)) {
			throw new IllegalStateException("db drivers have already been initialized: " + dbDrivers);
		}
	}

	/**
	 * @return the DB drivers.
	 */
	public static Map<String, String> getDatabaseDrivers() {
		// When drivers are not yet known, loading and initializing EAConnection is expected to
		// call setDBDrivers; if that does not happen, the check below throws IllegalStateException
		// rather than returning null.
		if (dbDrivers == null) {
			// Initializing EAConnection is expected to set the DB drivers
			try {
				Class.forName(EAConnection.class.getName(), true, EAResourceImpl.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (dbDrivers == null) {
				throw new IllegalStateException("EAModelDB should have initialized DB drivers but they are not!");
			}
		}
		return dbDrivers;
	}

	// Each construction runs staticInitialize on every registered factory when LHelper.isV(true)
	// returns null. The emptiness check guarantees that later calls to iterator().next() on the
	// factory map cannot fail, because the map only ever grows.
	public EAResourceImpl() {
		// Some final, but lazy initialization code for all content factories
		if (LHelper.isV(true) == null) {
			for (IEAContentFactory cf : CONTENT_FACTORY_MAP.values()) {
				cf.staticInitialize(this);
			}
		}
		if (CONTENT_FACTORY_MAP.isEmpty()) {
			throw new IllegalStateException("EAResource is not fully inititalized, a content factory (such as for UML) is missing.");
		}
	}

	// URI validation in setURI runs only after the no-arg constructor has checked the factory map.
	public EAResourceImpl(URI uri) {
		this();
		setURI(uri);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#load(java.util.Map)
	 */
	@Override
	public void load(Map<?, ?> options) throws IOException {
		// A load requested while doUnload is running is refused with a printed stack trace and
		// returns quietly, so unloading cannot trigger a reload of the same resource.
		if (context != null && this.context.isUnloading()) {
			new IllegalStateException("EAResourceImpl.load() must not be called during resource unloading but it is!").printStackTrace();
			return;
		}
		super.load(options);
	}

	// Without an IProgressMonitor under "PROGRESS_MONITOR" in the options, or without contexts,
	// the runnable just runs. Otherwise each EAFactoryContext carries the monitor only while the
	// runnable runs; the finally block resets it to null, even on exceptions, so a later run never
	// sees a stale monitor.
	private void runWithProgressMonitor(Runnable runnable, Map<?, ?> options, Object... contexts){
		Object monitor = options == null ? null : options.get("PROGRESS_MONITOR");
		if (contexts == null || contexts.length == 0 || !(monitor instanceof IProgressMonitor)) {
			runnable.run();
			return;
		}
		
		for (Object ctx: contexts) {
			if (ctx instanceof EAFactoryContext) {
				((EAFactoryContext) ctx).addData("PROGRESS_MONITOR", monitor);
			}
		}
		try {
			runnable.run();
		} finally {
			for (Object ctx: contexts) {
				if (ctx instanceof EAFactoryContext) {
					((EAFactoryContext) ctx).addData("PROGRESS_MONITOR", null);
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#doLoad(java.io.InputStream, java.util.Map)
	 */
	@Override
	protected final void doLoad(InputStream in, Map<?, ?> options) throws IOException {
		// Resource set load options are merged in first, so the read-only, driver and factory
		// options below may come from the resource set.
		options = mergeWithResourceSetOptions(options);
		// When opening fails, close still runs to release any partial state. A content-factory
		// failure also closes the database before rethrowing, leaving db null so a later load does
		// not hit the already-initialized check.
		if (initializeDB(in, options)) {
			try {
				boolean loadFromDB = true;
				initializeContentFactories(options, loadFromDB);
			} catch (RuntimeException | IOException e) {
				close();
				throw e;
			}
			// For writable loads, the time stamp is taken from the file's last-modified time.
			if (!isReadOnly && db != null) {
				updateTimeStamp();
			}
		} else {
			close();
		}
	}

	/**
	 * This method merges given options with the load options of the current
	 * resource set. This means that resource options have higher priority and
	 * cannot be overwritten by the resource set options.
	 */
	private Map<?, ?> mergeWithResourceSetOptions(Map<?, ?> options) {
		// Without a resource set, null options become an empty map, so callees may treat options
		// as non-null on this path.
		if (this.getResourceSet() == null) {
			return options == null ? Collections.emptyMap() : options;
		}
		options = mergeMaps(options, getResourceSet().getLoadOptions());
		return options;
	}

	/**
	 * (overrides Java Generics-unsafe base method)
	 */
	protected static Map<?, ?> mergeMaps(Map<?, ?> multiLoadOptions, Map<?, ?> defaultLoadOptions) {
		// Delegates to ResourceImpl.mergeMaps, in which entries of the first map win over defaults
		// from the second.
		Map<?, ?> localoptions = ResourceImpl.mergeMaps(multiLoadOptions, defaultLoadOptions);
		if (localoptions != null) {
			localoptions.keySet();
		}
		return localoptions;
	}

	/**
	 * Initializes and opens the model database.
	 * 
	 * @return whether the database was loaded successfully.
	 */
	private final boolean initializeDB(InputStream in, Map<?, ?> options) throws IOException {
		// Precondition: no open database; close must run before the same instance can open again.
		if (db != null) {
			throw new IllegalStateException("Database is already initialized: " + db);
		}

		boolean loadSuccessful = false;
		// Starts read-only so that every failure path below, including the license branch, leaves
		// the resource read-only.
		isReadOnly = true;
		String licError = LHelper.isV(false);
		if (licError == null) {
			URI uri = getURI();
			if (uri == null) {
				throw new IllegalStateException("Please set URI first!");
			}
	
			// Two cases: with no stream, or an existing local file, the URI is opened directly;
			// otherwise the stream content is copied to a temporary file, and the URI is replaced
			// by that file's URI. In the stream case isReadOnly stays true.
			String file = URIToOSPathConverter.getFileFromURI(uri);
			if (in == null || (file != null && new File(file).exists())) {
				if (isLiveValidationExampleModel(uri)) {
					// special case: allow write for live validation:
					isReadOnly = false;
				} else { // default read-access set
					// Read-only for platform plug-in URIs, if set in the options, or if LHelper.isT()
					isReadOnly = uri.isPlatformPlugin() || isReadOnlyOptionSet(options) || LHelper.isT();
				}
			} else { // in != null && (file == null || file doesn't exist)
				uri = saveStreamToTempFile(in);
				if (uri == null) {
					throw new IllegalArgumentException("Could not find file: " + uri);
				}
			}
			try {
				// A load exception is not rethrown; instead two placeholder nodes describe the
				// failure in the contents, and loadSuccessful stays false.
				db = loadDB(options, uri, isReadOnly);
				loadSuccessful = db != null;
			} catch(Exception e) {
				getContents().add(createLoadFailedNode());
				getContents().add(createExceptionNode(e));
				if(isReportToLogOptionSet(options)) {
					String exceptionMsg = "Could not load EA model - Please check the Error Log View for details.\n" +
								"Make sure that the EAP file exists and is valid.\n" +
								"Make sure that a database driver is installed (check preferences)." +
								"\nURI: " + getURI();
					EABridgeActivator.log(exceptionMsg, IStatus.ERROR, null, false, false);
				}
			}
		} else {
			// When LHelper.isV(false) returns text, that text is shown as placeholder node
			// attributes. The static flag reports it to the log and markers once per class loader,
			// not once per resource.
			getContents().add(createInvalidLicenseNode(licError));
			if (!invalidLicReported) {
				logResourceIssue(new EAModelError(null, null, null, null, getURI().toString(), null, IStatus.ERROR, true,"Invalid or missing license for SYVILIA EA-Bridge: " + licError, null));
				invalidLicReported = true;
			}
		}

		try {
			// The resource set is marked read-only when loading failed or the resource is
			// read-only. A missing resource set throws here, and the database is closed first.
			setReadOnlyFlagInResourceSet(!loadSuccessful || isReadOnly);
		} catch (RuntimeException | IOException e) {
			close();
			throw e;
		}
		return loadSuccessful;
	}

	private boolean isLiveValidationExampleModel(URI uri) {
		if (!uri.isPlatformResource()) {
			return false;
		}
		// Only this exact encoded platform URI matches, so any other spelling or encoding of the
		// path stays read-only.
		return "platform:/resource/SYVILIA%20EA-Bridge%20Live%20Validation%20Example%20Project/model/Library.eap".equals(uri.toString());
	}

	// Copies the stream into "stream.eap" inside a fresh temp directory, 8 KB at a time, and
	// returns its file URI. Any failure is printed and returns null, and the stream is closed in
	// every case.
	private URI saveStreamToTempFile(InputStream in) {
		URI fileUri = null;
		try {
			// save stream to temp file
			File targetDir = EAFileUtils.createTempDir();
			String fileName = "stream." + "eap";
			String fileName2 = targetDir.getAbsolutePath() + File.separator + fileName;
			try (FileOutputStream out = new FileOutputStream(new File(fileName2))) {
				byte[] buf = new byte[8192];
				int readBytes = 0;
				// Stops at the first read returning 0 or -1.
				while ((readBytes = in.read(buf)) > 0) {
					out.write(buf, 0, readBytes);
				}
				
				if (new File(fileName2).exists()) {
					fileUri = URI.createFileURI(fileName2);
				} else {
					throw new RuntimeException("Could not store input stream to file: " + fileName2);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return fileUri;
	}

	/**
	 * Gets a boolean indicating whether the loaded .eap file is read-only.
	 * @return {@code true} if the .eap file is read-only.
	 */
	@Override
	public boolean isReadonly() {
		// Only meaningful after a load, because initializeDB decides the flag.
		if (!isLoaded()) {
			throw new IllegalStateException("Resource is not loaded");
		}
		return isReadOnly;
	}

	// isLoad true builds contents from the database. false writes existing in-memory contents into
	// a freshly created database, which a read-only resource refuses.
	private void initializeContentFactories(Map<?, ?> options, boolean isLoad) throws IOException {
		if (db == null) {
			throw new IllegalStateException("This operation is not supported because the EAResource is not connected to a database. Make sure that the resource is loaded properly.");
		}
		if (isReadOnly && !isLoad) {
			throw new IllegalArgumentException("Cannot initialize database contents in readonly mode.");
		}
		IEAContentFactory cf = getRequestedContentFactory(options);
		final Map<String, Exception> exceptions = new HashMap<>();

		// Creates the factory context on first use; later calls reuse it, provided the factory id
		// matches.
		createContextAndExtensionManager(options, cf);
		
		runWithProgressMonitor(() -> {
			try {
				// Initialize proxy resolvers if needed
				IEAProxyResolver proxyResolver = cf.getProxyResolver(context);
				// The factory's own resolver becomes a sub-resolver of this resource's lazily
				// created EAProxyResolver.
				if (proxyResolver != null) {
					getEAProxyResolver().addSubProxyResolver(proxyResolver);
				}
				int hash;
				// When the contents are empty, even a save-time initialization uses
				// createContents, since there is nothing in memory to write.
				if (isLoad || getContents().isEmpty()) {
					hash = cf.createContents(context, options);
				} else {
					hash = cf.initializeContents(context, options, getContents());
				}
				// The hash returned by the factory feeds the workspace session property; a value
				// of 0 stores nothing.
				saveDataHashInFileSessionProperty(context, hash);
			} catch (InterruptedException e) {
				// An interruption is rethrown at once as a RuntimeException and escapes
				// runWithProgressMonitor; all other factory exceptions are collected by factory id
				// and reported after the run.
				throw new RuntimeException("Loading was interrupted.", e);
			} catch (Exception e) {
				exceptions.put(cf.getContentFactoryId(), e);
			}
		}, options, context);
		
		if (!exceptions.isEmpty()) {
			// One collected exception whose message is exactly "T" is not thrown. A placeholder
			// node is added and the error is logged, so the load still returns normally.
			if (exceptions.size() == 1 && "T".equals(exceptions.values().iterator().next().getMessage())) {
				getContents().add(createTNode());
				String exceptionMsg = "SYVILIA EA-Bridge trial version model limit has been reached (max 1000 elements).\n"
						+ "Please use a smaller model for evaluation or contact us to purchase full version: http://www.vendor.example/eabridge/\n"
						+ "URI: " + getURI();
				EABridgeActivator.log(exceptionMsg, IStatus.ERROR, null, false, false);
			} else {
				// Each factory message becomes one part of the text, joined with ";". Every
				// exception except the last is only printed to the console, and only the last one
				// is nested as the IOException cause.
				String[] msg = new String[exceptions.size()];
				Exception e = null;
				int i = 0;
				for (String id : exceptions.keySet()) {
					if (e != null) {
						e.printStackTrace();
					}
					e = exceptions.get(id);
					msg[i++] = String.format("Factory '%s' could not initialize model: %s", id, e.getMessage());
				}
				if (exceptions.size() > 1) {
					msg[i - 1] += "; (only the last exception is nested here, see console log for all errors.)";
				}
				throw new IOException(JoinStr.join(";", msg), e);
			}
		}
	}

	private void saveDataHashInFileSessionProperty(EAFactoryContext context, int hash) throws CoreException {
		// Stores the hash only for platform resources whose extension manager asks for
		// reload-only-on-hash-change, and only if the workspace member exists. The extension
		// manager must already be in the context, which createContextAndExtensionManager
		// guarantees.
		if (hash != 0) {
			if (getURI().isPlatformResource()) {
				EAExtensionManager extManager = (EAExtensionManager) context.getData(EAExtensionManager.DATA_KEY);
				if (extManager.isReloadOnlyOnHashChange()) {
					if (EABridgeActivator.DEBUG_MODE) {
						System.out.println("EAResourceImpl.saveDataHashInFileSessionProperty() hash = " + hash + " for " + getURI());
					}
					// Only save hash in session property if we load a resource from the workspace and the corresponding extension property is set
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					IResource member = root.findMember(getURI().toPlatformString(true));
					if (member != null && member.exists()) {
						member.setSessionProperty(HASH_PROPERTY_KEY, hash);
					}
				}
			}
		}
	}

	private void createContextAndExtensionManager(Map<?, ?> options, IEAContentFactory cf) {
		// A resource is bound to one factory id for the lifetime of its context; a different
		// factory is rejected until close clears the id.
		if (factoryId != null && !factoryId.equals(cf.getContentFactoryId())) {
			throw new IllegalStateException(String.format("Context and content factory already initialized (%s), and it differs from " //
					+ "requested factory (%s)", factoryId, cf.getContentFactoryId()));
		}
		
		// The context captures db, read-only flag and LHelper.isT() when it is created, so it must
		// be created after initializeDB has set them.
		if (context != null) {
			return;
		}
		
		EAExtensionManager extManager = new EAExtensionManager(options);
		IEAProxyCreator proxyCreator = extManager.getProxyCreator();
		this.context = new EAFactoryContext(db, this, getResourceSet(), getURI(), proxyCreator, isReadOnly, LHelper.isT(), cf.createAdapterFactory());
		this.factoryId = cf.getContentFactoryId();
		this.context.addData(EAExtensionManager.DATA_KEY, extManager);
	}

	private void logResourceIssue(EAModelError modelError) {
		(modelError.isError() ? getErrors() : getWarnings()).add(modelError);
		if (Platform.isRunning()) {
			EABridgeActivator.getInstance().getLog().log(modelError);
		}
		if (getURI() != null && getURI().isPlatformResource()) {
			int sev = (modelError.getSeverity() == IStatus.ERROR) ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING;
			int prio = (modelError.getSeverity() == IStatus.ERROR) ? IMarker.PRIORITY_HIGH : IMarker.PRIORITY_NORMAL;
			String name = (modelError.getFailedFeature() == null) ? null : modelError.getFailedFeature().getName();
			EAMarkerHelper.INSTANCE.addMarker(getURI(), "com.syvilia.bridges.ea.core.loaderror", modelError.getMessage(), sev, prio, name, "Resource", null, modelError.getQuickFixes());
		}
	}

	private static EObject createLoadFailedNode() {
		return createDummyNode("Could not load EA model - Please check the Error Log View for details.",
				"Make sure that the EAP file exists and is valid.", "Make sure that a database driver is installed (check preferences).");
	}

	// Walks the whole cause chain and splits each message at line breaks, dropping blank lines.
	// Example: IOException("a\nb") caused by SQLException("c") gives "[IOException] a", "b",
	// "[SQLException] c". Only the first non-blank line of each throwable gets the class prefix.
	private static EObject createExceptionNode(Exception e) {
		List<String> messages = new LinkedList<>();
		Throwable ex = e;
		while (ex != null) {
			String msg = ex.getMessage() == null ? "" : ex.getMessage();
			boolean first = true;
			for (String m : msg.split("\\R")) {
				if (!m.trim().isEmpty()) {
					messages.add(first ? String.format("[%s] %s", ex.getClass().getSimpleName(), m) : m);
					first = false;
				}
			}
			ex = ex.getCause();
		}

		return createDummyNode("The following exception(s) occurred while loading the model.", messages.toArray(new String[messages.size()]));
	}

	private static EObject createTNode() {
		return createDummyNode("SYVILIA EA-Bridge trial version model limit has been reached (max 1000 elements).",
				"Please use a smaller model for evaluation or contact us to purchase full version: http://www.vendor.example/eabridge/");
	}

	// Messages are carried as the name of an EClass and the names of its EAttributes, so they sit
	// in the resource contents as ordinary EObjects. With no details, only the titled EClass is
	// returned.
	private static EObject createDummyNode(String title, String... details) {
		final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(title);
		if (details == null || details.length <= 0) {
			return eClass;
		}
		for (String detail : details) {
			final EAttribute eAttribute = EcoreFactory.eINSTANCE.createEAttribute();
			eAttribute.setName(detail);
			eClass.getEStructuralFeatures().add(eAttribute);
		}

		return eClass;
	}

	private static EObject createInvalidLicenseNode(String licError) {
		final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName("Invalid or missing license for SYVILIA EA-Bridge; please make sure you have a valid license: http://www.vendor.example/eabridge/");
		// Splits only on "\n" and skips blank lines, so each non-empty license-message line
		// becomes one attribute.
		for (String line : licError.split("\n")) {
			if (line != null && !line.trim().isEmpty()) {
				final EAttribute eAttribute = EcoreFactory.eINSTANCE.createEAttribute();
				eAttribute.setName(line);
				eClass.getEStructuralFeatures().add(eAttribute);
			}
		}
		return eClass;
	}

	/**
	 * Installs a delegating URI converter for this resource's URI in the
	 * resource set if the resource is loaded read-only.
	 */
	private void setReadOnlyFlagInResourceSet(boolean isReadOnly) throws IOException {
		ResourceSet rs = getResourceSet();
		if (rs == null) {
			throw new UnsupportedOperationException("EAResource may only be loaded if it is contained in a resource set.");
		}
		if (isReadOnly) {
			// Read-only handling is delegated to DelegatingUriConverter for this URI; a writable
			// resource leaves the resource set converter untouched.
			DelegatingUriConverter.setDelegatingUriConverter(rs, getURI());
		}
	}

	private boolean isReadOnlyOptionSet(Map<?, ?> options) {
		// The load option wins; otherwise the plug-in preference is used, falling back to the
		// default constant.
		return EAExtensionManager.getLoadOptionOrPreferenceBoolean(options, "com.syvilia.bridges.ea.core",
				"OPTION_READONLY", "OPTION_READONLY", OPTION_READONLY_DEFAULT);
	}

	private boolean isReportToLogOptionSet(Map<?, ?> options) {
		return EAExtensionManager.getLoadOptionOrPreferenceBoolean(options, "com.syvilia.bridges.ea.core",
				"OPTION_REPORT_TO_ERROR_LOG", "OPTION_REPORT_TO_ERROR_LOG", OPTION_REPORT_TO_ERROR_LOG_DEFAULT);
	}

	private IDatabaseControl loadDB(Map<?, ?> options, URI uri, boolean readOnly) throws Exception {
		String modelFile = URIToOSPathConverter.getFileFromURI(uri);
		if (modelFile == null) {
			throw new FileNotFoundException("File not found: " + uri);
		}
		try {
			Object driverClass = options == null ? null : options.get("DB_DRIVER");
			// With non-null options that lack these keys, null user and password are passed on;
			// the default constants apply only when options are null.
			String user = options == null ? OPTION_USERNAME_DEFAULT : (String) options.get("OPTION_USERNAME");
			String password = options == null ? OPTION_PASSWORD_DEFAULT : (String) options.get("OPTION_PASSWORD");
			// Database changes mark the resource modified. The isModified guard skips setModified
			// when it is already set, avoiding repeated notifications.
			DatabaseStateListener stateListener = new DatabaseStateListener() {

				@Override
				void databaseModified() {
					if (!isModified) {
						setModified(true);
					}
				}
			};
			return new EAModelDB(modelFile, readOnly, user, password, driverClass, options, stateListener);
		} catch (Exception e) {
			// Open failures are recorded as resource errors (and markers) before being rethrown to
			// initializeDB, which turns them into placeholder nodes.
			String msg = "Could not open EAP file:  " + modelFile;
			logResourceIssue(new EAModelError(null, null, null, null, uri.toString(), null, IStatus.ERROR, true, msg, e));
			throw e;
		}
		
	}

	// Lookup order: a factory object in the option, then the option used as a registered id, then
	// the first factory (in registration order) compatible with any content type known to the
	// resource set registry, and finally the first registered factory.
	private IEAContentFactory getRequestedContentFactory(Map<?, ?> options) {
		Object cfOption = options == null ? null : options.get("EA_CONTENT_FACTORY");
		IEAContentFactory result = null;
		if (cfOption instanceof IEAContentFactory) {
			result = (IEAContentFactory) cfOption;
		} else if (cfOption != null && CONTENT_FACTORY_MAP.keySet().contains(cfOption)) {
			result = CONTENT_FACTORY_MAP.get(cfOption);
		} else if (getResourceSet() != null) {
			Set<String> requestedContentTypes = getResourceSet().getResourceFactoryRegistry().getContentTypeToFactoryMap().keySet();
			if (!requestedContentTypes.isEmpty()) {
				for (IEAContentFactory curFactory : CONTENT_FACTORY_MAP.values()) {
					for (String requestedContentType : requestedContentTypes) {
						if (curFactory.getCompatibleContentTypes().contains(requestedContentType)) {
							result = curFactory;
							break;
						}
					}
					if (result != null) {
						break;
					}
				}
			}
		}
		if (result == null) {
			// use first entry
			result = CONTENT_FACTORY_MAP.entrySet().iterator().next().getValue();
		}
		return result;
	}

	@Override
	public void save(Map<?, ?> options) throws IOException {
		// Remove all load issues and all diagnostics not created by the EA-Bridge before saving.
		if (errors != null) {
			// Load issues and diagnostics that are not EAModelError are dropped before saving, so
			// only bridge-created, non-load diagnostics survive a save.
			errors.removeIf(e -> !(e instanceof EAModelError) || ((EAModelError) e).isLoadIssue());
		}
		if (warnings != null) {
			warnings.removeIf(w -> !(w instanceof EAModelError) || ((EAModelError) w).isLoadIssue());
		}

		// No output stream is used; doSave commits to the database directly, and the modified flag
		// is cleared only if doSave does not throw.
		options = mergeMaps(options, defaultSaveOptions);
		doSave(null, options);
		setModified(false);
	}

	/**
	 * Adds the specified listener to the internal list. The listener will
	 * be notified before any changes to the database are committed. It
	 * can thereby be used for final changes to be carried out before commit.
	 * 
	 * @param runnable
	 *            to be called before database saving
	 * @return whether the listener was added successfully.
	 */
	public boolean addAboutToSaveListener(Runnable runnable) {
		if (aboutToSaveListeners.contains(runnable)) {
			return false;
		}
		// Bridge-internal listeners are notified first,
		// so insert them before the first external one.
		if (aboutToSaveListeners.isEmpty() || !isBridgeInternalListener(runnable)) {
			return aboutToSaveListeners.add(runnable);
		}
		int i = 0;
		for (; i < aboutToSaveListeners.size(); i++) {
			if (!isBridgeInternalListener(aboutToSaveListeners.get(i))) {
				break;
			}
		}
		aboutToSaveListeners.add(i, runnable);
		return true;
	}

	private boolean isBridgeInternalListener(Runnable runnable) {
		// Decides only by class-name prefix, so lambdas and anonymous classes declared in those
		// packages also count as internal.
		return runnable.getClass().getName().startsWith("com.syvilia.bridges.ea.");
	}

	/**
	 * Removes the specified listener from the internal list of runnables
	 */
	public boolean removeAboutToSaveListener(Runnable runnable) {
		return aboutToSaveListeners.remove(runnable);
	}

	/**
	 * @param type Of the desired runnables
	 * @return The runnables that have been registered successfully.
	 */
	public <T extends Runnable> Collection<T> getAboutToSaveListeners(Class<T> type) {
		// Runnable itself is rejected because it would match every listener; the result is a
		// read-only snapshot filtered by isInstance.
		if (type == null || type == Runnable.class) {
			throw new IllegalArgumentException("Argument must be specific listener type (subtype of Runnable): " + type);
		}
		List<T> result = new LinkedList<>();
		for (Runnable runnable : aboutToSaveListeners) {
			if (type.isInstance(runnable)) {
				result.add(type.cast(runnable));
			}
		}
		return Collections.unmodifiableCollection(result);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#doSave(java.io.OutputStream, java.util.Map)
	 */
	@Override
	protected void doSave(OutputStream out, Map<?, ?> options) throws IOException {
		if (!isLoaded()) {
			throw new IllegalStateException("Resource is not loaded.");
		}

		// A resource created for a non-existing file has no database yet; the first save creates
		// the file and writes the contents into it.
		if (db == null) {
			initializeDBForSave(options);
			if (db == null) {
				throw new IOException("Could not open the model database for saving: " + getURI());
			}
		}

		// Iterates over a copy, so listeners may add or remove listeners while running.
		// InEANotSupportedException aborts the save before the commit; any other listener failure
		// is only logged, and the save continues.
		for (Runnable runnable : new ArrayList<>(aboutToSaveListeners)) {
			try {
				IProgressMonitor progressMonitor = ProgressMonitorHelper.getProgressMonitor(context);
				ProgressMonitorHelper.reportProgress(context, progressMonitor, "Notifying listener: ", runnable.getClass().getSimpleName(), "...");
				runnable.run();
			} catch (InEANotSupportedException e) {
				throw new InEANotSupportedException("Save failed: " + e.getMessage(), e);
			} catch (Exception e) {
				String msg = "AboutToSaveListener " + runnable.getClass().getSimpleName() + " failed with a " + e.getClass().getSimpleName();
				EABridgeActivator.log(msg, IStatus.ERROR, e, false, true);
			}
		}
		// The time stamp follows the file only when the commit reports success.
		boolean commited = db.commit();
		if (commited) {
			updateTimeStamp();
		}
		
		// After a save the hash is recomputed with the save options and stored, so the session
		// property matches the committed data.
		EAExtensionManager extManager = context == null ? null : (EAExtensionManager) this.context.getData(EAExtensionManager.DATA_KEY);
		if (extManager != null && getURI().isPlatformResource() && extManager.isReloadOnlyOnHashChange()) {
			Integer hash = adaptHashCode(options);
			try {
				saveDataHashInFileSessionProperty(this.context, hash);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a new model file at the not yet existing location of this
	 * resource and initializes its database and contents.
	 */
	protected void initializeDBForSave(Map<?, ?> options) throws IOException {
		// Refuses existing and remote targets, then copies the base model file to the location and
		// opens it with a null stream. initializeContentFactories with isLoad false then writes
		// the in-memory contents.
		if (uri == null) {
			throw new IllegalStateException("URI must not be null");
		}
		
		if (uri.isPlatformResource()) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IFile file = root.getFile(new Path(uri.toPlatformString(true)));
			if (file.exists()) {
				throw new IllegalStateException("This resource was initialized with a URI that points to a non-existing file, "
						+ "but right now it seems to exist. Overwriting existing eap-files is not possible: " + uri);
			} else if (EAResourceUtils.isRemoteEaFile(file)) {
				throw new IllegalStateException("EAResources cannot be created for remote databases. Please create a new resource via the appropriate wizard.");
			}
			EAFileUtils.copyBaseEapFile(file, uri.fileExtension(), null);
		} else if (uri.isFile()) {
			File file = new File(uri.toFileString());
			if (file.exists()) {
				throw new IllegalStateException("This resource was initialized with a URI that points to a non-existing file, "
						+ "but right now it seems to exist. Overwriting existing eap-files is not possible: " + uri);
			} else if (EAResourceUtils.isRemoteEaFile(file)) {
				throw new IllegalStateException("EAResources cannot be created for remote databases. Please create a new resource via the appropriate wizard.");
			}
			EAFileUtils.copyBaseEapFile(file, uri.fileExtension(), null);
		} else {
			// Only platform resource and file URIs are handled; other schemes throw before any
			// file is created.
			throw new IllegalStateException("Can currently only save platform resource and file URIs, not: " + uri);
		}

		options = mergeWithResourceSetOptions(options);

		if (initializeDB(null, options)) {
			initializeContentFactories(options, false);			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.resource.Resource#delete(java.util.Map)
	 */
	@Override
	public void delete(Map<?, ?> options) throws IOException {
		// Unloading first closes the database, so the file is no longer held open when the URI
		// converter deletes it.
		unload();
		ResourceSet resourceSet = this.getResourceSet();
		if (resourceSet != null) {
			resourceSet.getResources().remove(this);
		}
		getURIConverter().delete(getURI(), mergeMaps(options, defaultDeleteOptions));
	}

	/**
	 * Updates the time stamp of this resource in case that the resource was
	 * modified.
	 */
	private void updateTimeStamp() {
		// Does nothing when the URI maps to no local file or the file is missing; setTimeStamp is
		// called only on a change.
		String modelFile = URIToOSPathConverter.getFileFromURI(getURI());
		File file = modelFile == null ? null : new File(modelFile);
		if (modelFile != null && file.exists()) {
			long newTimeStamp = file.lastModified();
			if (newTimeStamp != timeStamp) {
				setTimeStamp(newTimeStamp);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#isModified()
	 */
	@Override
	public boolean isModified() {
		if (db != null) {
			// A database without transactions always reports unmodified; with no database, the EMF
			// flag is used.
			if (db.supportsTransactions()) {
				return super.isModified();
			} else {
				return false;
			}
		} else {
			return super.isModified();
		}
	}
	
	/**
	 * Closes the database connection and releases the factory context and the
	 * proxy resolver.
	 */
	public void close() {
		// Idempotent: each member is released only if present and then nulled, so repeated calls
		// are harmless. After close, getEObject only warns and returns null until a new database
		// is opened.
		synchronized (this) {
			if (this.db != null) {
				this.db.close();
			}
			if (this.context != null) {
				this.context.clean();
				this.context = null;
				this.factoryId = null;
			}
			if (eaProxyResolver != null) {
				eaProxyResolver.clear();
				eaProxyResolver = null;
			}
			this.db = null;
		}
	}
	
	/**
	 * @return <code>false</code> if the reset failed.
	 * @exception IllegalStateException if db == null;
	 */
	public boolean reset() {
		synchronized (this) {
			if (this.db == null) {
				throw new IllegalStateException("This operation is not supported because the EAResource is not connected to a database. Make sure that the resource is loaded properly.");
			}
			// A failed connection reset is reported through the return value and stderr, not an
			// exception.
			if (!this.db.resetConnection()) {
				System.err.println("EAResourceImpl.reset() failed!");
				return false;
			}
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.resource.impl.ResourceImpl#doUnload()
	 */
	@Override
	protected void doUnload() {
		// The unloading flag must be set before super.doUnload so that load() calls triggered
		// while contents are removed are refused.
		if (this.context != null) {
			this.context.setUnloading(true);
		}
		super.doUnload();
		this.close();
	}

	/**
	 * Sets the URI of the resource. Please make sure that the URI is set before
	 * the resource is loaded.
	 * 
	 * @param newURI the location and path to the model (.eap)
	 */
	@Override
	public void setURI(URI newURI) {
		if (newURI == null) {
			throw new IllegalArgumentException("URI must not be null");
		} 
		// Once a database is open, only the same URI or the normalized form of the current one may
		// be set again.
		if (db != null && super.getURI() != null // now loaded (or saved); no change allowed
					   && !newURI.equals(super.getURI())
					   && !newURI.equals(getURIConverter().normalize(getURI()))) {
			throw new UnsupportedOperationException("URI cannot be changed if resource is already loaded! If you want to use another URI, please create a new resource.");
		}
		
		// "storage" URIs skip the file checks. Other URIs must resolve to a file or be platform
		// resource or file URIs. A URI that does not exist yet and points to a remote database is
		// rejected, because such resources cannot be created here.
		if (!"storage".equalsIgnoreCase(newURI.scheme())) {
			String modelFile = URIToOSPathConverter.getFileFromURI(newURI);
			if (modelFile == null && !newURI.isPlatformResource() && !newURI.isFile()) {
				throw new RuntimeException(new FileNotFoundException("Could not find file for uri: " + newURI));
			}
			if (!URIConverter.INSTANCE.exists(newURI, null) && EAResourceUtils.isRemoteEaUri(newURI)) {
				throw new IllegalArgumentException("EAResources cannot be created for remote databases. Please create a new resource via the appropriate wizard. " + newURI);
			}
		}
		super.setURI(newURI);
	}

	/**
	 * Sets the loading flag (used internally)
	 * @param isLoading
	 * @return The previous state of isLoading
	 */
	public boolean setLoading(boolean isLoading) {
		// Returning the previous value lets callers restore it after a nested loading phase.
		boolean oldVal = this.isLoading;
		this.isLoading = isLoading;
		return oldVal;
	}

	@Override
	public EObject getEObject(String uriFragment) {
		if (uriFragment == null || uriFragment.isEmpty()) {
			return null;
		}
		
		// Without a database, each fragment is warned about once. Clearing the set after
		// connecting means fragments will warn again if the resource is later disconnected.
		if (db == null) {
			// not connected to a database (yet): report each fragment only once
			if (reportedFragments.add(uriFragment)) {
				String msg = "Cannot resolve uri fragment '" + uriFragment + "' in resource '" + getURI().toString() +
						"'. Please save resource before resolving uri fragments.";
				EABridgeActivator.log(msg, IStatus.WARNING, null, false, false);
			}
			return null;
		}
		reportedFragments.clear();

		return getEAProxyResolver().resolve(uriFragment);
	}

	@Override
	public String getURIFragment(EObject eObject) {
		// Objects that cannot be resolved get a placeholder fragment, e.g. "<Class>_(no-id)" for
		// an EClass instance.
		if (db == null || EAAdapterImpl.adapt(eObject) == null) {
			return "<" + eObject.eClass().getName() + ">_(no-id)";
		}
		return getEAProxyResolver().getURIFragment(eObject);
	}

	private EAProxyResolver getEAProxyResolver() {
		// Created lazily with the database, factory id and context of the moment; close clears it
		// so a reopen builds a new one.
		if (eaProxyResolver == null) {
			eaProxyResolver = new EAProxyResolver(db, factoryId, context);
		}
		return eaProxyResolver;
	}

	@Override
	public Map<Object, Object> getDefaultSaveOptions() {
		// Lazily created, mutable maps that callers may fill and that save merges in.
		if (defaultSaveOptions == null) {
			defaultSaveOptions = new HashMap<Object, Object>();
		}
		return defaultSaveOptions;
	}

	@Override
	public Map<Object, Object> getDefaultLoadOptions() {
		if (defaultLoadOptions == null) {
			defaultLoadOptions = new HashMap<Object, Object>();
		}
		return defaultLoadOptions;
	}

	public void setGlobalEAOption(String key, String value) {
		if (db == null) {
			throw new IllegalStateException("This operation is not supported because the EAResource is not connected to a database. Make sure that the resource is loaded properly.");
		}
		try {
			// The class options are one string of "key=value;" pairs. Example: "A=1;B=2;C=3;" with
			// key B and value 9 gives "A=1;B=9;C=3;". A key not present, such as D with value 4 on
			// "A=1;", is appended as "A=1;D=4;". Any failure, including a null option string, is
			// logged and not thrown.
			String genOpts = (String) db.selectSingle("t_genopt", "AppliesTo = 'class'", "Option");
			Matcher m = Pattern.compile("(.+;)?(" + key + "=.*?);(.*)").matcher(genOpts);
			if (m.matches()) {
				// option already exists, replace value
				genOpts = (m.group(1)==null?"":m.group(1)) + key + "=" + value + ";" + m.group(3);
			} else {
				// new option; just add
				genOpts += key + "=" + value + ";";
			}
			db.update("t_genopt", "AppliesTo = 'class'", Collections.singletonMap("Option", genOpts));
		} catch (Exception e) {
			String msg = "Failed to set global option: " + key + " = " + value + "\nSee error log for details";
			EABridgeActivator.log(msg, IStatus.ERROR, e, true, true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapt(adapter, null);
	}
	
	/**
	 * Adapts this resource to the given type, optionally using the given
	 * context element.
	 */
	@Override
	public <T> T adapt(Class<T> adapterType, Object context) {
		// Known types return this, the context, the database, the active factory, the hash or the
		// context's adapter factory; any other type returns null. IDatabaseAccess and
		// IDumpDatabase both return the database handle, which is null while unconnected.
		final T result;
		if (Resource.class.equals(adapterType) || EAResource.class.equals(adapterType)) {
			result = adapterType.cast(this);
		} else if (EAFactoryContext.class.equals(adapterType)) {
			result = adapterType.cast(this.context);
		} else if (IDatabaseAccess.class.equals(adapterType)) {
			result = adapterType.cast(this.db);
		} else if (IEAContentFactory.class.equals(adapterType)) {
			result = adapterType.cast(CONTENT_FACTORY_MAP.get(this.factoryId));
		} else if (IDumpDatabase.class.equals(adapterType)) {
			result = adapterType.cast(this.db);
		} else if (Integer.class.equals(adapterType) && context == HASH_PROPERTY_KEY) {
			// Special case: Adapt the hash code for this resource
			result = adapterType.cast(adaptHashCode(Collections.emptyMap()));
		} else if (Integer.class.equals(adapterType) && context instanceof Map) {
			// Special case: Adapt the hash code for this resource with load options
			result = adapterType.cast(adaptHashCode((Map<?, ?>) context));
		} else if (EAAdapterFactory.class.equals(adapterType) || AdapterFactory.class.equals(adapterType)) {
			// adapter for EAEntities:
			EAFactoryContext factoryContext = adapt(EAFactoryContext.class, context);
			result = factoryContext == null? null : adapterType.cast(factoryContext.getAdapterFactory());
		} else {
			result = null;
		}
		return result;
	}

	private Integer adaptHashCode(Map<?, ?> options) {
		try {
			// Opens the database as a side effect when needed and, lacking a context, binds the
			// first registered factory; if the database cannot be opened, 0 is returned, which
			// saveDataHashInFileSessionProperty treats as no hash.
			if (this.db != null || initializeDB(null, options)) {
				if (this.context == null) {
					Map.Entry<String, IEAContentFactory> entry = CONTENT_FACTORY_MAP.entrySet().iterator().next();
					if (CONTENT_FACTORY_MAP.size() > 1) {
						System.err.println("EAResourceImpl.adaptHashCode() multiple content factories found, using: " + entry.getKey());
					}
					createContextAndExtensionManager(options, entry.getValue());
				}
				return CONTENT_FACTORY_MAP.get(this.factoryId).computeDataHash(context, options);
			}
		} catch (IOException e) {
			throw new RuntimeException("Hash calculation failed for: " + this.getURI(), e);
		}
		return 0;
	}

	// Shared by all instances; insertion order decides the default factory and the factory used
	// for hashing.
	private static final Map<String, IEAContentFactory> CONTENT_FACTORY_MAP = new LinkedHashMap<>();
	private static Map<String, String> dbDrivers = null;
	// Static, so the license issue is reported only once across all instances.
	private static boolean invalidLicReported = false;
	
	// Set together with context and cleared together with it in close.
	private String factoryId;
	private EAFactoryContext context;
	// Non-null only between a successful open and close; most operations check it first.
	private IDatabaseControl db;
	private EAProxyResolver eaProxyResolver;
	private final List<Runnable> aboutToSaveListeners = new ArrayList<Runnable>();

	// Defaults to read-only until initializeDB decides otherwise.
	private boolean isReadOnly = true;
	// Fragments already warned about while no database is connected.
	private final Set<String> reportedFragments = new HashSet<>();

	/**
	 * Registers the given content factory unless a content factory has
	 * already been registered.
	 * 
	 * @param factory the content factory to register
	 */
	public static void initializeContentFactory(IEAContentFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException("Argument must not be null");
		}
		
		// An empty map accepts the factory. A factory with an already registered id is accepted
		// silently if it is an instance of the first registered factory's class; any other case
		// throws IllegalStateException.
		if (CONTENT_FACTORY_MAP.isEmpty()) {
			CONTENT_FACTORY_MAP.put(factory.getContentFactoryId(), factory);
		} else if (CONTENT_FACTORY_MAP.isEmpty() || 
				(CONTENT_FACTORY_MAP.containsKey(factory.getContentFactoryId()) &&
						CONTENT_FACTORY_MAP.values().iterator().next().getClass().isInstance(factory))) {
			// a compatible factory is already registered under this id: nothing to do
		} else {
			throw new IllegalStateException("Content factory map already initialized: " + CONTENT_FACTORY_MAP);
		}
	}

	static {
		{	// initialize content factory extensions
			// Runs once per class loading; factories are registered in extension load order, and a
			// later one with the same id replaces the earlier entry.
			List<IEAContentFactory> cfList = ExtensionLoader.loadJavaExtensions("com.syvilia.bridges.ea.core.contentFactory", "content_factory", IEAContentFactory.class);
			for (IEAContentFactory factory : cfList) {
				CONTENT_FACTORY_MAP.put(factory.getContentFactoryId(), factory);
			}
		}
	}
}
